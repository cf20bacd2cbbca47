/*
 * A Robolectric run that builds the main tabs activity and prints the action bar title and the tab
 * labels, with the selected one in brackets. It then selects each tab in turn and waits through
 * Host until that tab's list has an adapter. For each tab it prints the search text line, then
 * each row's title and subtitle. Host.startServices must run before the activity is built, so the
 * app's queries go to the local services.
 */
package nl.selnovex.alterra.groenkennisnet;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.selnovex.alterra.groenkennisnet.ui.SimpleTabsActivity;

/**
 * The app's start (not a test, left out of the test run): launches the main screen against the
 * search service stand-in and prints what it shows, tab by tab. Run it with
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.startServices();
		SimpleTabsActivity activity = Robolectric.buildActivity(SimpleTabsActivity.class).setup().get();
		ActionBar bar = activity.getSupportActionBar();

		System.out.println("== " + bar.getTitle() + " ==");
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < bar.getTabCount(); i++) {
			// With tabs A, B and C and B selected, the line reads "Tabs:  A  [B]  C ".
			labels.append(i == bar.getSelectedNavigationIndex() ? " [" : "  ").append(label(bar.getTabAt(i))).append(i == bar.getSelectedNavigationIndex() ? "]" : " ");
		}
		System.out.println("Tabs:" + labels);

		for (int i = 0; i < bar.getTabCount(); i++) {
			bar.selectTab(bar.getTabAt(i));
			// Blocks until the newly selected tab's list is loaded, or throws after Host's time
			// limit.
			ListView list = Host.shownList(activity);

			System.out.println();
			System.out.println("-- " + label(bar.getTabAt(i)) + ": " + text(Host.shownFragment(activity).getView(), R.id.search_textview));
			ListAdapter adapter = Host.listAdapter(list);
			for (int row = 0; row < adapter.getCount(); row++) {
				// Each row is built straight from the adapter, with no recycled view.
				View view = adapter.getView(row, null, list);
				System.out.println("   " + text(view, R.id.listitem_simple_title) + "  (" + text(view, R.id.listitem_simple_subtitle) + ")");
			}
		}
	}

	private static CharSequence label(ActionBar.Tab tab) {
		// Tabs use a custom TextView, so the label is read from that view.
		return ((TextView) tab.getCustomView()).getText();
	}

	private static CharSequence text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText();
	}
}
