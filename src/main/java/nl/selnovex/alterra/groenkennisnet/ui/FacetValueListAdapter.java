/*
 * Adapter that shows facet values as rows with a label and an "N items" count. Rows alternate
 * light and dark backgrounds, and a selected value gets the selected background and is marked
 * checked in the ListView. Rows are recycled through a view holder kept in the view tag.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacetValue;

public class FacetValueListAdapter extends ArrayAdapter<GknFacetValue> {

	private final Activity context;
	private final List<GknFacetValue> list;

	public FacetValueListAdapter(Activity context, List<GknFacetValue> list) {
		super(context, R.layout.listitem_search, list);
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Caches the two TextViews and the row position that is used for setItemChecked.
	 */
	private static class ViewHolder {
		
		public int position;

		public TextView title;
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
	        view = inflator.inflate(R.layout.listitem_facet_value, null);
	        
	        viewHolder = new ViewHolder();
	        viewHolder.position = position;
	        viewHolder.title = (TextView) view.findViewById(R.id.facet_value_title);
	        viewHolder.count = (TextView) view.findViewById(R.id.facet_value_count);
	        
	        view.setTag(viewHolder);
	        
    	} else {
    		
    		/*
    		 * Recycled version; both view and holder come 'ready-to-use'
    		 */
    		view = convertView;
    		viewHolder = (ViewHolder) view.getTag();
    		// The position is updated when a row is recycled, because setItemChecked below uses
    		// the holder's value.
    		viewHolder.position = position;
    		
    	}

        // The item at this position supplies the label, the count (12 shows as "12 items") and the
        // selection state.
        GknFacetValue item = list.get(position);
        
		// Set background based on mod / odd count
        int resId = (position % 2 == 0) ? R.drawable.selector_list_item_light : R.drawable.selector_list_item_dark;
        view.setBackgroundResource(resId);
        
        // Flag selected items (and change background)
        ListView listView = (ListView) parent;
		// Keeps the ListView's checked state in step with the model. This assumes the parent is a
		// ListView. For a selected item, the selected background then replaces the stripe.
		listView.setItemChecked(viewHolder.position, item.isSelected());
		if (item.isSelected()) {
	        view.setBackgroundResource(R.drawable.selector_list_item_selected);
		}

		// Fill in title
		viewHolder.title.setText(item.getLabel());

		// Fill in details
        viewHolder.count.setText(String.format("%d items", item.getCount()));
        
		// That's all
		return view;
		
    }

	@Override
	public boolean isEnabled(int position) {
		// Every row counts as enabled, so each one can be tapped.
		return true;
	}

}
