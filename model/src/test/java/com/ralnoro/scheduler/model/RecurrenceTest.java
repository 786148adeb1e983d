/*
 * Drives getNextDates on a weekly, a monthly and a combined recurrence over one fixed window and
 * compares the dates as yyyyMMdd strings. It then checks that one invalid member makes the
 * combined recurrence throw.
 */
package com.ralnoro.scheduler.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class RecurrenceTest {

	/**
	 * Collects at most count dates. The monthly case passes 0 and expects all three dates in the
	 * window, so 0 does not cap the list.
	 */
	private static List<String> days(IRecurrenceInfo recurrence, int count) throws InvalidRecurrenceException {
		List<String> days = new ArrayList<String>();
		// From Thursday, 17 December 2026, 10:30, to the end of January 2027.
		for (Calendar date : recurrence.getNextDates(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 10, 30),
				new GregorianCalendar(2027, Calendar.JANUARY, 31), count))
			days.add(RecurrenceBaseClass.toStringByDay(date));
		return days;
	}

	@Test
	void timeEventRecurrencesGiveTheNextRunDates() throws InvalidRecurrenceException {
		WeeklyRecurrence weekly = new WeeklyRecurrence(Arrays.asList(Calendar.MONDAY, Calendar.THURSDAY), 1, null);
		MonthlyRecurrence monthly = new MonthlyRecurrence(Arrays.asList(1, MonthlyRecurrence.LAST_DAY), 1, null);
		OrRecurrence either = new OrRecurrence();
		either.add(weekly);
		either.add(monthly);

		// The start day counts even though 10:30 has passed. 17 December is a Thursday and comes
		// first, and five dates end at Thursday 31 December.
		assertEquals(Arrays.asList("20261217", "20261221", "20261224", "20261228", "20261231"), days(weekly, 5));
		// Day 1 and the last day give 31 December, 1 January and 31 January. The last of these is
		// also the window's end day.
		assertEquals(Arrays.asList("20261231", "20270101", "20270131"), days(monthly, 0));
		// The union lists dates in order. 31 December is in both lists but appears once, and seven
		// dates stop at Monday 4 January.
		assertEquals(Arrays.asList("20261217", "20261221", "20261224", "20261228", "20261231", "20270101", "20270104"),
				days(either, 7));
		assertEquals("every week on Monday, Thursday or every month on day 1, last", either.toString(java.util.Locale.ENGLISH));
	}

	@Test
	void invalidRecurrenceIsRefused() {
		OrRecurrence either = new OrRecurrence();
		either.add(new WeeklyRecurrence(new ArrayList<Integer>(), 1, null));
		// add accepts the empty weekly rule. The failure is expected only when dates are
		// requested.
		assertThrows(InvalidRecurrenceException.class, () -> either.getNextDates(new GregorianCalendar(2026, Calendar.DECEMBER, 17), null, 3));
	}
}
