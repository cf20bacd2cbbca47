/*
 * Hosts the search screen as action-bar tabs, each showing a SearchListFragment. The fragment tag
 * is the name of the matching GknListType. The tab selected at start matches the list type last
 * stored in GknDataManager. A filter menu action opens FacetListActivity, and its icon shows
 * whether any facet has values. Leaving the screen with Back or Home clears all facet values
 * first.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacets;
import nl.selnovex.alterra.groenkennisnet.domain.GknListType;
import nl.selnovex.alterra.groenkennisnet.utils.Utils;

public class SearchTabsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_tabs);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle(R.string.actionbar_title);
		actionBar.setLogo(R.mipmap.ic_launcher);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		Utils.verifyNetworkConnection(this);
		// Only the tab whose list type equals the stored one is added as selected; the four tabs
		// are Collection, Contacts, News and Websites.
		GknListType listType = GknDataManager.getInstance().getSearchListType();
		createTab(actionBar, R.layout.tab_collection, listType == GknListType.SearchCollection, new TabListener<SearchListFragment>(this, GknListType.SearchCollection.name(), SearchListFragment.class));
		createTab(actionBar, R.layout.tab_contacts, listType == GknListType.SearchContacts, new TabListener<SearchListFragment>(this, GknListType.SearchContacts.name(), SearchListFragment.class));
		createTab(actionBar, R.layout.tab_news, listType == GknListType.SearchNews, new TabListener<SearchListFragment>(this, GknListType.SearchNews.name(), SearchListFragment.class));
		createTab(actionBar, R.layout.tab_websites, listType == GknListType.SearchWebsites, new TabListener<SearchListFragment>(this, GknListType.SearchWebsites.name(), SearchListFragment.class));
	}

	/**
	 * The int is a layout resource used as the tab's custom view; addTab with true also selects
	 * the tab.
	 */
	private void createTab(ActionBar actionBar, int view, boolean selected, ActionBar.TabListener tabListener) {
		final ActionBar.Tab tab = actionBar.newTab();
		tab.setTabListener(tabListener);
		tab.setCustomView(view);
		actionBar.addTab(tab, selected);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_tabs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_filter:
			Intent intent = new Intent(this, FacetListActivity.class);
			startActivity(intent);
			break;
		case android.R.id.home:
			// Calls super.onBackPressed directly, so the override below does not clear the facets
			// a second time.
			GknDataManager.getInstance().clearAllFacetValues();
			super.onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// filter icon configuration
		MenuItem mi = menu.findItem(R.id.action_filter);
		if (mi != null) {
			GknFacets selectedFacets = GknDataManager.getInstance().getFacets();
			// Shows the "on" icon only when stored facets exist and at least one has values; null
			// facets count as off.
			if (selectedFacets != null && selectedFacets.hasFacetsWithValues()) {
				mi.setIcon(R.drawable.selector_action_filter_on);
			} else {
				mi.setIcon(R.drawable.selector_action_filter_off);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// Clearing before leaving means a new search starts without the old facet filters.
		GknDataManager.getInstance().clearAllFacetValues();
		super.onBackPressed();
	}
}
