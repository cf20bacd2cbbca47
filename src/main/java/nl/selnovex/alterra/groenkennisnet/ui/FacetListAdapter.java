/*
 * Adapter that shows each facet as a row with its label, a readable list of its selected value
 * labels, and how many are selected. Rows are recycled with a view holder stored in the view tag.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacet;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacetValue;
import nl.selnovex.alterra.groenkennisnet.utils.StringUtils;

public class FacetListAdapter extends ArrayAdapter<GknFacet> {

	private final Activity context;
	/**
	 * The same list is handed to ArrayAdapter, so getItem and getView index the same facets.
	 */
	private final List<GknFacet> list;

	public FacetListAdapter(Activity context, List<GknFacet> list) {
		super(context, R.layout.listitem_facet, list);
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Caches the row's three TextViews so recycled rows skip findViewById; position is only set
	 * when a row is inflated.
	 */
	private static class ViewHolder {
		
		public int position;

		public TextView title;
		public TextView subtitle;
		public TextView count;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	ViewHolder viewHolder = null;
		View view = null;
		
    	if (convertView == null) {
    		
    		/*
    		 * Regular inflate - Remember the views which need update in holder
    		 */
	        LayoutInflater inflator = context.getLayoutInflater();
	        view = inflator.inflate(R.layout.listitem_facet, null);
	        
	        viewHolder = new ViewHolder();
	        viewHolder.position = position;
	        viewHolder.title = (TextView) view.findViewById(R.id.facet_title);
	        viewHolder.subtitle = (TextView) view.findViewById(R.id.facet_subtitle);
	        viewHolder.count = (TextView) view.findViewById(R.id.facet_count);

	        view.setTag(viewHolder);
	        
    	} else {
    		
    		/*
    		 * Recycled version; both view and holder come 'ready-to-use'
    		 */
    		view = convertView;
    		// A recycled row carries the holder that was stored in its tag when it was inflated.
    		viewHolder = (ViewHolder) view.getTag();
    		
    	}

        GknFacet facet = list.get(position);
        
        // Fill in title
		viewHolder.title.setText(facet.getLabel());

		// Fill in details
		List<String> selectedList = new ArrayList<String>();
        // Collects the labels of the selected values in the facet's own item order.
        Iterator<GknFacetValue> it = facet.getItems().iterator();
        while (it.hasNext()) {
        	GknFacetValue facetvalue = it.next();
	        if (facetvalue.isSelected()) {
	        	selectedList.add(facetvalue.getLabel());
	        }
        }
        // With values A and B selected, the subtitle is the prettyList of [A, B] and the count is
        // "2". With none selected, both are set to "", which also clears text left on recycled
        // rows.
        viewHolder.subtitle.setText(selectedList.size() == 0 ? "" : StringUtils.prettyList(selectedList));
        
        // Selection count
        viewHolder.count.setText(selectedList.size() == 0 ? "" : String.valueOf(selectedList.size()));

        
        // That's all
		return view;
		
    }
	
}
