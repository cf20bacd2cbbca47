/*
 * Shows the latest items of one list type, where the fragment's tag must be the name of a
 * GknListType constant. On every resume and on pull-to-refresh, fillList clears the list, shows a
 * progress dialog and queries the server for that content type. A successful result stores items,
 * facets and the list type in the shared GknDataManager before a SimpleListAdapter is bound.
 * Tapping a row opens SimpleViewActivity with an index into those stored items, and submitting the
 * search field stores the phrase in the same manager before opening SearchTabsActivity.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import nl.selnovex.alterra.groenkennisnet.GknApp;
import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknConstants;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacets;
import nl.selnovex.alterra.groenkennisnet.domain.GknItem;
import nl.selnovex.alterra.groenkennisnet.domain.GknList;
import nl.selnovex.alterra.groenkennisnet.domain.GknListType;
import nl.selnovex.alterra.groenkennisnet.server.GknGkzOperations;
import nl.selnovex.alterra.groenkennisnet.server.GknGkzQueryBuilder;
import nl.selnovex.alterra.groenkennisnet.utils.StringUtils;
import nl.selnovex.alterra.groenkennisnet.utils.Utils;

public class SimpleListFragment extends Fragment {
	public SimpleListFragment() {
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		final View view = inflater.inflate( R.layout.fragment_simple_list, container, false );
		// The view found under this id is cast to a RelativeLayout and holds both the status text
		// and the search input, which are then looked up inside it.
		final RelativeLayout layout = (RelativeLayout) view.findViewById( R.id.simple_list_search_edittext );
		final TextView status = (TextView) layout.findViewById( R.id.search_textview );
		final EditText search = (EditText) layout.findViewById( R.id.search_edittext );
		search.setText( "" );
		search.setOnEditorActionListener( new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				// Handles the keyboard's search action, or a hardware Enter on key-down only;
				// anything else returns false so the system handles the key normally.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					Utils.hideKeyboard( v.getContext(), search );

					String searchPhrase = search.getText().toString();
					// The phrase reaches SearchTabsActivity through the GknDataManager singleton,
					// not through the Intent.
					GknDataManager.getInstance().setSearchPhrase( searchPhrase );

					Intent intent = new Intent( getActivity(), SearchTabsActivity.class );
					startActivity( intent );

					return true;
				}

				return false;
			}
		} );

		final PullToRefreshListView listView = (PullToRefreshListView) view.findViewById( android.R.id.list );
		listView.setEmptyView( view.findViewById( android.R.id.empty ) );
		listView.setSelector( R.drawable.selector_list_item );
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> adapterView, View view, int position, long id ) {
				Intent intent = new Intent( getActivity(), SimpleViewActivity.class );
				// The index points into the items stored by the last successful fillList, so the
				// first data row, at position 1, sends 0.
				intent.putExtra( GknConstants.PARAM_INDEX, position - 1 ); // skip the header row
				startActivity( intent );
			}
		} );
		listView.setOnRefreshListener( new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// valueOf throws IllegalArgumentException if the tag is not exactly a GknListType
				// constant name.
				GknListType current = GknListType.valueOf( getTag() );
				fillList( view.getResources(), listView, status, current );
				// Called as soon as fillList returns, which hides the pull-to-refresh header.
				listView.onRefreshComplete();
			}
		} );

		return view;
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onResume() {
		super.onResume();

		// Views are looked up again on each resume because the ones captured in onCreateView are
		// locals there.
		final EditText search = (EditText) getView().findViewById( R.id.search_edittext );
		final PullToRefreshListView listView = (PullToRefreshListView) getView().findViewById( android.R.id.list );
		final TextView status = (TextView) getView().findViewById( R.id.search_textview );

		search.setText( "" );

		GknListType current = GknListType.valueOf( getTag() );
		// The list reloads on every resume, including when the user comes back from the detail
		// screen.
		this.fillList( getView().getResources(), listView, status, current );

		// This is the type stored by the last successful load, set in the success listener. It can
		// therefore differ from this tab's type, or be null before any load has succeeded.
		GknListType displayedListType = GknDataManager.getInstance().getSimpleListType();
		if (displayedListType != null) {
			String logMsg = "Latest Items for: " + displayedListType.getContentTypeName();
			((GknApp) getActivity().getApplication()).sendAnalyticsScreenView( logMsg );
		}

	}

	/**
	 * Loads items of the given type into listView and fills the status text. It also starts
	 * SimpleViewActivity's data source by writing the results into GknDataManager.
	 */
	private void fillList( final Resources resources, final ListView listView, final TextView status, final GknListType listType ) {
		// The constant 1 is passed to StringUtils.getItemsFound together with the returned count
		// and the total record count.
		final int offset = 1;
		final Context activityContext = getActivity();

		try {
			// Clearing the adapter first removes stale rows, so the empty view shows while loading
			// or when offline.
			listView.setAdapter( null );

			// When offline, only a short toast appears: no dialog is shown and no query is sent.
			if (!Utils.isConnected( getActivity() )) {
				Toast.makeText( getActivity(), R.string.not_connected_short_message, Toast.LENGTH_SHORT ).show();
			}
			else {
				final String title = resources.getString( R.string.label_loading );

				String message = "";

				// Picks the dialog text for the type; any other list type leaves message empty, so
				// the dialog reads " items".
				if (listType == GknListType.MainAll ) {
					message = resources.getString( R.string.tool_all );
				}

				if (listType == GknListType.MainContacts) {
					message = resources.getString( R.string.tool_contacts );
				}

				if (listType == GknListType.MainNews) {
					message = resources.getString( R.string.tool_news );
				}

				if (listType == GknListType.MainFiles) {
					message = resources.getString( R.string.tool_files );
				}

				if (listType == GknListType.MainVideos) {
					message = resources.getString( R.string.tool_videos );
				}

				// Contacts are requested from row 1 and every other type from row 0, with up to
				// GknConstants.MAX_ITEM_COUNT rows.
				final int startRow = listType == GknListType.MainContacts ? 1 : 0;

				// The dialog is dismissed in either listener branch once the fragment is still
				// attached to its activity.
				final ProgressDialog dialog = ProgressDialog.show( getActivity(), title, message + " items" );

				final String query = GknGkzQueryBuilder.constructQuery( resources,
				                                                        null,
				                                                        listType.getQuerySearchFilter(),
				                                                        listType.getContentTypeName(),
				                                                        false,
				                                                        null,
				                                                        startRow,
				                                                        GknConstants.MAX_ITEM_COUNT );

				// The tracker is passed to the query operation together with the context captured
				// above.
				final Tracker tracker = ((GknApp) getActivity().getApplication()).getTracker();

				GknGkzOperations
						.queryForItems( activityContext,
						                tracker,
						                query,
						                listType.getContentTypeName(),
						                new GknGkzOperations.StateListener() {
							                @Override
							                public void onSuccess( GknList<GknItem> itemResult, GknFacets facetResult ) {
								                // The result can arrive after the fragment has left
								                // its activity; then nothing is stored and no view
								                // is touched.
								                if (getActivity() == null) {
									                return;
								                }
								                // The shared items, facets and type are written
								                // before the adapter is set, because
								                // SimpleViewActivity reads the items and type from
								                // here when a row is tapped.
								                GknDataManager.getInstance().setItems( itemResult );
								                GknDataManager.getInstance().setFacets( facetResult );
								                GknDataManager.getInstance().setSimpleListType( listType );

								                dialog.dismiss();

								                String text = StringUtils
										                .getItemsFound( getResources(), offset, itemResult.size(),
										                                itemResult.getNumberOfRecords() );
								                status.setText( text );

								                // The adapter wraps itemResult itself, the same list
								                // just stored in GknDataManager.
								                listView.setAdapter( new SimpleListAdapter( getActivity(), itemResult ) );
								                listView.invalidate();

								                String logMsg = "Latest Items for: " + listType.getContentTypeName();
								                ((GknApp) getActivity().getApplication()).sendAnalyticsScreenView( logMsg );
							                }

							                @Override
							                public void onFailed( String message, Throwable throwable ) {
								                // Same detached-fragment guard as on success, so no
								                // dialog is shown on a gone activity.
								                if (getActivity() == null) {
									                return;
								                }
								                dialog.dismiss();

								                // The failing query text and message are sent as a
								                // "GKZ Error" analytics event and written to the
								                // log.
								                String logMsg = String.format( "The query '%s' caused the error '%s'", query, message );
								                ((GknApp) getActivity().getApplication()).sendAnalyticsEvent( "GKZ Error", "Log", logMsg );

								                Log.e( SimpleListFragment.class.getSimpleName(), message, throwable );

								                // These three exception types are handled as the
								                // server being unreachable and get the end-of-life
								                // dialog; any other failure gets the generic server
								                // error dialog.
								                if (throwable instanceof ConnectException ||
										                throwable instanceof UnknownHostException ||
										                throwable instanceof UnknownServiceException ) {
									                displayAppEndOfLifeMessage();
								                }
								                else {
									                Utils.showMessageDialog( getActivity(), getString( R.string.server_error_after_query_message ), true, false );
								                }
							                }
						                }
						);
			}

		}
		catch (Exception e) {
			// Exceptions raised while preparing or starting the query land here; they are logged
			// under the activity's class name, reported as "Internal Error" and shown as the
			// generic server error.
			String className = getActivity().getClass().getName();
			Log.e( className, e.getMessage() );

			String logMsg = String.format( "Exception '%s' in class '%s'", e.getMessage(), className );
			((GknApp) getActivity().getApplication()).sendAnalyticsEvent( "Internal Error", "Log", logMsg );
			Utils.showMessageDialog( getActivity(), getString( R.string.server_error_after_query_message ), true, false );
		}
	}

	/**
	 * Shows the end-of-life notice; the OK handler is empty, so OK, like Back since the dialog is
	 * cancelable, just closes it.
	 */
	private void displayAppEndOfLifeMessage() {
		final AlertDialog dialog =
				new AlertDialog.Builder( getActivity() )
						.setMessage( R.string.dialog_app_eol_message )
						.setTitle( R.string.dialog_app_eol_title )
						.setCancelable( true )
						.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int whichButton ) {
							}
						} )
						.create();

		dialog.show();
	}
}
