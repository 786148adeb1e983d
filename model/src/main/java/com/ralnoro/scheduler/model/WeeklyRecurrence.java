/*
 * Decides whether a date falls on one of the chosen weekdays in a week that the interval keeps,
 * and writes the rule as localized text, as XML and as a short key. The days, interval and start
 * date are fields inherited from DaysRecurrence, as are the helpers for interval checking, date
 * conversion, text lookup and the shared XML and key writers. Here the class supplies only its own
 * tag, the "W" prefix and the weekday names.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Given days of the week (Calendar.SUNDAY to Calendar.SATURDAY) of every week, or of every n-th
 * week (weeks begin on Sunday) counted from the week of a start date.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WeeklyRecurrence", propOrder = { "daysDataBinding", "intervalDataBinding", "startDateDataBinding" })
public class WeeklyRecurrence extends DaysRecurrence implements Serializable {
	private static final long serialVersionUID = 1L;

	public WeeklyRecurrence() {
	}

	public WeeklyRecurrence(List<Integer> days, int interval, Calendar startDate) {
		super(days, interval, startDate);
	}

	@Override
	public boolean includesDate(Calendar queryDate) throws InvalidRecurrenceException {
		// Validation runs before any matching, so a broken rule throws on every query instead of
		// quietly matching nothing.
		checkInterval(intervalDataBinding, startDateDataBinding);
		if (daysDataBinding == null || daysDataBinding.isEmpty())
			throw new InvalidRecurrenceException(text(Locale.getDefault(), "WeeklyRecurrence.NoDays.txt"));
		// Each day must be in Calendar's range of 1 (SUNDAY) to 7 (SATURDAY). A stored 0 or 8
		// throws, and the message names that day.
		for (Integer day : daysDataBinding)
			if (day < Calendar.SUNDAY || day > Calendar.SATURDAY)
				throw new InvalidRecurrenceException(text(Locale.getDefault(), "WeeklyRecurrence.InvalidDay.fmt", day));
		// Calendar.DAY_OF_WEEK uses the same 1 to 7 numbering, so the list is searched with it
		// directly.
		if (!daysDataBinding.contains(queryDate.get(Calendar.DAY_OF_WEEK)))
			return false;
		// With no start date, every matching weekday counts, whatever the interval.
		if (startDateDataBinding == null)
			return true;
		// Both days are moved back to the Sunday of their week before the weeks are counted.
		long weeks = ChronoUnit.DAYS.between(
				toLocalDate(startDateDataBinding).minusDays(startDateDataBinding.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY),
				toLocalDate(queryDate).minusDays(queryDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY)) / 7;
		// Dates before the start date are refused even within the start week. For example, take a
		// start of Wednesday 2026-12-16 and an interval of 2. A query for Monday 2026-12-28
		// compares Sundays 12-13 and 12-27, which are 14 days apart, so weeks is 2 and 2 % 2 is 0:
		// it matches. Monday 12-21 gives weeks = 1 and does not match.
		return !toLocalDate(queryDate).isBefore(toLocalDate(startDateDataBinding)) && weeks % intervalDataBinding == 0;
	}

	@Override
	public String toString(Locale locale) {
		// getWeekdays is indexed by the Calendar day constants, so a stored day picks its name
		// directly.
		String[] names = DateFormatSymbols.getInstance(locale).getWeekdays();
		return text(locale, "WeeklyRecurrence.toString.fmt", intervalDataBinding, daysText(day -> names[day]));
	}

	@Override
	public IRecurrenceInfo copy() {
		// The copy starts empty and is then filled from this one by the inherited copyFrom.
		WeeklyRecurrence recurrence = new WeeklyRecurrence();
		recurrence.copyFrom(this);
		return recurrence;
	}

	@Override
	public void toXML(StringBuffer buffer) {
		toXML(buffer, "WeeklyRecurrence");
	}

	@Override
	public void toShortUniqueString(StringBuffer buffer) {
		// The binding test expects "W1_2" for every week on Monday, because Calendar.MONDAY is 2.
		toShortUniqueString(buffer, "W", String::valueOf);
	}
}
