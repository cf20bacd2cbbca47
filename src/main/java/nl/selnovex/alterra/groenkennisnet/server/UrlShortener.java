/*
 * Shortens a URL by posting it as JSON to a remote shortening service on a background AsyncTask,
 * then reports the result to a StateListener on the UI thread. shorten() creates a new task for
 * each call. doInBackground checks connectivity and calls shortenUrl, storing the source and the
 * short URL in task fields; it returns an error message, or null on success. onPostExecute chooses
 * onFailed or onSuccess from that return value and those fields.
 */
package nl.selnovex.alterra.groenkennisnet.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UrlShortener {

	/**
	 * Only controls debug logging; error logging does not depend on it.
	 */
	private static boolean D = false;
	private static String TAG = UrlShortener.class.getName();

	public static String GOOGL_URL = "https://www.googleapis.com/urlshortener/v1/url";

	public interface StateListener {
		void onSuccess(String sourceUrl, String shortenedUrl);

		void onFailed(String message);
	}

	/**
	 * Use a background AsyncTask to call the shortening service.
	 */

	private static class ShortenUrlTask extends AsyncTask<String, Void, String> {

		/**
		 * Written in doInBackground and read in onPostExecute. AsyncTask makes writes from the
		 * background step visible to the post-execute step.
		 */
		private String data;
		private String sourceUrl;
		private StateListener listener;
		private Context context;

		public ShortenUrlTask(Context context, StateListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... params) {
			// Null means success; any non-null value is the failure text later passed to onFailed.
			String message = null;

			// Short-circuit if no network available
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// With no active connection the task fails, so onFailed is called.
			if (networkInfo != null && networkInfo.isConnected()) {

				// Go
				if (params != null && params.length == 1) {
					// Exactly one URL is expected. Every exception from shortenUrl, including a
					// non-200 status, an unparseable body or a missing id, becomes the failure
					// message.
					try {
						sourceUrl = params[0];
						data = shortenUrl(context, sourceUrl);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						message = e.toString();
					}
				} else {
					// Zero URLs, several URLs or a null array all end up here.
					message = TAG + ": Usage must be execute(<url>)";
				}
			} else {
				if (D)
					Log.d(TAG, "No network connection");
				message = TAG + ": No network connection";
			}

			return message;
		}

		@Override
		protected void onPostExecute(String message) {
			// A message takes priority, so a failure is reported even if data was partly set.
			if (message != null) {
				Log.e(TAG, message);
				if (listener != null) {
					listener.onFailed(message);
				}
			} else if (data != null) {
				if (D)
					Log.d(TAG, "Shortened url " + sourceUrl + " to: " + data);
				listener.onSuccess(sourceUrl, data);
			}
		}
	}

	/**
	 * Will initiate a shorten url action as an asynchronous task.
	 */
	public static void shorten(Context context, String url, StateListener listener) {
		new ShortenUrlTask(context, listener).execute(url);
	}

	/**
	 * Posts a body of the form {"key": ..., "longUrl": url}. The response must have status 200 and
	 * be a JSON object whose "id" holds the shortened URL.
	 */
	private static String shortenUrl(Context ctx, String url) throws JSONException, IOException {
		
		// Construct json with API key and destination URL to shorten
		JSONObject json = new JSONObject();
		
		json.put("key", "YOUR_API_KEY"); 
		json.put("longUrl", url);

		HttpPost postRequest = new HttpPost(GOOGL_URL);
		postRequest.setHeader("Content-Type", "application/json");
		StringEntity se = new StringEntity(json.toString());
		se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
		postRequest.setEntity(se);

		HttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(postRequest);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("URL shortening service returned status " + response.getStatusLine().toString());
		}

		InputStream in = response.getEntity().getContent();

		// The \A delimiter makes the whole stream a single token. An empty body yields "", which
		// then fails at the JSON parse below, not here.
		Scanner scanner = new Scanner(in).useDelimiter("\\A"); // Delimiter token to read file in one expression
		String jsonData;
		if (scanner.hasNext()) {
			jsonData = scanner.next();
		} else {
			jsonData = "";
		}
		// Closing the Scanner also closes the response stream it wraps.
		scanner.close();

		// Parse response JSON data
		JSONObject rootObject = (JSONObject) new JSONTokener(jsonData).nextValue();
		// A reply without "id" is turned into an IOException, so it reaches the listener as a
		// failure.
		if (!rootObject.has("id")) {
			throw new IOException("No id for shortened URL in service response");
		}
		
		String shortenedUrl = rootObject.getString("id");

		return shortenedUrl;
	}

}
