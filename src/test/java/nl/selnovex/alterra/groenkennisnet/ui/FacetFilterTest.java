/*
 * Checks the search screen's facet filter from start to end: opening the facet list from the
 * filter action, picking values of a facet, seeing the search queried again with them, and
 * clearing them. The helpers chain screens by taking the intent each screen starts and building
 * the next activity from it, because Robolectric records started activities without launching
 * them. The selection lives in GknDataManager's singleton. That is why a newly built facet list
 * shows what an earlier screen picked, and why clearing is checked there.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

import nl.selnovex.alterra.groenkennisnet.AppTest;
import nl.selnovex.alterra.groenkennisnet.Host;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacet;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacetFilterTest extends AppTest {

	/**
	 * Set by openFacets. filterIcon and the lifecycle and menu calls in the tests read it, so
	 * openFacets must run first.
	 */
	private ActivityController<SearchTabsActivity> search;

	/** The search over the whole collection, and the facet list opened from its filter action. */
	private FacetListActivity openFacets() throws Exception {
		search = Robolectric.buildActivity(SearchTabsActivity.class).setup();
		Host.shownList(search.get());
		shadowOf(search.get()).clickMenuItem(R.id.action_filter);
		Intent intent = awaitStartedActivity(search.get());
		// Guards that the filter action leads to the facet list and not to some other screen.
		assertEquals(FacetListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FacetListActivity.class, intent).setup().get();
	}

	private FacetValueListActivity openValues(FacetListActivity facets, String label) throws Exception {
		ListView list = (ListView) facets.findViewById(android.R.id.list);
		// Clicks every row whose facet label matches. If no row matches, nothing is clicked and no
		// values screen is started from here.
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			if (((GknFacet) list.getAdapter().getItem(row)).getLabel().equals(label)) {
				list.performItemClick(null, row, 0);
			}
		}
		return Robolectric.buildActivity(FacetValueListActivity.class, awaitStartedActivity(facets)).setup().get();
	}

	private static void toggle(FacetValueListActivity values, String label) {
		ListView list = (ListView) values.findViewById(android.R.id.list);
		for (int row = 0; row < list.getAdapter().getCount(); row++) {
			// Each row view is built fresh from the adapter, so titles are read without depending
			// on what is laid out on screen.
			View rowView = list.getAdapter().getView(row, null, list);
			// Every matching row is clicked once, so two calls with one label select the value and
			// then deselect it, as the test does with voeding.
			if (((TextView) rowView.findViewById(R.id.facet_value_title)).getText().toString().equals(label)) {
				list.performItemClick(rowView, row, 0);
			}
		}
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private int filterIcon() {
		// Inflates the search menu into a fresh RoboMenu and lets the activity prepare it, so the
		// icon follows the current selection without touching the activity's own menu.
		Menu menu = new RoboMenu(search.get());
		search.get().getMenuInflater().inflate(R.menu.search_tabs, menu);
		search.get().onPrepareOptionsMenu(menu);
		// Robolectric records which drawable resource the icon came from, and that tells the off
		// and on selectors apart.
		return shadowOf(menu.findItem(R.id.action_filter).getIcon()).getCreatedFromResId();
	}

	@Test
	public void selectedFacetValuesFilterTheSearch() throws Exception {
		FacetListActivity facets = openFacets();
		ListView facetList = (ListView) facets.findViewById(android.R.id.list);
		assertEquals(8, facetList.getAdapter().getCount());
		assertEquals("Thema's", text(facetList, 0, R.id.facet_title));
		assertEquals(R.drawable.selector_action_filter_off, filterIcon());

		FacetValueListActivity values = openValues(facets, "Trefwoorden");
		ListView valueList = (ListView) values.findViewById(android.R.id.list);
		assertEquals("aardappelen", text(valueList, 0, R.id.facet_value_title));
		assertEquals("2 items", text(valueList, 0, R.id.facet_value_count));
		// domesticatie and akkerbouw stay selected. voeding is picked and dropped again, so it
		// must not filter the list.
		toggle(values, "domesticatie");
		toggle(values, "akkerbouw");
		toggle(values, "voeding");
		toggle(values, "voeding");

		// back in the search, the list is queried again with the selection
		search.pause().stop().restart().start().resume();
		// SearchTest.titles reads each row's search_title, so the filtered list is compared by
		// titles in order.
		assertEquals(List.of("Getemde beesten: het hoe en waarom van domesticatie", "Akkerbouw en aardappelen in Nederland"), SearchTest.titles(Host.shownList(search.get())));
		assertEquals(R.drawable.selector_action_filter_on, filterIcon());

		// A second openFacets replaces the search field with a new activity. The facet list still
		// shows the earlier choice because it is kept in GknDataManager.
		facetList = (ListView) openFacets().findViewById(android.R.id.list);
		assertEquals("Trefwoorden", text(facetList, 1, R.id.facet_title));
		// The subtitle joins the two selected values with a comma and a space, and the count is 2
		// for those two values.
		assertEquals("domesticatie, akkerbouw", text(facetList, 1, R.id.facet_subtitle));
		assertEquals("2", text(facetList, 1, R.id.facet_count));
		// A facet with nothing selected shows an empty count, not 0.
		assertEquals("", text(facetList, 0, R.id.facet_count));
	}

	@Test
	public void clearingEndsTheSelection() throws Exception {
		FacetListActivity facets = openFacets();
		// Thema's gets one value and Trefwoorden another, so clearing one facet can be told apart
		// from clearing all of them.
		toggle(openValues(facets, "Thema's"), "Dier");
		FacetValueListActivity keywords = openValues(facets, "Trefwoorden");
		toggle(keywords, "akkerbouw");

		// clear on a facet's values clears that facet only
		shadowOf(keywords).clickMenuItem(R.id.action_clear);
		// This same object is checked again after the facet list's clear, so that clear must act
		// on it in place rather than replace it.
		GknFacets selection = GknDataManager.getInstance().getFacets();
		assertFalse(selection.getFacet("Trefwoorden").hasSelectedValues());
		assertTrue(selection.getFacet("Thema's").hasSelectedValues());

		// clear on the facet list clears them all
		shadowOf(facets).clickMenuItem(R.id.action_clear);
		assertFalse(selection.hasFacetsWithValues());

		// leaving the search clears the selection too
		toggle(openValues(facets, "Thema's"), "Dier");
		search.get().onBackPressed();
		assertFalse(GknDataManager.getInstance().getFacets().hasFacetsWithValues());
		// A new search screen with a new selection, so that the action bar's up action
		// (android.R.id.home) can be tried on its own.
		toggle(openValues(openFacets(), "Thema's"), "Dier");
		shadowOf(search.get()).clickMenuItem(android.R.id.home);
		assertFalse(GknDataManager.getInstance().getFacets().hasFacetsWithValues());
	}
}
