/*
 * Shows the values of the facet stored as selected in GknDataManager and toggles their selection
 * on tap. The rows are the facet's own GknFacetValue objects, so a toggle changes the facet
 * directly and FacetListActivity shows it when it resumes. The clear action resets only this
 * facet's values and is enabled only while at least one of them is selected.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import nl.selnovex.alterra.groenkennisnet.GknApp;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacet;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacetValue;

public class FacetValueListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facet_value_list);

		// Fill the layout
		final ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(android.R.id.empty));
		// Keeps row children from taking focus, so a tap on a row reaches the item click listener.
		listView.setItemsCanFocus(false);
		listView.setSelector(R.drawable.selector_list_item);

		// React to user click on item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Indicate selected list item
				FacetValueListAdapter adapter = (FacetValueListAdapter) listView.getAdapter();
				GknFacetValue facetvalue = adapter.getItem(position);
				
				// Toggle the selection for the data
				facetvalue.setSelected(!facetvalue.isSelected());
				
				// Refresh the menu state
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					invalidateOptionsMenu();
				}

			}
		});

		// Fill it
		refreshList();
		
		// Analytics screen view
        String screenName = "Filter Facet Values";
        ((GknApp) this.getApplication()).sendAnalyticsScreenView(screenName);
		
	}

	
	private void refreshList() {

		// List the values of the selected facet
		GknFacet facet = GknDataManager.getInstance().getSelectedFacet();
		// Needs a selected facet to have been stored first; this screen relies on
		// FacetListActivity having done that before starting it.
		List<GknFacetValue> list = facet.getItems();

		FacetValueListAdapter itemsAdapter = new FacetValueListAdapter(FacetValueListActivity.this, list);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(itemsAdapter);
		
		// Refresh the menu state
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
	}

	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.facet_value_list, menu);
		return true;
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem mi;
		
		// Disable/enable based on current state

		// Clear values
		mi = menu.findItem(R.id.action_clear);
		if (mi != null) {
			GknFacet facet = GknDataManager.getInstance().getSelectedFacet();
			// Checks only the currently selected facet, not the whole facet set.
			mi.setEnabled(facet != null && facet.hasSelectedValues()); 
		}
		

		// Finish
		return super.onPrepareOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean outcome = false;
		boolean reload = false;
		
		// Handle item selection
		switch (item.getItemId()) {
		
		
		// The main menu options
		case R.id.action_clear:
			// Resets only this facet's values; the rebuilt list then drops the selected highlight
			// from every row.
			GknDataManager.getInstance().clearSelectedFacetValues();
			outcome = true;
			reload = true;
			break;
			
			
		// Fallback	
		default:
			outcome = super.onOptionsItemSelected(item);
			break;
			
		}
		
		
		if (reload) {
			refreshList();
		}
		return outcome;
		
	}

	
	
}
