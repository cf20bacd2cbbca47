/*
 * Shows the details of one search result, chosen by index from the item list stored in
 * GknDataManager. Swipes move between items through SwipeActivity. For each item, showItem queries
 * the server for the item's details. Contacts are shown as a web page loaded from a URL. Every
 * other type fills an HTML template from the raw resources with the detail values. The last
 * details loaded are kept for the share action and for logging screen views on resume.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import nl.selnovex.alterra.groenkennisnet.GknApp;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknConstants;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacets;
import nl.selnovex.alterra.groenkennisnet.domain.GknItem;
import nl.selnovex.alterra.groenkennisnet.domain.GknItemDetails;
import nl.selnovex.alterra.groenkennisnet.domain.GknList;
import nl.selnovex.alterra.groenkennisnet.domain.GknListType;
import nl.selnovex.alterra.groenkennisnet.server.GknGkzOperations;
import nl.selnovex.alterra.groenkennisnet.server.GknGkzQueryBuilder;
import nl.selnovex.alterra.groenkennisnet.utils.StringUtils;
import nl.selnovex.alterra.groenkennisnet.utils.Utils;
import nl.selnovex.alterra.groenkennisnet.utils.WebViewUtils;

public class SearchViewActivity extends SwipeActivity {
	GknItemDetails itemDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_view);
		if (!Utils.isConnected(this)) {
			Toast.makeText(this, R.string.not_connected_short_message, Toast.LENGTH_SHORT).show();
			// Finishing here, before the gesture detector is built, leaves the activity without a
			// shown item when offline.
			this.finish();
			return;
		}
		// Defaults to 0 when no index was passed, which opens the first stored item.
		currentIndex = this.getIntent().getIntExtra(GknConstants.PARAM_INDEX, 0);
		showItem(this, currentIndex);
		
		GestureDetector.SimpleOnGestureListener listener = createListener(this);

		gestureDetector = new GestureDetector(this, listener);
	}

	@Override
	protected void showItem(final Activity activity, int index) {
		// swiping past the last item stays on the current one
		if (index >= GknDataManager.getInstance().getItems().size()) {
			return;
		}
		currentIndex = index;
		final String id = GknDataManager.getInstance().getItems().get(index).getId();
		String query = null;
		try {
			query = GknGkzQueryBuilder.constructQuery(id);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final GknListType listType = GknDataManager.getInstance().getSearchListType();
		// Maps each list type's content type name to its detail template resource. Contacts map to
		// -1 because their template depends on the item itself.
		HashMap<String, Integer> table = new HashMap<String, Integer>();
		table.put(GknListType.SearchCollection.getContentTypeName(), R.raw.detailed_learningobject);
		table.put(GknListType.SearchProjects.getContentTypeName(), R.raw.detailed_projectinfo);
		table.put(GknListType.SearchNews.getContentTypeName(), R.raw.detailed_rss);
		table.put(GknListType.SearchWebsites.getContentTypeName(), R.raw.detailed_sitemap);
		table.put(GknListType.SearchContacts.getContentTypeName(), -1);
        // Not a constant but more a placeholder, so that we can still use variables inside the listener
        final int[] template = { table.get(listType.getContentTypeName()) };

		Tracker tracker = ((GknApp) getApplication()).getTracker();
		GknGkzOperations.queryForDetails(this, tracker, query, listType.getContentTypeName(), new GknGkzOperations.StateListener() {
			@Override
			public void onSuccess(GknList<GknItem> itemResult, GknFacets facetResult) {
				// Both an empty result and a first element that is not a GknItemDetails count as
				// missing details.
				if (itemResult.size() == 0 || !(itemResult.get(0) instanceof GknItemDetails)) {
					String logMsg = String.format("Details for item with ID '%s' could not be retrieved from the server", id);
                    ((GknApp) getApplication()).sendAnalyticsEvent("GKZ Error", "Log", logMsg);
					
					Utils.showMessageDialog(activity, getString(R.string.details_for_item_not_available_message), true, false);
				} else {
					itemDetails = (GknItemDetails) itemResult.get(0);
					Resources res = getResources();
					final WebView webView = (WebView) findViewById(R.id.search_view_web);
					WebViewUtils.initWebView(activity, webView, itemDetails.getTitle());
					
					View.OnTouchListener touchListener = new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent motionEvent) {
							boolean result = false;
							// Each touch on the web view goes to the gesture detector first.
							gestureDetector.onTouchEvent(motionEvent);
							// When the flinged flag is set, the flag is reset and the touch is
							// consumed, so the web view does not also scroll on a swipe.
							if (flinged) {
								flinged = false;
								result = true;
							}
							return result;
						}
					};
					
					webView.setOnTouchListener(touchListener);
					String logMsg = String.format("Viewing '%s' (%s)", itemDetails.getTitle(), itemDetails.getId());
	                ((GknApp) getApplication()).sendAnalyticsScreenView(logMsg);
	                
					// contacts have no fixed template; pick one by the item's content type
					if (template[0] == -1)
						template[0] = "contact.person".equals(itemDetails.getContentType()) ? R.raw.detailed_contact_persoon : R.raw.detailed_contact_organisatie;
					String info = Utils.readText(res.openRawResource(template[0]));
					// Contacts skip the template and load a web card instead. For example, the ID
					// "gkz:123" becomes ".../Card/123?mobile=true".
					if (listType.getContentTypeName().equals(GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS)) {
						String url = "https://contacts.example/Card/" + id.replace("gkz:", "") + "?mobile=true";
						webView.loadUrl(url);
					} else {
						// Each #name# placeholder in the template is replaced by one detail value
						// or a formatted list; a placeholder that appears in no template line is
						// left as it is.
						info = info.replace("#identifier#", itemDetails.getKeyValue("id"));
						info = info.replace("#source#", itemDetails.getKeyValue("thumbnail"));
						info = info.replace("#url#", itemDetails.getKeyValue("url"));
						info = info.replace("#date#", itemDetails.getKeyValue("date"));
						info = info.replace("#title#", itemDetails.getKeyValue("title"));
						info = info.replace("#collection#", itemDetails.getKeyValue("collection"));
						info = info.replace("#contentType#", itemDetails.getKeyValue("contenttype"));
						info = info.replace("#digitalContent#", itemDetails.getKeyValue("digitalContent"));
						info = info.replace("#gknDescription#", itemDetails.getKeyValue("description"));
						info = info.replace("#gknExtendedDescription#", itemDetails.getKeyValue("extendeddescription"));
						info = info.replace("#allThemes#", StringUtils.prettyList(itemDetails.getThemes()));
						info = info.replace("#allKeywords#", itemDetails.allKeywords());
						info = info.replace("#allSources#", StringUtils.prettyList(itemDetails.getSources()));
						info = info.replace("#allSourceDescriptions#", StringUtils.prettyList(itemDetails.getSourceDescriptions()));
						info = info.replace("#allDocumentTypes#", StringUtils.prettyList(itemDetails.getDocumentTypes()));
						info = info.replace("#allAuthors#", itemDetails.getKeyValue("author"));
						info = info.replace("#publishYear#", itemDetails.getKeyValue("publishyear"));
						info = info.replace("#projectStartDate#", itemDetails.getKeyValue("project.startDate"));
						info = info.replace("#projectEndDate#", itemDetails.getKeyValue("project.endDate"));
						info = info.replace("#allProjectTypes#", StringUtils.prettyList(itemDetails.getProjectTypes()));
						info = info.replace("#allProjectProgrammes#", StringUtils.prettyList(itemDetails.getProjectProgrammes()));
						info = info.replace("#allProjectArrangements#", StringUtils.prettyList(itemDetails.getProjectArrangements()));
						info = info.replace("#allProjectContactPersons#", StringUtils.prettyList(itemDetails.getProjectContactPersons()));
						info = info.replace("#contactType#", itemDetails.getKeyValue("contact.type"));
						info = info.replace("#organisationType#", itemDetails.getKeyValue("organisation.type"));
						info = info.replace("#allNetworks#", itemDetails.allNetworks());
						info = info.replace("#allExpertises#", itemDetails.allExpertises());
						info = info.replace("#htmlForAllJobs#", itemDetails.htmlForAllJobs());
						info = info.replace("#htmlForAllOrganisationLocations#", itemDetails.htmlForAllOrganisationLocations());
						// With the raw resource folder as base URL, relative references inside the
						// template resolve to files packaged in res/raw.
						webView.loadDataWithBaseURL("file:///android_res/raw/", info, "text/html", "utf-8", null);
					}
				}
			}

			@Override
			public void onFailed(String errorMessage, Throwable e) {
				String logMsg = String.format("The query for details of item with ID '%s' caused the error '%s'", id, errorMessage);
	            ((GknApp) getApplication()).sendAnalyticsEvent("GKZ Error", "Log", logMsg);
				
				Utils.showMessageDialog(activity, getString(R.string.server_error_after_query_message), true, false);
			}
		});
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// itemDetails is set only after a successful details query, so no screen view is logged
		// before one has loaded.
		if (itemDetails != null) {
			String logMsg = String.format("Viewing '%s' (%s)", itemDetails.getTitle(), itemDetails.getId());
            ((GknApp) getApplication()).sendAnalyticsScreenView(logMsg);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_share:
			// Shares the details last loaded by showItem, which may belong to a different item
			// after a swipe whose query failed.
			Utils.share(this, ((GknApp) this.getApplication()).getTracker(), itemDetails);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
