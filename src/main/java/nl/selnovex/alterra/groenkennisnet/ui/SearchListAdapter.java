/*
 * Adapter for search results. Each row shows the item title parsed as HTML and a subtitle built
 * from the formatted date and theme list, over alternating light and dark backgrounds. Views are
 * looked up on each bind instead of through a holder.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknItem;
import nl.selnovex.alterra.groenkennisnet.utils.DateUtils;
import nl.selnovex.alterra.groenkennisnet.utils.StringUtils;

public class SearchListAdapter extends ArrayAdapter<GknItem> {

	private final Activity context;
	private final List<GknItem> list;

	public SearchListAdapter(Activity context, List<GknItem> list) {
		super(context, R.layout.listitem_search, list);
		this.context = context;
		this.list = list;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        GknItem item = list.get(position);
    	View view = convertView;

    	if (convertView == null) {
    		
    		/*
    		 * Regular inflate
    		 */
	        LayoutInflater inflator = context.getLayoutInflater();
	        view = inflator.inflate(R.layout.listitem_search, null);
	        
    	}
    	
		// Set background based on mod / odd count
        int resId = (position % 2 == 0) ? R.drawable.selector_list_item_light : R.drawable.selector_list_item_dark;
        // The background is set on every bind, so a recycled row always gets the stripe that
        // matches its new position.
        view.setBackgroundResource(resId);

		// Fill in title
        TextView titleView = (TextView) view.findViewById(R.id.search_title);
        // Html.fromHtml turns markup and entities in titles into styled text instead of showing
        // raw tags.
        titleView.setText(Html.fromHtml(item.getTitle()));

		// Fill in details
		String date = DateUtils.prettyDate(item.getDate());
		String themes = StringUtils.prettyList(item.getThemes());
		// Joins the parts with " | " only when both are non-empty. Date D with themes T gives "D |
		// T", D alone gives "D", and T alone gives "T".
		date = date.length() > 0 && themes.length() > 0 ? date + " | " + themes : date.length() > 0 ? date : themes;
        TextView subtitleView = (TextView) view.findViewById(R.id.search_subtitle);
        subtitleView.setText(date);

        // That's all
		return view;
		
    }

}
