/*
 * Decides whether a date falls on one of the chosen days of the month, in a month that is a whole
 * number of intervals after the start month. Each includesDate call first checks the interval,
 * start date and day list, then matches the day, then the month step.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Given days of the month (1 to 31, or LAST_DAY for the last day of each month) of every month,
 * or of every n-th month counted from the month of a start date. A day the month does not have
 * (the 31st of April) is skipped.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MonthlyRecurrence", propOrder = { "daysDataBinding", "intervalDataBinding", "startDateDataBinding" })
public class MonthlyRecurrence extends DaysRecurrence implements Serializable {
	private static final long serialVersionUID = 1L;

	// Stored in the day list like a real day; it matches whichever day ends the query's month.
	public static final int LAST_DAY = -1;

	public MonthlyRecurrence() {
	}

	public MonthlyRecurrence(List<Integer> days, int interval, Calendar startDate) {
		super(days, interval, startDate);
	}

	@Override
	public boolean includesDate(Calendar queryDate) throws InvalidRecurrenceException {
		checkInterval(intervalDataBinding, startDateDataBinding);
		if (daysDataBinding == null || daysDataBinding.isEmpty())
			throw new InvalidRecurrenceException(text(Locale.getDefault(), "MonthlyRecurrence.NoDays.txt"));
		for (Integer day : daysDataBinding)
			if (day != LAST_DAY && (day < 1 || day > 31))
				throw new InvalidRecurrenceException(text(Locale.getDefault(), "MonthlyRecurrence.InvalidDay.fmt", day));
		LocalDate date = toLocalDate(queryDate);
		// Example: with days [31, LAST_DAY] and 30 April, 30 is not in the list, but LAST_DAY is
		// and April has 30 days, so the date passes.
		if (!daysDataBinding.contains(date.getDayOfMonth())
				&& !(daysDataBinding.contains(LAST_DAY) && date.getDayOfMonth() == date.lengthOfMonth()))
			return false;
		if (startDateDataBinding == null)
			return true;
		LocalDate start = toLocalDate(startDateDataBinding);
		// Both ends move to the 1st so the day of month cannot shorten the count: start 20 Jan,
		// interval 2 and date 15 Mar give 2 months, and 2 % 2 == 0, so true; without the move it
		// would count 1.
		long months = ChronoUnit.MONTHS.between(start.withDayOfMonth(1), date.withDayOfMonth(1));
		return !date.isBefore(start) && months % intervalDataBinding == 0;
	}

	@Override
	public String toString(Locale locale) {
		return text(locale, "MonthlyRecurrence.toString.fmt", intervalDataBinding, daysText(day -> day == LAST_DAY ? text(locale, "MonthlyRecurrence.LastDay.txt") : String.valueOf(day)));
	}

	@Override
	public IRecurrenceInfo copy() {
		MonthlyRecurrence recurrence = new MonthlyRecurrence();
		recurrence.copyFrom(this);
		return recurrence;
	}

	@Override
	public void toXML(StringBuffer buffer) {
		toXML(buffer, "MonthlyRecurrence");
	}

	@Override
	public void toShortUniqueString(StringBuffer buffer) {
		toShortUniqueString(buffer, "M", day -> day == LAST_DAY ? "L" : String.valueOf(day));
	}
}
