package nl.selnovex.alterra.groenkennisnet.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	// The launcher activity sets these from the string resources
	public static String DAY_TODAY = "today";
	public static String DAY_YESTERDAY = "yesterday";
	public static String DAY_BEFORE_YESTERDAY = "day before yesterday";

	/**
	 * A date of the last three days as its day word, an older or later one as dd-MM-yyyy. Text
	 * that does not start with yyyy-MM-dd comes back as it is; null or empty gives "".
	 */
	public static String prettyDate(String date) {
		if (date == null || date.length() == 0) {
			return "";
		}
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
			return date;
		}

		SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		parser.setLenient(false);
		Date day;
		try {
			day = parser.parse(date.substring(0, 10));
		} catch (ParseException e) {
			return date;
		}

		Calendar itemDay = Calendar.getInstance();
		itemDay.setTime(day);
		Calendar pastDay = Calendar.getInstance();
		String[] words = { DAY_TODAY, DAY_YESTERDAY, DAY_BEFORE_YESTERDAY };
		for (String word : words) {
			if (pastDay.get(Calendar.YEAR) == itemDay.get(Calendar.YEAR)
					&& pastDay.get(Calendar.DAY_OF_YEAR) == itemDay.get(Calendar.DAY_OF_YEAR)) {
				return word;
			}
			pastDay.add(Calendar.DATE, -1);
		}
		return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day);
	}
}
