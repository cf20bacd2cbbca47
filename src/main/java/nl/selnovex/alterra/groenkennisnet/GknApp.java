/*
 * Lazily creates one analytics tracker for the whole application and sends screen views and events
 * through it. Both send methods go through getTracker, so the first send of either kind creates
 * the tracker.
 */
package nl.selnovex.alterra.groenkennisnet;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the one analytics tracker that every screen reports through.
 */
public class GknApp extends Application {

	private static final String TRACKING_ID = "UA-00000000-1";

	private Tracker tracker;

	/**
	 * Synchronized so that two threads calling it at once cannot each create a tracker. Every
	 * later call returns the same instance.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return tracker;
	}

	public void sendAnalyticsScreenView(String screenName) {
		Tracker t = getTracker();
		t.setScreenName(screenName);
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void sendAnalyticsEvent(String category, String action, String label) {
		getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}
}
