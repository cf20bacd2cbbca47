/*
 * Drives the app's screens under Robolectric to check the about page and how failures reach the
 * user. The failures covered are no network, an HTTP error or a body the app cannot read, an
 * unreachable service, a detail record that does not exist, and an answer that arrives after its
 * screen is destroyed. Most tests start an activity, wait through inherited helpers for a dialog,
 * page or started intent, and compare the result with the app's own string resources. Several
 * tests write static, process-wide state, such as the query base URL and GknDataManager's
 * singleton, and every later query in the same process reads that state.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import nl.selnovex.alterra.groenkennisnet.AppTest;
import nl.selnovex.alterra.groenkennisnet.Host;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknConstants;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacets;
import nl.selnovex.alterra.groenkennisnet.domain.GknItem;
import nl.selnovex.alterra.groenkennisnet.domain.GknList;
import nl.selnovex.alterra.groenkennisnet.server.GknGkzOperations;
import nl.selnovex.alterra.groenkennisnet.server.GknGkzQueryBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutAndErrorsTest extends AppTest {

	/**
	 * Resolves a resource through the Robolectric application, so expected texts are the ones the
	 * app itself shows.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Runs a details query once the queries started before it have ended; answers "ok" or its failure. */
	private static String queryAfterTheOthers() throws Exception {
		// A one-element array lets the anonymous listener write a result that this method then
		// polls, because a plain local could not be assigned from inside the listener.
		String[] outcome = new String[1];
		GknGkzOperations.queryForDetails(RuntimeEnvironment.getApplication(), null, GknGkzQueryBuilder.constructQuery("gkz:news-1"), "news", new GknGkzOperations.StateListener() {
			@Override
			public void onSuccess(GknList<GknItem> items, GknFacets facets) {
				outcome[0] = "ok";
			}

			@Override
			public void onFailed(String message, Throwable exception) {
				// A failure records its message so callers can match on its text. A null message
				// would leave the slot null, and the wait below would not take it as an answer.
				outcome[0] = message;
			}
		});
		// Blocks the test until either callback has written its outcome.
		Host.await(() -> outcome[0] != null);
		return outcome[0];
	}

	@Test
	public void aboutShowsTheVersionAndTheLinks() throws Exception {
		// setup() takes the activity through create, start and resume, so its menu is ready to be
		// clicked.
		SimpleTabsActivity main = Robolectric.buildActivity(SimpleTabsActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_about);
		// Robolectric records a started activity without launching it, so the test builds
		// AboutActivity from the captured intent itself.
		Intent intent = awaitStartedActivity(main);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

		String page = awaitPage((WebView) about.findViewById(R.id.about_web), "Versie 2.0.0");
		assertTrue(page.contains("href=\"https://www.groenkennisnet.nl\""));
		assertTrue(page.contains("href=\"https://www.groenkennisnet.nl/servicedesk\""));
		assertTrue(page.contains("href=\"https://www.groenkennisnet.nl/disclaimer\""));
		// No %WORD% token may survive anywhere in the page. (?s) lets the dot cross line breaks,
		// so the whole page is checked.
		assertFalse(page.matches("(?s).*%[A-Z]+%.*"));
	}

	@Test
	public void offlineTheScreensSayThereIsNoConnection() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// From here on, Robolectric reports no active network to every caller of this
		// ConnectivityManager.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		SimpleTabsActivity main = Robolectric.buildActivity(SimpleTabsActivity.class).setup().get();
		// Offline, the main screen raises both a dialog and a short toast, and its list never gets
		// an adapter.
		assertEquals(string(R.string.not_connected_message), awaitDialogMessage());
		assertEquals(string(R.string.not_connected_short_message), ShadowToast.getTextOfLatestToast());
		assertNull(Host.listAdapter((ListView) Host.shownFragment(main).getView().findViewById(android.R.id.list)));

		// Forgets earlier toasts, so the next check sees only a toast raised by the detail screen.
		ShadowToast.reset();
		GknItem item = GknItem.create();
		item.setId("gkz:news-1");
		// Seeds the shared item list so that PARAM_INDEX 0 names an item for both detail screens.
		GknDataManager.getInstance().setItems(List.of(item));
		Intent show = new Intent().putExtra(GknConstants.PARAM_INDEX, 0);
		SimpleViewActivity details = Robolectric.buildActivity(SimpleViewActivity.class, show).setup().get();
		assertEquals(string(R.string.not_connected_short_message), ShadowToast.getTextOfLatestToast());
		// Offline, both detail screens finish at once instead of showing content.
		assertTrue(details.isFinishing());
		assertTrue(Robolectric.buildActivity(SearchViewActivity.class, show).setup().get().isFinishing());

		// a query offline fails; the closing detail screens started none, so no dialog follows
		assertTrue(queryAfterTheOthers().endsWith("No network connection"));
		assertEquals(string(R.string.not_connected_message), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void anAnswerAfterItsScreenIsGoneIsDropped() throws Exception {
		// the lists' queries wait behind this task until both screens are gone
		CountDownLatch held = new CountDownLatch(1);
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so every task queued after
		// this blocker waits until the latch counts down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		// Both screens are fully destroyed before the latch opens, so their queued queries can
		// only answer to screens that are gone.
		Robolectric.buildActivity(SimpleTabsActivity.class).setup().pause().stop().destroy();
		Robolectric.buildActivity(SearchTabsActivity.class).setup().pause().stop().destroy();
		held.countDown();

		// This query is queued last, so its answer means the earlier queries have ended. The item
		// list stays empty because their results were dropped.
		assertEquals("ok", queryAfterTheOthers());
		assertTrue(GknDataManager.getInstance().getItems().isEmpty());
	}

	@Test
	public void anHttpErrorOrABodyThatIsNotJsonIsAServerError() throws Exception {
		// Points every later query at a path the search service does not serve. The operation
		// parameter is kept, so only the path differs.
		GknGkzQueryBuilder.GKN_QUERY_BASE = Host.search.getBaseUrl() + "/missing?operation=searchRetrieve";
		Robolectric.buildActivity(SimpleTabsActivity.class).setup();
		assertEquals(string(R.string.server_error_after_query_message), awaitDialogMessage());

		// the service's thumbnail is no JSON
		GknGkzQueryBuilder.GKN_QUERY_BASE = Host.search.getBaseUrl() + "/files/thumbnail.png?operation=searchRetrieve";
		Robolectric.buildActivity(SearchTabsActivity.class).setup();
		// Both failures give the same message, so the app does not tell an HTTP error apart from
		// content it cannot parse.
		assertEquals(string(R.string.server_error_after_query_message), awaitDialogMessage());
	}

	@Test
	public void anUnreachableServiceEndsTheApp() throws Exception {
		int closedPort;
		// Port 0 asks the OS for a free port. Closing the socket at once leaves that port with no
		// listener, so connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		GknGkzQueryBuilder.GKN_QUERY_BASE = "http://localhost:" + closedPort + "/sru?operation=searchRetrieve";
		Robolectric.buildActivity(SimpleTabsActivity.class).setup();
		// An unreachable service leads to the end-of-life dialog, not the server-error dialog.
		assertEquals(string(R.string.dialog_app_eol_message), awaitDialogMessage());
	}

	@Test
	public void detailsWithoutARecordAreNotAvailable() throws Exception {
		GknItem unknown = GknItem.create();
		unknown.setId("gkz:unknown");
		// An id with no record behind it, so the detail query finds nothing to show.
		GknDataManager.getInstance().setItems(List.of(unknown));
		Robolectric.buildActivity(SimpleViewActivity.class, new Intent().putExtra(GknConstants.PARAM_INDEX, 0)).setup();
		assertEquals(string(R.string.details_for_item_not_available_message), awaitDialogMessage());
	}
}
