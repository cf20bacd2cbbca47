/*
 * Base activity for screens that step through indexed items with horizontal flings. A subclass
 * overrides showItem and feeds a GestureDetector with the listener from createListener. A
 * right-to-left fling asks for the next index and a left-to-right fling for the previous one.
 * Either fling sets flinged so the subclass's touch handler can consume that event.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import nl.selnovex.alterra.groenkennisnet.domain.GknConstants;

public class SwipeActivity extends BaseActivity {

	protected GestureDetector gestureDetector;
	/**
	 * Set by the subclass in showItem; the fling listener steps from it.
	 */
	protected int currentIndex = 0;
	protected boolean flinged = false;

	protected void showItem( final Activity activity, int index ) {
	}

	protected GestureDetector.SimpleOnGestureListener createListener( final Activity activity ) {
		GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
				// A right-to-left fling over 200 px horizontally and faster than 200 px/s goes
				// forward, capped at MAX_ITEM_COUNT; for example index 3 becomes 4. A matching
				// left-to-right fling goes back, stopping at 0.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY) {
					flinged = true;
					showItem( activity, Math.min( GknConstants.MAX_ITEM_COUNT, currentIndex + 1 ) );
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs( velocityX ) > SWIPE_THRESHOLD_VELOCITY) {
					flinged = true;
					showItem( activity, Math.max( 0, currentIndex - 1 ) );
				}

				// Returns true even when neither fling condition matched.
				return true;
			}
		};

		return listener;
	}

	private static final int SWIPE_MIN_DISTANCE = 200;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
}
