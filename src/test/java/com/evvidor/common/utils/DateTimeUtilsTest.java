/*
 * Covers the date helper's conversions between Date objects and three kinds of string: the
 * day/month/year view format, a year-month-day database format, and patterns passed in by the
 * caller. Null and unparseable input is checked for each conversion, because the helpers differ:
 * some return null, one returns an empty string and one throws. One test formats from several
 * threads at once to catch shared formatter state. The bean test checks that a field named in
 * upper case is rewritten through its property.
 */
package com.evvidor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evvidor.common.Threads;
import com.evvidor.common.exception.DateTimeFormatException;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DateTimeUtilsTest {

	/**
	 * Builds test dates from day/month/year time strings in the helper's own date-time format, so
	 * expected values do not rely on a separate formatter.
	 */
	private static Date at(String dateTime) {
		return DateTimeUtils.parseDate(dateTime, DateTimeUtils.DATETIME_FORMAT);
	}

	/** A bean whose date field holds a DB date string. */
	public static class Visit {
		private String visited;

		public String getVisited() {
			return visited;
		}

		public void setVisited(String visited) {
			this.visited = visited;
		}
	}

	@Test
	public void parseAndFormat() {
		Date date = at("25/12/2020 10:30:15");
		assertEquals("25/12/2020", DateTimeUtils.formatDate(date));
		assertEquals("25/12/2020 10:30:15", DateTimeUtils.formatDateTime(date));
		assertEquals("2020-12-25", DateTimeUtils.formatDate(date, "yyyy-MM-dd"));
		assertEquals("", DateTimeUtils.formatDate(null));
		// Unparseable text gives null, not an exception.
		assertNull(DateTimeUtils.parseDate("not a date", DateTimeUtils.DATE_FORMAT));
		// convertDate takes the pattern and locale explicitly; with both trailing arguments null
		// it still parses, and a failure gives null.
		assertEquals(date, DateTimeUtils.convertDate("2020-12-25 10:30:15", "yyyy-MM-dd HH:mm:ss", Locale.US, null, null));
		assertNull(DateTimeUtils.convertDate("not a date", "yyyy-MM-dd HH:mm:ss", Locale.US, null, null));
	}

	@Test
	public void formattingFromSeveralThreadsAtOnce() throws Exception {
		final Date[] dates = new Date[Threads.COUNT];
		final String[] dateTimes = new String[Threads.COUNT];
		for (int t = 0; t < Threads.COUNT; t++) {
			// For index t the string has day 10+t, month 1+t, year 2010+t, and t as the last digit
			// of the hour, minute and second, so each thread works on a distinct value.
			dateTimes[t] = (10 + t) + "/0" + (1 + t) + "/20" + (10 + t) + " 1" + t + ":0" + t + ":3" + t;
			dates[t] = at(dateTimes[t]);
		}
		Threads.assertHoldsOnEachThread(2000, new Threads.Check() {
			public boolean holds(int t) {
				// The first ten characters are the date part, which both date-only conversions
				// must produce.
				String day = dateTimes[t].substring(0, 10);
				return dateTimes[t].equals(DateTimeUtils.formatDateTime(dates[t])) && day.equals(DateTimeUtils.formatDate(dates[t]))
						&& day.equals(DateTimeUtils.convertDateToRequestString(dates[t]));
			}
		});
	}

	@Test
	public void isBetweenExcludesTheBounds() {
		Date start = at("01/12/2020 00:00:00");
		Date end = at("31/12/2020 00:00:00");
		assertTrue(DateTimeUtils.isBetween(at("25/12/2020 10:30:15"), start, end));
		// A date equal to a bound is outside the range, and a null date is not inside it.
		assertFalse(DateTimeUtils.isBetween(start, start, end));
		assertFalse(DateTimeUtils.isBetween(at("01/01/2021 00:00:00"), start, end));
		assertFalse(DateTimeUtils.isBetween(null, start, end));
	}

	@Test
	public void roundDownAndUpToTheDay() {
		assertEquals(at("25/12/2020 00:00:00"), DateTimeUtils.roundDown(at("25/12/2020 10:30:15")));
		// Rounding keeps the day and sets the time to the start or to the last second of that day,
		// whatever the original time.
		assertEquals(at("25/12/2020 23:59:59"), DateTimeUtils.roundUp(at("25/12/2020 10:30:15")));
		assertNull(DateTimeUtils.roundUp(null));
		assertEquals(at("25/12/2020 00:00:00"), DateTimeUtils.roundDown(at("25/12/2020 15:45:00")));
		assertEquals(at("25/12/2020 23:59:59"), DateTimeUtils.roundUp(at("25/12/2020 15:45:00")));
	}

	@Test
	public void convertDateStringTurnsABuddhistYearIntoAnIsoDate() {
		// The input year is 543 higher than the ISO year in the result.
		assertEquals("2020-12-25", DateTimeUtils.convertDateString("25/12/2563"));
	}

	@Test
	public void viewDateStrings() throws Exception {
		assertEquals(at("25/12/2020 00:00:00"), DateTimeUtils.convertRequestStringToDate("25/12/2020"));
		assertNull(DateTimeUtils.convertRequestStringToDate(null));
		assertEquals("25/12/2020", DateTimeUtils.convertDateToRequestString(at("25/12/2020 10:30:15")));
		assertNull(DateTimeUtils.convertDateToRequestString(null));
		// The source pattern is passed in, and the result comes out in the view format.
		assertEquals("25/12/2020", DateTimeUtils.convertDateStringToDateStringFormat("2020/12/25", "yyyy/MM/dd"));
		try {
			// Only the view format is accepted here; another format throws, with a message that
			// quotes the input.
			DateTimeUtils.convertRequestStringToDate("2020-12-25");
			fail("a date in another format must be refused");
		} catch (DateTimeFormatException e) {
			assertEquals("Date '2020-12-25' can't parse to date object.", e.getMessage());
		}
	}

	@Test
	public void dbDateStrings() throws Exception {
		Date date = at("25/12/2020 10:30:15");
		assertEquals("2020-12-25 10:30:15", DateTimeUtils.convertDateToDBStr(date));
		assertNull(DateTimeUtils.convertDateToDBStr(null));
		assertEquals(date, DateTimeUtils.convertDBStrToDate("2020-12-25 10:30:15"));
		// A date-only DB string parses to midnight, while a view-format string is not accepted and
		// gives null.
		assertEquals(at("25/12/2020 00:00:00"), DateTimeUtils.convertDBStrToDate("2020-12-25"));
		assertNull(DateTimeUtils.convertDBStrToDate("25/12/2020"));
		// parseFormatTime cuts the hours and minutes out of a DB date-time string, and empty input
		// gives empty output.
		assertEquals("10:30", DateTimeUtils.parseFormatTime("2020-12-25 10:30:15"));
		assertEquals("", DateTimeUtils.parseFormatTime(""));
		assertEquals("25/12/2020", DateTimeUtils.convertDateFormatToRequestString("2020-12-25 10:30:15"));
		assertNull(DateTimeUtils.convertDateFormatToRequestString(""));
		assertNull(DateTimeUtils.convertDateFormatToRequestString("25/12/2020"));

		Visit visit = new Visit();
		visit.setVisited("2020-12-25 10:30:15");
		// The field list names VISITED in upper case, yet the bean's visited property is rewritten
		// in place from DB to view format.
		DateTimeUtils.convertDBDateStringToRequestString(visit, Arrays.asList("VISITED"));
		assertEquals("25/12/2020", visit.getVisited());
	}
}
