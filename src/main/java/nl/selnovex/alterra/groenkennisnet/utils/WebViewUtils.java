package nl.selnovex.alterra.groenkennisnet.utils;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewUtils {

	/**
	 * Shows the item's title as the screen title and keeps links, such as a contact card, inside
	 * the web view.
	 */
	public static void initWebView(Activity activity, WebView webView, String title) {
		activity.setTitle(title);
		webView.setWebViewClient(new WebViewClient());
	}
}
