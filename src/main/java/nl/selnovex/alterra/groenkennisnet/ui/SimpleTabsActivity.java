/*
 * Hosts four action bar tabs, All, News, Files and Videos, each backed by a SimpleListFragment and
 * a tab listener given that list type's enum name. Before building the tabs it copies localized
 * day labels into DateUtils' static fields, which the list rows' date formatting uses. The tab
 * marked selected is the one whose type equals the list type last stored in GknDataManager. The
 * options menu opens AboutActivity.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknListType;
import nl.selnovex.alterra.groenkennisnet.utils.DateUtils;
import nl.selnovex.alterra.groenkennisnet.utils.Utils;

public class SimpleTabsActivity extends ActionBarActivity
{
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_simple_tabs );

		// These static labels are set before the tabs and their fragments are created, so list
		// rows are formatted with the localized day names.
		DateUtils.DAY_TODAY = getResources().getString( R.string.day_today );
		DateUtils.DAY_YESTERDAY = getResources().getString( R.string.day_yesterday );
		DateUtils.DAY_BEFORE_YESTERDAY = getResources().getString( R.string.day_before_yesterday );

		final ActionBar bar = getSupportActionBar();

		bar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );
		bar.setTitle( R.string.actionbar_title );
		bar.setLogo( R.mipmap.ic_launcher );
		bar.setDisplayUseLogoEnabled( true );
		bar.setDisplayShowHomeEnabled( true );

		Utils.verifyNetworkConnection( this );

		// This is null until a list has loaded successfully, and none of these tabs is a contacts
		// tab, so then every tab gets false as its selection flag.
		GknListType listType = GknDataManager.getInstance().getSimpleListType();

		// Each tab pairs a layout with one list type's enum name, the form SimpleListFragment
		// parses back with GknListType.valueOf.
		createTab( bar, R.layout.tab_all,
		           listType == GknListType.MainAll,
				   new TabListener<>( this, GknListType.MainAll.name(), SimpleListFragment.class ) );

		createTab( bar, R.layout.tab_news,
		           listType == GknListType.MainNews,
				   new TabListener<>( this, GknListType.MainNews.name(), SimpleListFragment.class ) );

		createTab( bar, R.layout.tab_files,
		           listType == GknListType.MainFiles,
				   new TabListener<>( this, GknListType.MainFiles.name(), SimpleListFragment.class ) );

		createTab( bar, R.layout.tab_videos,
		           listType == GknListType.MainVideos,
				   new TabListener<>( this, GknListType.MainVideos.name(), SimpleListFragment.class ) );

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * Attaches the listener and custom view, then adds the tab to the bar, passing current as its
	 * selected flag.
	 */
	private void createTab( ActionBar bar, int res, boolean current, ActionBar.TabListener listener ) {
		ActionBar.Tab newTab = bar.newTab();
		newTab.setTabListener( listener );
		newTab.setCustomView( res );
		bar.addTab( newTab, current );
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Options menu

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.simple_tabs, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// About opens AboutActivity and returns true; any other item is left to the superclass and
		// its result is returned.
		boolean result = true;
		// Handle action bar item clicks here.

		if (item.getItemId() == R.id.action_about) {
			Intent intent = new Intent( getApplicationContext(), AboutActivity.class );
			startActivity( intent );
		}
		else {
			result = super.onOptionsItemSelected( item );
		}

		return result;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
	}
}
