/*
 * Static helpers for screens. They cover a connection check passed on to the server operations,
 * reading a stream to text, the version name, hiding the keyboard, a one-button message dialog,
 * and sharing an item. share asks the URL shortener first. Both of its callbacks call startShare,
 * which opens the share chooser and then reports the shared URL as an analytics event.
 */
package nl.selnovex.alterra.groenkennisnet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.InputStream;
import java.util.Scanner;

import nl.selnovex.alterra.groenkennisnet.R;
import nl.selnovex.alterra.groenkennisnet.domain.GknItemDetails;
import nl.selnovex.alterra.groenkennisnet.server.GknGkzOperations;
import nl.selnovex.alterra.groenkennisnet.server.UrlShortener;

public class Utils {

	public static boolean isConnected(Context context) {
		return GknGkzOperations.isConnected(context);
	}

	// Reads the whole stream as UTF-8 text and closes it
	public static String readText(InputStream in) {
		// The \A delimiter matches only the start of input, so one next() returns the whole
		// stream. An empty stream has no token, hence the hasNext check.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		// Closing the Scanner also closes the stream it wraps.
		s.close();
		return text;
	}

	public static String getApplicationVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty version name instead of an exception.
			return "";
		}
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden for the window that the view's token identifies.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows the message with an OK button, which closes the activity too when finishOnOk is set.
	 */
	public static void showMessageDialog(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
		// With cancelable false, back and outside taps do not dismiss the dialog, so OK is the
		// only way out.
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finishOnOk) {
							activity.finish();
						}
					}
				})
				.show();
	}

	public static void verifyNetworkConnection(Activity activity) {
		if (!isConnected(activity)) {
			// Only warns. It neither finishes the activity nor stops the caller from going on.
			showMessageDialog(activity, activity.getString(R.string.not_connected_message), true, false);
		}
	}

	/**
	 * Shares the item's title and shortened URL through the system share sheet; when shortening
	 * fails, the item's own URL is shared.
	 */
	public static void share(final Activity activity, final Tracker tracker, final GknItemDetails itemDetails) {
		// Without details nothing is shortened, shared or reported.
		if (itemDetails == null) {
			return;
		}
		UrlShortener.shorten(activity, itemDetails.getUrl(), new UrlShortener.StateListener() {
			@Override
			public void onSuccess(String sourceUrl, String shortenedUrl) {
				startShare(activity, tracker, itemDetails.getTitle(), shortenedUrl);
			}

			@Override
			public void onFailed(String message) {
				// On failure the item's full URL is shared, so sharing still works without the
				// shortener.
				startShare(activity, tracker, itemDetails.getTitle(), itemDetails.getUrl());
			}
		});
	}

	private static void startShare(Activity activity, Tracker tracker, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_share)));

		// The event label is the URL actually shared, whether shortened or full.
		tracker.send(new HitBuilders.EventBuilder().setCategory("Share").setAction("Share").setLabel(url).build());
	}
}
