/*
 * Checks the main screen's tabs and its lists of latest items: tab labels, the counter line, row
 * texts, the thumbnail fade and pull-to-refresh. Each test builds SimpleTabsActivity and reads the
 * shown fragment and list through Host. The expected rows are those the search service's answers
 * hold.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import nl.selnovex.alterra.groenkennisnet.AppTest;
import nl.selnovex.alterra.groenkennisnet.Host;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknListType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LatestItemsTest extends AppTest {

	/**
	 * Assigned afresh in each test. JUnit makes a new instance per test, so nothing passes between
	 * tests through this field.
	 */
	private SimpleTabsActivity activity;

	@Test
	public void launcherOpensWithFourTabsAndTheFirstTabsList() {
		activity = Robolectric.buildActivity(SimpleTabsActivity.class).setup().get();
		ActionBar bar = activity.getSupportActionBar();

		assertEquals(4, bar.getTabCount());
		String[] labels = { "Alles", "Nieuws", "Dossiers", "Video's" };
		for (int i = 0; i < labels.length; i++) {
			// Tabs carry custom views, so each label is read from the tab's TextView.
			assertEquals(labels[i], ((TextView) bar.getTabAt(i).getCustomView()).getText().toString());
		}
		assertEquals(0, bar.getSelectedNavigationIndex());
		Fragment fragment = Host.shownFragment(activity);
		assertTrue(fragment instanceof SimpleListFragment);
		// Fragments are tagged with their list type's name, so the tag tells which list is shown.
		assertEquals(GknListType.MainAll.name(), fragment.getTag());
	}

	@Test
	public void eachTabListsItsLatestItems() throws Exception {
		activity = Robolectric.buildActivity(SimpleTabsActivity.class).setup().get();
		ListView all = Host.shownList(activity);
		// Five rows are listed while the counter says 6 in all, so the list holds only part of the
		// total.
		assertEquals(5, Host.listAdapter(all).getCount());
		assertEquals("Items 1–5 van 6", ((TextView) Host.shownFragment(activity).getView().findViewById(R.id.search_textview)).getText().toString());

		activity.getSupportActionBar().setSelectedNavigationItem(1);
		ListView news = Host.shownList(activity);
		assertEquals(GknListType.MainNews.name(), Host.shownFragment(activity).getTag());
		// the future-dated news item is counted by the service but not listed
		assertEquals("Items 1–2 van 3", ((TextView) Host.shownFragment(activity).getView().findViewById(R.id.search_textview)).getText().toString());
		assertEquals(List.of("Regenworm schuldig aan klimaatprobleem", "Hondenras de Hollandse Herder heeft toekomst in België"), texts(news, R.id.listitem_simple_title));
		assertEquals(List.of("Vandaag | Plant, Plantgezondheid", "Gisteren | Dier, Dierenwelzijn"), texts(news, R.id.listitem_simple_subtitle));

		View row = Host.listAdapter(news).getView(0, null, news);
		// the thumbnail fades in from the loading placeholder to the service's green image
		ImageView thumbnail = (ImageView) row.findViewById(R.id.listitem_simple_image);
		// Polls until the view holds the fade, because the fade is not there when the row is first
		// built.
		Host.await(() -> thumbnail.getDrawable() instanceof TransitionDrawable);
		TransitionDrawable fade = (TransitionDrawable) thumbnail.getDrawable();
		// A TransitionDrawable fades from layer 0 to layer 1, so layer 1 is the loaded image. One
		// of its pixels is compared as an ARGB value.
		assertEquals(0xff669933, ((BitmapDrawable) fade.getDrawable(1)).getBitmap().getPixel(5, 5));
	}

	@Test
	public void pullingTheListDownReloadsIt() throws Exception {
		activity = Robolectric.buildActivity(SimpleTabsActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) Host.shownList(activity);

		// a short pull is not enough
		pull(list, 20);
		// The adapter is still set, which shows that no reload started.
		assertNotNull(Host.listAdapter(list));

		pull(list, 400);
		// A reload first drops the adapter. A new adapter then arrives with the same five rows.
		assertNull(Host.listAdapter(list));
		assertEquals(5, Host.listAdapter(Host.shownList(activity)).getCount());
	}

	/**
	 * Sends down, move and up events 100 ms apart at x=100, starting at y=10, so distance is how
	 * far the finger moves down.
	 */
	private static void pull(ListView list, float distance) {
		long time = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
	}
}
