/*
 * Checks that tapping an item opens its detail page, and that horizontal flings on that page move
 * to the neighbouring items of the same list. The intent the list starts is captured and used to
 * build the detail screen, which shows the item at PARAM_INDEX. fling, awaitPage and
 * awaitStartedActivity are inherited helpers.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.selnovex.alterra.groenkennisnet.AppTest;
import nl.selnovex.alterra.groenkennisnet.Host;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ItemDetailsTest extends AppTest {

	@Test
	public void tappingAnItemShowsItsDetailsAndFlingsBrowseTheList() throws Exception {
		SimpleTabsActivity tabs = Robolectric.buildActivity(SimpleTabsActivity.class).setup().get();
		// Tab 1 is the news tab, which lists two items.
		tabs.getSupportActionBar().setSelectedNavigationItem(1);
		ListView list = Host.shownList(tabs);

		// row 1 is the first item, below the header row
		list.performItemClick(null, 1, 0);
		Intent intent = awaitStartedActivity(tabs);
		assertEquals(SimpleViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra(GknConstants.PARAM_INDEX, -1));

		SimpleViewActivity details = Robolectric.buildActivity(SimpleViewActivity.class, intent).setup().get();
		WebView web = (WebView) details.findViewById(R.id.simple_view_web);
		String page = awaitPage(web, "Regenworm schuldig aan klimaatprobleem");
		assertTrue(page.contains("Vandaag | Plant, Plantgezondheid"));
		assertTrue(page.contains("maar geven ook broeikasgas af"));
		// The screen's title follows the item shown.
		assertEquals("Regenworm schuldig aan klimaatprobleem", details.getTitle().toString());

		// A negative fling moves to the next item and a positive fling moves back: -400 goes from
		// the first item to the second, and +400 returns to the first.
		fling(web, -400);
		awaitPage(web, "Hondenras de Hollandse Herder heeft toekomst");
		fling(web, 400);
		awaitPage(web, "Regenworm schuldig aan klimaatprobleem");

		// on the last item a fling to the left stays there
		fling(web, -400);
		awaitPage(web, "Hondenras de Hollandse Herder heeft toekomst");
		fling(web, -400);
		awaitPage(web, "Hondenras de Hollandse Herder heeft toekomst");
	}
}
