/*
 * Runs searches against a JSON web service off the main thread and reports the outcome through a
 * StateListener. queryForItems and queryForDetails differ only in the parser they hand to
 * QueryForItemsTask: the DC parser for result lists and the KV parser for item details. The task
 * first checks connectivity, then downloadUrl logs the query to Google Analytics, fetches the URL
 * and parses the body. onPostExecute runs on the UI thread and splits the parsed list into items
 * and facets. It then calls exactly one of onSuccess or onFailed, unless there is no listener.
 */
package nl.selnovex.alterra.groenkennisnet.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Scanner;

import nl.selnovex.alterra.groenkennisnet.domain.GknFacet;
import nl.selnovex.alterra.groenkennisnet.domain.GknFacets;
import nl.selnovex.alterra.groenkennisnet.domain.GknItem;
import nl.selnovex.alterra.groenkennisnet.domain.GknList;

public class GknGkzOperations {

	/**
	 * Every Log call in this class runs only when this is true, so with it false a failure reaches
	 * the app only through onFailed.
	 */
	private static boolean D = false; // Force debug output.

	private static String TAG = GknGkzOperations.class.getName();
	
    /**
     * The read timeout applies per blocking read and the connect timeout applies to opening the
     * socket. Exceeding either surfaces as an IOException, which becomes an onFailed call.
     */
    private static int READ_TIMEOUT_MSEC = 10 * 1000; // milliseconds
    private static int CONNECT_TIMEOUT_MSEC = 20 * 1000; // milliseconds

    // Listener interface to be notified when a query has completed or failed
    public interface StateListener {

		/**
		 * Items and facets come from the same parsed list, split by type. The items list also
		 * carries the server's total record count, which can be larger than the number of items
		 * delivered.
		 */
		public void onSuccess(GknList<GknItem> items, GknFacets facets);
		
    	/**
    	 * The exception is non-null only when download or parsing threw. It is null for the
    	 * no-network and wrong-argument cases, where only the message is set.
    	 */
    	public void onFailed(String message, @Nullable Throwable exception);
    }
    
	/**
	 * Returns false when there is no active network at all (null info), so callers never need a
	 * null check.
	 */
	public static boolean isConnected(Context context) {
	    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Returns immediately; the listener is called later on the UI thread. The URL and content type
	 * are passed in this order because doInBackground reads them by position.
	 */
	public static void queryForItems(Context context, Tracker tracker, String urlString, String contentType, StateListener listener) {
		new QueryForItemsTask(context, tracker, new GknGkzParserDC(), listener).execute(urlString, contentType);
	}

	/**
	 * Same flow as queryForItems, but with the key/value parser, which yields GknItemDetails
	 * records instead of summaries and facets.
	 */
	public static void queryForDetails(Context context, Tracker tracker, String urlString, String contentType, StateListener listener) {
		new QueryForItemsTask(context, tracker, new GknGkzParserKV(), listener).execute(urlString, contentType);
	}

	/**
	 * Downloads the given URL and parses the JSON response with the given parser.
	 */
    private static GknList<Object> downloadUrl(Tracker tracker, String urlString, String contentType, GknGkzParser responseParser) throws IOException {
		// The body is read fully into a String and the stream is closed before parsing starts, so
		// a slow parser never holds the connection's stream open.
		GknList<Object> result;

        InputStream is = null;
        String jsonData;

        try {
        	// A malformed URL throws here, a MalformedURLException (an IOException), before any
        	// analytics event is sent.
        	URL url = new URL(urlString);

        	// Send logging data to Google Analytics
        	sendQueryLogging(tracker, urlString);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(READ_TIMEOUT_MSEC);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MSEC);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoInput(true);

            // Connect and start request
            connection.connect();

            // Parse response
            int response = connection.getResponseCode();
            // Any status other than 200 is a failure. For example, a 404 yields the message "HTTP
            // request failed with response code: 404", which reaches the listener as onFailed's
            // message.
            if (response == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();

                // Convert the InputStream into a string
                Scanner s = new Scanner(is).useDelimiter("\\A");
                // The "\A" delimiter matches only at the start of input, so next() returns the
                // whole stream as one token. An empty body has no token and gives "".
                jsonData = s.hasNext() ? s.next() : "";
                s.close();
            } else {
    			throw new IOException("HTTP request failed with response code: " + response);
            }
        } finally {
            // Runs on success and on the thrown non-200 path alike. On non-200 the stream was
            // never obtained, so it stays null and nothing is closed.
            if (is != null) {
                is.close();
            }
        }

        // Decode JSON response
        try {
        	// Any parser exception, including JSONException or a ClassCastException from a
        	// non-object root, is rethrown as an IOException so the task only has to catch one
        	// type. Only the message survives.
        	result = responseParser.parse(jsonData, contentType);
        } catch(Exception e) {
			throw new IOException("HTTP response could not be processed: " + e.getMessage());
        }

		return result;
    }

    // Send the query parameter of the URL to google analytics
    private static void sendQueryLogging(Tracker tracker, String urlString) {
    	if (D) Log.i(TAG, urlString);
		// No event is sent when the URL has no usable query parameter or no tracker is given.
		String query = breakDownUrl(urlString);
		if (query != null && tracker != null && urlString != null) {
			HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory("GKZ Query").setAction("Filter").setLabel(query);
			tracker.send(eventBuilder.build());
		}
    }

    private static String breakDownUrl(String urlString) {
		if (urlString != null) {
			String[] mainParts = urlString.split("\\?");
			// A URL with no "?" or with more than one "?" yields null.
			if (mainParts.length == 2) {
				String[] paramParts = mainParts[1].split("\\&");
				for (String param : paramParts) {
					String[] kv = param.split("=");
					// A parameter whose value contains a raw "=" splits into more than two parts
					// and is ignored. For example, "query=a=b" gives three parts, so it is
					// skipped.
					if (kv.length == 2) {
						if ("query".equalsIgnoreCase(kv[0])) {
                            return kv[1].replace("+", " ").replace("%22", "'").replace("%3D", "=").replace("%28", "(").replace("%29", ")").replace("%2F", "/");
						}
					}
				}
			}
		}
		return null;
	}

    /**
     * Runs a GKZ query in the background and hands the parsed result to the listener
     */
    private static class QueryForItemsTask extends AsyncTask<String, Void, String> {

    	private Context context;
    	private Tracker tracker;
    	private GknGkzParser parser;
    	private StateListener listener;

    	/**
    	 * Written by doInBackground on the worker thread and read afterwards by onPostExecute.
    	 * AsyncTask runs these in that order, so no locking is used.
    	 */
    	private GknList<Object> data;

    	/**
    	 * Set only when downloadUrl threw, so onFailed can pass the cause along with the message.
    	 */
    	private Exception asyncTaskException;

    	public QueryForItemsTask(Context context, Tracker tracker, GknGkzParser parser, StateListener listener) {
    		this.context = context;
    		this.tracker = tracker;
    		this.parser = parser;
    		this.listener = listener;
    		this.asyncTaskException = null;
    	}

    	@Override
    	protected String doInBackground(String... urlStrings) {
    		// A null return signals success. Any non-null string is an error message that
    		// onPostExecute turns into an onFailed call.
    		String result = null;

    		// If no network
    		if (!isConnected(context)) {
				// When offline, the query fails: onPostExecute calls onFailed without an exception.
				if (D) Log.d(TAG, "No network connection");
				// Returns before any request is made, so no analytics event is sent when offline.
				result = TAG + ": No network connection";
    		} else if (urlStrings !=null && urlStrings.length == 2) {
    			try {
    				data = downloadUrl(tracker, urlStrings[0], urlStrings[1], parser);
    			} catch (IOException e) {
    				if (D) Log.e(TAG, e.getMessage());
    				asyncTaskException = e;
    				result = e.getMessage();
    			}
    		} else {
    			// Reached when execute was not given exactly two strings. The task then fails
    			// without touching the network.
    			result = TAG + ": Usage must be execute(<url>, <contentType>)";
    		}
    		return result;
    	}

    	// onPostExecute displays the results of the AsyncTask.
    	@Override
    	protected void onPostExecute(String result) {
    		// With no listener the outcome is dropped, and it is only logged when D is set.
    		if (result != null) {
    			if (listener != null) {
    				listener.onFailed(result, asyncTaskException);
    			} else {
    				if (D) Log.e(TAG, result);
    			}
    		} else {
    			// The lists are built even without a listener, but onSuccess is called only when
    			// both data and a listener exist.
    			GknList<GknItem> items = new GknList<GknItem>();
    			if (data != null) items.setNumberOfRecords(data.getNumberOfRecords());
    			GknFacets facets = new GknFacets();
    			if (data != null && listener != null) {
    				Iterator<Object> iter = data.iterator();
    				while (iter.hasNext()) {
    					Object object = iter.next();
    					if (object instanceof GknItem) {
        					items.add((GknItem) object);
    					}
    					// The checks are independent, so an object that is neither type is
    					// silently dropped.
    					if (object instanceof GknFacet) {
        					facets.add((GknFacet) object);
    					}
    				}
    				if (D) Log.d(TAG, "Received " + items.size() + " GKN items and " + facets.size() + " facets");
        			listener.onSuccess(items, facets);
    			}
    		}
    	}
    }
}
