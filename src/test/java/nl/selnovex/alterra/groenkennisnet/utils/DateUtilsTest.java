/*
 * Checks DateUtils.prettyDate. Today, yesterday and the day before give fixed words, and older
 * dates become dd-MM-yyyy. Null and empty input give an empty string, and text that cannot be read
 * comes back unchanged.
 */
package nl.selnovex.alterra.groenkennisnet.utils;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

public class DateUtilsTest {

	@Test
	public void recentDaysGetTheirWordAndOtherDatesShowPlainly() {
		LocalDate today = LocalDate.now();
		assertEquals(DateUtils.DAY_TODAY, DateUtils.prettyDate(today.toString()));
		// A time after the date is accepted and does not change which day word is picked.
		assertEquals(DateUtils.DAY_YESTERDAY, DateUtils.prettyDate(today.minusDays(1) + " 23:59:00"));
		assertEquals(DateUtils.DAY_BEFORE_YESTERDAY, DateUtils.prettyDate(today.minusDays(2).toString()));
		LocalDate older = today.minusDays(3);
		// The expected text is built from the same date, so the check holds on whatever day it
		// runs.
		assertEquals(String.format("%02d-%02d-%d", older.getDayOfMonth(), older.getMonthValue(), older.getYear()), DateUtils.prettyDate(older.toString()));
		assertEquals("19-09-2013", DateUtils.prettyDate("2013-09-19 10:00:00"));
	}

	@Test
	public void emptyOrUnreadableDatesStayAsTheyAre() {
		assertEquals("", DateUtils.prettyDate(null));
		assertEquals("", DateUtils.prettyDate(""));
		assertEquals("2013", DateUtils.prettyDate("2013"));
		assertEquals("19-09-13", DateUtils.prettyDate("19-09-13"));
		// 30 February is not a real date, so the text is returned as given.
		assertEquals("2013-02-30", DateUtils.prettyDate("2013-02-30"));
	}
}
