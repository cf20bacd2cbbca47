/*
 * Base class for the two response parsers. It holds the content type set by the latest parse call
 * and shared helpers for cleaning strings, splitting list-like values and deciding whether a date
 * lies in the future. Subclasses implement parse and may throw IOException or JSONException.
 */
package nl.selnovex.alterra.groenkennisnet.server;

import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import nl.selnovex.alterra.groenkennisnet.domain.GknList;
import nl.selnovex.alterra.groenkennisnet.utils.StringUtils;

import org.json.JSONException;

public abstract class GknGkzParser {

	private static boolean D = false; // Force debug output.

	private static String TAG = GknGkzParser.class.getName();

	private Locale nlLocale = new Locale("nl_NL");

	protected String contentType = null;
	
	protected String stringByCleaningUp(String string) {
		// Trims before encoding, so surrounding whitespace never reaches StringUtils.htmlEncode.
		// Null passes through as null.
		return (string != null) ? StringUtils.htmlEncode(string.trim()) : null;
	}

	protected List<String> listByCleaningUp(String string) {
		// A value wrapped in square brackets becomes its comma-separated parts, and anything else
		// becomes a one-element list. For example, "[a,b]" gives ["a","b"] and "[a, b]" gives
		// ["a"," b"], because parts are not trimmed. The result comes from Arrays.asList, so it
		// has a fixed size.
		return (string != null) ? ((string.startsWith("[") && string.endsWith("]")) ? Arrays.asList(string.replace("[", "").replace("]", "").split(",")) : Arrays.asList(new String[] {string})) : null;
	}
	
	protected List ensureList(Object object) {
		// A non-List value is wrapped as a one-element list, so callers can loop over single and
		// repeated values alike.
		return (object instanceof List) ? (List) object : Arrays.asList(object);
	}

	public abstract GknList parse(String jsonData, String contentType) throws IOException, JSONException;

	protected boolean isFutureDate(String date) {
		// Starts as true, so null, unparseable or unexpected date strings all count as future. The
		// DC parser therefore skips them.
		boolean isFuture = true;
		if (date != null) {
			Calendar nlCalendar = Calendar.getInstance(nlLocale);
			// Strings of up to four characters are treated as a year. For example, "2999" is
			// future if it exceeds the current calendar year, while "abc" fails Integer.valueOf
			// and stays true.
			if (date.length() <= 4) {
				try {
					isFuture = Integer.valueOf(date).intValue() > nlCalendar.get(Calendar.YEAR);
				} catch(Exception e) {
					if(D) Log.e(TAG, "isFutureDate received unexpected date string: " + date + ", exception: " + e.getMessage());
				}
			} else {
				// Convert to date
				SimpleDateFormat sdf = (date.length() == 10) ? new SimpleDateFormat("yyyy'-'MM'-'dd", nlLocale) : new SimpleDateFormat("yyyy'-'MM'-'dd' 'HH':'mm':'ss", nlLocale);
				// Lenient parsing rolls out-of-range fields over, for example month 13 becomes
				// January of the next year, instead of throwing.
				sdf.setLenient(true);
				try {
					Calendar convertedCalendar = Calendar.getInstance(nlLocale);
					convertedCalendar.setTime(sdf.parse(date));
					isFuture = nlCalendar.before(convertedCalendar);
				} catch (ParseException e) {
					if(D) Log.e(TAG, "isFutureDate received unexpected date string: " + date + ", exception: " + e.getMessage());
				}
			}
		}
		return isFuture;
	}
}
