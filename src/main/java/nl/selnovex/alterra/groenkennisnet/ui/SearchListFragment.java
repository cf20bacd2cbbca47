/*
 * Runs one tab's search and shows the hits in a pull-to-refresh list. The tab's list type comes
 * from the fragment tag. The search phrase, facets, result items and displayed list type all go
 * through GknDataManager.getInstance(). SearchTabsActivity and SearchViewActivity read the same
 * values from there. A query starts from the keyboard search action, a pull-down, or onResume.
 * Each path ends in refreshList, which stores the results and facets and rebuilds the adapter.
 * Returning from the detail screen skips the next query.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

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

public class SearchListFragment extends Fragment {
	View view;
	TextView status;
	/**
	 * Starts true so the first onResume queries. onActivityResult clears it so that returning from
	 * SearchViewActivity keeps the current results.
	 */
	boolean needsRefresh = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_search_list, container, false);
		// The tag must be the exact name of a GknListType constant, or valueOf throws
		// IllegalArgumentException.
		final GknListType listType = GknListType.valueOf(getTag());
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.search_list_search_edittext);
		status = (TextView) layout.findViewById(R.id.search_textview);
		final EditText search = (EditText) layout.findViewById(R.id.search_edittext);
		// The phrase is shared by all tabs, so each tab opens with the last phrase entered in any
		// tab.
		String searchPhrase = GknDataManager.getInstance().getSearchPhrase();
		search.setText(searchPhrase);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					Utils.hideKeyboard(view.getContext(), search);
					String newSearchPhrase = search.getText().toString();
					// Stores the phrase before refreshing, because refreshList reads it back from
					// GknDataManager and not from the field.
					GknDataManager.getInstance().setSearchPhrase(newSearchPhrase);
					refreshList(listType);
					// Returning true consumes the action, so the editor does not also run its
					// default handling.
					handled = true;
				}
				return handled;
			}
		});
		final PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(android.R.id.list);
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		listView.setSelector(R.drawable.selector_list_item);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						SearchViewActivity.class);
				// only the index is passed; the items themselves are held by GknDataManager
				intent.putExtra(GknConstants.PARAM_INDEX, position - 1);
				startActivityForResult(intent, 0);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Uses the list type last stored by a successful query, not this fragment's tag.
				GknListType listType = GknDataManager.getInstance().getSearchListType();
				refreshList(listType);
				// Runs as soon as refreshList returns, so the pull indicator can close before the
				// results arrive.
				listView.onRefreshComplete();
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Android calls this before onResume when the detail screen returns, so the flag is
        // already false when onResume checks it.
        needsRefresh = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		GknListType listType = GknListType.valueOf(getTag());
		if (needsRefresh) {
			refreshList(listType);
		} else {
            // No query runs here, but the screen view is still logged so every return to the tab
            // is counted.
            String logMsg = "Search Results for: " + listType.getContentTypeName();
            ((GknApp) getActivity().getApplication()).sendAnalyticsScreenView(logMsg);
        }
        // Resets the flag so that any later resume not preceded by a detail screen queries again.
        needsRefresh = true;
	}

	private void refreshList(final GknListType listType) {
		final Context activityContext = getActivity();
		final PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(android.R.id.list);
		Resources resources = getResources();
		String searchPhrase = GknDataManager.getInstance().getSearchPhrase();
		try{
			// Clears the old results first, so when offline the list stays empty and the empty
			// view shows.
			listView.setAdapter(null);
			if (!Utils.isConnected(activityContext)) {
				Toast.makeText(getActivity(), R.string.not_connected_short_message, Toast.LENGTH_SHORT).show();
			} else {
				String title = resources.getString(R.string.label_loading);
				// Stays empty for list types not matched below, so the dialog then reads only "
				// items".
				String message = "";
				if (listType == GknListType.SearchCollection) {
					message = resources.getString(R.string.tool_collection);
				}
				if (listType == GknListType.SearchContacts) {
					message = resources.getString(R.string.tool_contacts);
				}
				if (listType == GknListType.SearchProjects) {
					message = resources.getString(R.string.tool_projects);
				}
				if (listType == GknListType.SearchNews) {
					message = resources.getString(R.string.tool_news);
				}
				if (listType == GknListType.SearchWebsites) {
					message = resources.getString(R.string.tool_websites);
				}
				final ProgressDialog dialog = ProgressDialog.show(getActivity(), title, message + " items");
				GknFacets selectedSearchFacets = null;
				// Facets are reused only when the last stored results have the same content type
				// as this tab. For example, with News stored and Contacts refreshing, the facets
				// stay null and the query runs unfiltered.
				GknListType displayedListType = GknDataManager.getInstance().getSearchListType();
				if (displayedListType.getContentTypeName().equalsIgnoreCase(listType.getContentTypeName()))
					selectedSearchFacets = GknDataManager.getInstance().getFacets();
				
				// Always asks for the first page, from offset 0 up to MAX_ITEM_COUNT items, with
				// the current phrase and the tab's own search filter.
				final String query = GknGkzQueryBuilder.constructQuery(resources, searchPhrase, listType.getQuerySearchFilter(), listType.getContentTypeName(), true, selectedSearchFacets, 0, GknConstants.MAX_ITEM_COUNT);
				// Copied into a final local so the anonymous listener below can read it.
				final GknFacets finalSelectedSearchFacets = selectedSearchFacets;
				Tracker tracker = ((GknApp) getActivity().getApplication()).getTracker();
				GknGkzOperations.queryForItems(activityContext, tracker, query, listType.getContentTypeName(),	new GknGkzOperations.StateListener() {
					@Override
					public void onSuccess(GknList<GknItem> itemResult, GknFacets facetResult) {
						// The fragment may have been detached while the query ran; without this
						// check getResources and getActivity would fail.
						if (getActivity() == null) {
							return;
						}
						// Passes the selection used for this query to the new facet result before
						// it replaces the stored facets.
						facetResult.syncSelection(finalSelectedSearchFacets);
						GknDataManager.getInstance().setItems(itemResult);
						GknDataManager.getInstance().setFacets(facetResult);
						// SearchViewActivity reads these items and this list type to open and show
						// details.
						GknDataManager.getInstance().setSearchListType(listType);
						dialog.dismiss();
						// The shown range starts at 1 and runs to the number of items returned,
						// against the server's total record count.
						String statusText = StringUtils.getItemsFound(getResources(), 1, itemResult.size(), itemResult.getNumberOfRecords());
						status.setText(statusText);
						listView.setAdapter(new SearchListAdapter(getActivity(), itemResult));
						listView.invalidate();
						
						String logMsg = "Search Results for: " + listType.getContentTypeName();
						((GknApp) getActivity().getApplication()).sendAnalyticsScreenView(logMsg);
						
						// invalidate the options so the filter icon gets re-rendered, if needed
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							// Makes SearchTabsActivity.onPrepareOptionsMenu run again and read the
							// facets just stored.
							getActivity().invalidateOptionsMenu();
						}						
					}

					@Override
					public void onFailed(String errorMessage, Throwable e) {
						if (getActivity() == null) {
							return;
						}
						dialog.dismiss();

						String logMsg = String.format("The query '%s' caused the error '%s'", query, errorMessage);
						((GknApp) getActivity().getApplication()).sendAnalyticsEvent("GKZ Error", "Log", logMsg);
						
						Utils.showMessageDialog(getActivity(), getString(R.string.server_error_after_query_message), true, false);
					}
				});
			}
		} catch (Exception e) {
			// Uses the hosting activity's class name as the log tag.
			String tag = this.getActivity().getClass().getName();
			Log.e(tag, e.getMessage());

			String logMsg = String.format("Exception '%s' in class '%s'", e.getMessage(), tag);
            ((GknApp) getActivity().getApplication()).sendAnalyticsEvent("Internal Error", "Log", logMsg);
			
			Utils.showMessageDialog(getActivity(), getString(R.string.server_error_after_query_message), true, false);
		}
	}
}
