/*
 * Lists the facets of the current search and lets the user open one to choose its values. State is
 * shared through the GknDataManager singleton: a click stores the facet as selected and starts
 * FacetValueListActivity, which reads it back from there. The list is rebuilt in onResume, so
 * selections made on that screen show up on return. The clear action resets every facet and is
 * enabled only while some facet has a selected value.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import nl.selnovex.alterra.groenkennisnet.GknApp;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacet;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacets;

public class FacetListActivity extends BaseActivity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facet_list);

		// Init the layout
		final ListView listView = (ListView) findViewById(android.R.id.list);
		// The empty view is shown in place of the list while the adapter has no items.
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setSelector(R.drawable.selector_list_item);

		// React to user click on item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// Look up the clicked facet
				FacetListAdapter adapter = (FacetListAdapter) listView.getAdapter();
				GknFacet facet = adapter.getItem(position);
				
				// Go to sub activity
				GknDataManager.getInstance().setSelectedFacet(facet);
				Intent intent = new Intent(FacetListActivity.this, FacetValueListActivity.class);
				startActivity(intent);
			}
		});
		
	}

	
    @Override
    protected void onResume() {
		// Rebuilding in onResume, not only in onCreate, makes the subtitles and counts reflect
		// values toggled on the value screen.
		super.onResume();
		
		// Refresh the list to show any actual numbers
		refreshList();

		// Analytics screen view
        String screenName = "Filter Facets";
        ((GknApp) this.getApplication()).sendAnalyticsScreenView(screenName);
		
    }
    
    
	/**
	 * Creates a new adapter over the manager's current facets on each call, then invalidates the
	 * menu on API 11 and up so onPrepareOptionsMenu recomputes the clear item's state.
	 */
	private void refreshList() {

		// Get current facets
		GknFacets facets = GknDataManager.getInstance().getFacets();
		
		// Fill it
		FacetListAdapter adapter = new FacetListAdapter(FacetListActivity.this, facets);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		
		// Refresh the menu state
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.facet_list, menu);
		return true;
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem mi;
		
		// Disable/enable based on current state

		// Clear facets
		mi = menu.findItem(R.id.action_clear);
		if (mi != null) {
			GknFacets facets = GknDataManager.getInstance().getFacets();
			// With no facets loaded, the clear item stays disabled.
			mi.setEnabled(facets != null && facets.hasFacetsWithValues());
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
			// Clears the values of every facet; the reload below redraws the rows and the menu
			// state.
			GknDataManager.getInstance().clearAllFacetValues();
			reload = true;
			outcome = true;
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
