package nl.selnovex.alterra.groenkennisnet;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import nl.selnovex.alterra.groenkennisnet.server.GknGkzQueryBuilder;
import nl.selnovex.alterra.groenkennisnet.server.UrlShortener;
import standin.SearchService;
import standin.UrlShortenerService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here is Robolectric: this starts the service stand-ins, points the app at them,
 * and runs the main looper while the app's background queries are answered.
 */
public class Host {

	public static SearchService search;
	public static UrlShortenerService shortener;

	/** Starts the stand-ins once, and points the app at them again. */
	public static void startServices() throws Exception {
		if (search == null) {
			search = new SearchService();
			shortener = new UrlShortenerService();
		}
		GknGkzQueryBuilder.GKN_QUERY_BASE = search.getQueryBase();
		UrlShortener.GOOGL_URL = shortener.getServiceUrl();
	}

	/** Runs the main looper until the condition holds; throws after 15 seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("the app did not get there in time");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The fragment of the selected tab. */
	public static Fragment shownFragment(FragmentActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment != null && !fragment.isDetached()) {
				return fragment;
			}
		}
		return null;
	}

	/** The list of the selected tab, once it is loaded. */
	public static ListView shownList(FragmentActivity activity) throws InterruptedException {
		ListView list = (ListView) shownFragment(activity).getView().findViewById(android.R.id.list);
		await(() -> listAdapter(list) != null);
		return list;
	}

	/** The list's own adapter below its header row; null while the list is being loaded. */
	public static ListAdapter listAdapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}
}
