/*
 * Checks a detail screen's share action. It starts a chooser around a plain-text send intent whose
 * subject is the item's title and whose text is the title plus a link. shareFirstItem loads the
 * main screen so that GknDataManager holds items, opens the first item, may cut the network, and
 * then unwraps the chooser. The tests move the shortener's static URL so that shortening succeeds,
 * fails, or runs offline, and check which link ends up in the text.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import nl.selnovex.alterra.groenkennisnet.AppTest;
import nl.selnovex.alterra.groenkennisnet.Host;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknConstants;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.server.UrlShortener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {

	private static final String TITLE = "Regenworm schuldig aan klimaatprobleem";

	/** Shares the first latest item from its detail screen, online or not; answers the shared text. */
	private static String shareFirstItem(boolean online) throws Exception {
		SimpleTabsActivity tabs = Robolectric.buildActivity(SimpleTabsActivity.class).setup().get();
		// The detail screen reads the item at PARAM_INDEX from GknDataManager, so the main
		// screen's query must fill the list first.
		Host.await(() -> GknDataManager.getInstance().getItems().size() > 0);
		Intent show = new Intent().putExtra(GknConstants.PARAM_INDEX, 0);
		SimpleViewActivity details = Robolectric.buildActivity(SimpleViewActivity.class, show).setup().get();
		awaitPage((WebView) details.findViewById(R.id.simple_view_web), TITLE);

		// The network is cut only after the page has loaded, so only the share step runs offline.
		if (!online) {
			ConnectivityManager connectivity = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(connectivity).setActiveNetworkInfo(null);
		}
		shadowOf(details).clickMenuItem(R.id.action_share);
		Intent chooser = awaitStartedActivity(details);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The actual send intent travels inside the chooser as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(TITLE, send.getStringExtra(Intent.EXTRA_SUBJECT));
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sharingSendsTheTitleAndTheShortUrl() throws Exception {
		String text = shareFirstItem(true);
		// The link must be the shortener's base URL plus one path segment of digits and lowercase
		// letters.
		assertTrue(text, text.matches(TITLE + " " + Host.shortener.getBaseUrl() + "/[0-9a-z]+"));
	}

	@Test
	public void whenShorteningFailsTheItemsOwnUrlIsShared() throws Exception {
		// A path the shortener does not serve, so shortening fails and the item's own URL is
		// shared instead.
		UrlShortener.GOOGL_URL = Host.shortener.getBaseUrl() + "/missing";
		assertEquals(TITLE + " https://www.groenkennisnet.nl/nieuws/regenworm", shareFirstItem(true));

		// offline, too
		UrlShortener.GOOGL_URL = Host.shortener.getServiceUrl();
		assertEquals(TITLE + " https://www.groenkennisnet.nl/nieuws/regenworm", shareFirstItem(false));
	}
}
