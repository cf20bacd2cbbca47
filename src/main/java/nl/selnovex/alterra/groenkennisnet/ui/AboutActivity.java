/*
 * Shows the about screen. It reads an HTML template from a raw resource, fills in the version and
 * three URL tokens, renders the result in a WebView and records an analytics screen view.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.os.Bundle;
import android.webkit.WebView;

import nl.selnovex.alterra.groenkennisnet.GknApp;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.utils.Utils;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// The page is later loaded with the raw resource folder as its base URL, so relative links
		// and images in the HTML resolve against the raw resources.
		WebView web = (WebView) findViewById(R.id.about_web);
		
		// Read version
		String version = Utils.getApplicationVersionName(AboutActivity.this);

		// Read copy from resources
		String copy = Utils.readText(getResources().openRawResource(R.raw.about_info));
		
		// Replace tokens 
		copy = copy.replace("%VERSION%", version);
		// String.replace swaps every occurrence of a token, so each placeholder may appear more
		// than once in the template.
		copy = copy.replace("%WEBSITE%", getString(R.string.website_url));
		copy = copy.replace("%SERVICEDESK%", getString(R.string.contact_url));
		copy = copy.replace("%DISCLAIMER%", getString(R.string.disclaimer_url));
		
		// Render
		web.loadDataWithBaseURL("file:///android_res/raw/", copy, "text/html", "utf-8", null);
		
        // Send Google Analytics stats
        String screenName = "About GroenKennisnet";
        ((GknApp) this.getApplication()).sendAnalyticsScreenView(screenName);
	}

}
