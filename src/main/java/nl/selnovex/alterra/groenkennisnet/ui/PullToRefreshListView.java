/*
 * A ListView with a non-selectable text header that follows vertical drags which start while the
 * first row is visible. During such a drag the header is pushed down by half the pulled distance.
 * Its text switches to the release hint once the pull reaches 64 dp. On finger up the view resets
 * itself and, if the pull was far enough, calls the listener. onRefreshComplete is public, so the
 * owner can also reset the header.
 */
package nl.selnovex.alterra.groenkennisnet.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import nl.selnovex.alterra.groenkennisnet.R;

/**
 * A list with one header row that tells the user to pull the list down. Pulling it down from the
 * top far enough and letting go asks the listener to refresh.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_DISTANCE_DP = 64;

	private final TextView header;
	private final int pullDistance;
	private OnRefreshListener onRefreshListener;
	private float startY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.pull_to_refresh);
		// Converts dp to pixels. On a screen with density 2 the threshold is 128 pixels.
		pullDistance = (int) (PULL_DISTANCE_DP * getResources().getDisplayMetrics().density);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		startY = -1;
		header.setText(R.string.pull_to_refresh);
		header.setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks that no pull is in progress. A touch that starts with the list scrolled
			// down never starts one.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0) {
				int pulled = (int) Math.max(0, event.getY() - startY);
				// Padding grows at half the finger's distance. A 128 px pull moves the header 64
				// px.
				header.setPadding(0, pulled / 2, 0, 0);
				header.setText(pulled >= pullDistance ? R.string.release_to_refresh : R.string.pull_to_refresh);
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean pulledFar = startY >= 0 && event.getY() - startY >= pullDistance;
			// Resets the header before calling the listener, so the view is back to its hint
			// whatever the listener does.
			onRefreshComplete();
			if (pulledFar && onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
			break;
		default:
			break;
		}
		// Every event is still passed on, so normal scrolling and row clicks keep working.
		return super.onTouchEvent(event);
	}
}
