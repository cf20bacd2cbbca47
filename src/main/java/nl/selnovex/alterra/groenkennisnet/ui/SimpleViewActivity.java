/*
 * Shows the details of one item from GknDataManager's stored list in a WebView, choosing the item
 * by an index received from the list screen. Horizontal flings, recognized by SwipeActivity's
 * listener, call showItem with the neighbouring index. Each showItem queries the server for the
 * item's details by id, then either loads the contact card page for contact lists or fills a raw
 * HTML template by replacing placeholders. The loaded details are kept for the share menu and for
 * logging a screen view on resume.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.app.Activity;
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

import nl.selnovex.alterra.groenkennisnet.GknApp;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknConstants;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacets;
import nl.selnovex.alterra.groenkennisnet.domain.GknItem;
import nl.selnovex.alterra.groenkennisnet.domain.GknItemDetails;
import nl.selnovex.alterra.groenkennisnet.domain.GknList;
import nl.selnovex.alterra.groenkennisnet.server.GknGkzOperations;
import nl.selnovex.alterra.groenkennisnet.server.GknGkzQueryBuilder;
import nl.selnovex.alterra.groenkennisnet.utils.Utils;
import nl.selnovex.alterra.groenkennisnet.utils.WebViewUtils;

public class SimpleViewActivity extends SwipeActivity {

	private GknItemDetails itemDetails;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_simple_view );

		// Without a connection the activity shows a toast and closes before reading the index, and
		// the return skips the gesture setup.
		if (!Utils.isConnected( this )) {
			Toast.makeText( this, R.string.not_connected_short_message, Toast.LENGTH_SHORT ).show();
			finish();
			return;
		}

		// Index sent by SimpleListFragment, already adjusted for the header row; it defaults to 0.
		currentIndex = getIntent().getIntExtra( GknConstants.PARAM_INDEX, 0 );

		showItem( this, currentIndex );

		GestureDetector.SimpleOnGestureListener listener = createListener( this );
		gestureDetector = new GestureDetector( this, listener );
	}

	@Override
	protected void showItem( final Activity activity, int index ) {
		// swiping past the last item stays on the current one
		if (index >= GknDataManager.getInstance().getItems().size()) {
			return;
		}

		// currentIndex changes only after the bound check, so with 20 items a fling from index 19
		// asks for 20 and the view stays on 19.
		currentIndex = index;

		String itemId = GknDataManager.getInstance().getItems().get( currentIndex ).getId();

		// The content type comes from the list type stored by the last successful list load, which
		// is also the list the index refers to.
		final String type = GknDataManager.getInstance().getSimpleListType().getContentTypeName();

		String query = null;

		try {
			query = GknGkzQueryBuilder.constructQuery( itemId );
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final Tracker tracker = ((GknApp) getApplication()).getTracker();

		GknGkzOperations
				.queryForDetails( this, tracker, query, type, new GknGkzOperations.StateListener() {
					@Override
					public void onSuccess( GknList<GknItem> itemResult, GknFacets facetResult ) {
						// An empty result, or a first element that is not a GknItemDetails, is
						// handled as "details not available" rather than as a server error.
						if (itemResult.size() == 0 || !(itemResult.get( 0 ) instanceof GknItemDetails)) {
							String logMsg = String.format( "Details for item with ID '%s' could not be retrieved from the server", itemId );
							((GknApp) getApplication()).sendAnalyticsEvent( "GKZ Error", "Log", logMsg );
							Utils.showMessageDialog( activity, getString( R.string.details_for_item_not_available_message ), true, false );
						}
						else {
							// Kept for the share action and for the screen view logged in
							// onPostResume.
							itemDetails = (GknItemDetails) itemResult.get( 0 );

							final WebView webView = (WebView) findViewById( R.id.simple_view_web );
							WebViewUtils.initWebView( activity, webView, itemDetails.getTitle() );
							// Touches go to the gesture detector; only the event on which a fling
							// was recognized is consumed, and the flag is reset. Every other touch
							// still reaches the WebView.
							webView.setOnTouchListener( new View.OnTouchListener() {
								@Override
								public boolean onTouch( View v, MotionEvent event ) {
									boolean result = false;
									gestureDetector.onTouchEvent( event );

									if (flinged) {
										flinged = false;
										result = true;
									}

									return result;
								}
							});

							String logMsg = String.format( "Viewing '%s' (%s)", itemDetails.getTitle(), itemDetails.getId() );
							((GknApp) getApplication()).sendAnalyticsScreenView( logMsg );

							if (type.equals( GknGkzQueryBuilder.GKN_CONTENTTYPE_CONTACTS )) {
								// The "gkz:" prefix is removed from the id, so an id like gkz:123
								// puts 123 in the card path, followed by the mobile=true query
								// parameter.
								String detailsUrl = "https://contacts.example/Card/" + itemId.replace( "gkz:", "" ) + "?mobile=true";
								webView.loadUrl( detailsUrl );
							}
							else {
								// Every occurrence of each #name# placeholder in the raw template
								// is replaced with the item's value. The raw-resource base URL
								// lets relative references in the template resolve to files in
								// res/raw.
								String html = Utils.readText( getResources().openRawResource( R.raw.compact ) );

								html = html.replace( "#url#", itemDetails.getKeyValue( "url" ) );
								html = html.replace( "#title#", itemDetails.getKeyValue( "title" ) );
								html = html.replace( "#detailsLabel#", itemDetails.detailsLabel() );
								html = html.replace( "#source#", itemDetails.getThumbnailImageUrl() );
								html = html.replace( "#gknDescription#", itemDetails.getKeyValue( "description" ) );
								html = html.replace( "#gknExtendedDescription#", itemDetails.getKeyValue( "extendeddescription" ) );
								webView.loadDataWithBaseURL( "file:///android_res/raw/", html, "text/html", "utf-8", null );
							}
						}
					}

					@Override
					public void onFailed( String message, Throwable throwable ) {
						// The failing item id and message are sent as a "GKZ Error" event, then
						// the generic server error dialog is shown.
						String logMsg = String.format( "The query for details of item with ID '%s' caused the error '%s'", itemId, message );
						((GknApp) getApplication()).sendAnalyticsEvent( "GKZ Error", "Log", logMsg );
						Utils.showMessageDialog( activity, getString( R.string.server_error_after_query_message ), true, false );
					}
				} );
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Options menu

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.simple_view, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = true;
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_share) {
			final Tracker tracker = ((GknApp) getApplication()).getTracker();
			// Shares the details from the last successful load together with the analytics
			// tracker.
			Utils.share( this, tracker, itemDetails );
			result = true;
		}
		else {
			result = super.onOptionsItemSelected( item );
		}

		return result;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// A screen view is logged again on resume once details exist; the first view is logged in
		// the success listener.
		if (itemDetails != null) {
			String logMsg = String.format( "Viewing '%s' (%s)", itemDetails.getTitle(), itemDetails.getId() );
			((GknApp) getApplication()).sendAnalyticsScreenView( logMsg );
		}
	}
}
