package nl.selnovex.alterra.groenkennisnet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import nl.selnovex.alterra.groenkennisnet.domain.GknDataManager;
import nl.selnovex.alterra.groenkennisnet.domain.GknListType;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-ins run, the app points at them, and the shared data starts
 * as the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startApp() throws Exception {
		Host.startServices();
		GknDataManager data = GknDataManager.getInstance();
		data.setItems(new ArrayList<>());
		data.setFacets(null);
		data.setSearchPhrase(null);
		data.setSimpleListType(GknListType.MainAll);
		data.setSearchListType(GknListType.SearchCollection);
	}

	/** The message of the dialog shown last, once one is shown. */
	protected static String awaitDialogMessage() throws InterruptedException {
		Host.await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** The text of the view with the given id in each of the list's rows. */
	protected static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = Host.listAdapter(list);
		for (int row = 0; row < adapter.getCount(); row++) {
			texts.add(((TextView) adapter.getView(row, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The HTML the web view shows, once it shows some that contains the text. */
	protected static String awaitPage(WebView web, String text) throws InterruptedException {
		Host.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	protected static Intent awaitStartedActivity(Activity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		Host.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** A quick horizontal swipe over the view, by the given distance (negative: to the left). */
	protected static void fling(View view, float distance) {
		long time = SystemClock.uptimeMillis();
		float x = distance < 0 ? 600 : 100;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 300, 0));
		for (int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * step, MotionEvent.ACTION_MOVE, x + distance * step / 4, 300, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x + distance, 300, 0));
	}
}
