package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Given days of the month (1 to 31, or LAST_DAY for the last day of each month) of every month,
 * or of every n-th month counted from the month of a start date. A day the month does not have
 * (the 31st of April) is skipped.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MonthlyRecurrence", propOrder = { "daysDataBinding", "intervalDataBinding", "startDateDataBinding" })
public class MonthlyRecurrence extends RecurrenceBaseClass implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int LAST_DAY = -1;

	@XmlElement(name = "Day")
	protected List<Integer> daysDataBinding = new ArrayList<Integer>();
	@XmlElement(name = "Interval")
	protected int intervalDataBinding = 1;
	@XmlElement(name = "StartDate")
	protected Calendar startDateDataBinding;

	public MonthlyRecurrence() {
	}

	public MonthlyRecurrence(List<Integer> days, int interval, Calendar startDate) {
		daysDataBinding = new ArrayList<Integer>(days);
		intervalDataBinding = interval;
		startDateDataBinding = startDate;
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
		if (!daysDataBinding.contains(date.getDayOfMonth())
				&& !(daysDataBinding.contains(LAST_DAY) && date.getDayOfMonth() == date.lengthOfMonth()))
			return false;
		if (startDateDataBinding == null)
			return true;
		LocalDate start = toLocalDate(startDateDataBinding);
		long months = ChronoUnit.MONTHS.between(start.withDayOfMonth(1), date.withDayOfMonth(1));
		return !date.isBefore(start) && months % intervalDataBinding == 0;
	}

	@Override
	public String toString(Locale locale) {
		StringBuffer days = new StringBuffer();
		for (Integer day : daysDataBinding) {
			if (days.length() > 0)
				days.append(", ");
			days.append(day == LAST_DAY ? text(locale, "MonthlyRecurrence.LastDay.txt") : String.valueOf(day));
		}
		return text(locale, "MonthlyRecurrence.toString.fmt", intervalDataBinding, days.toString());
	}

	@Override
	public IRecurrenceInfo copy() {
		MonthlyRecurrence recurrence = new MonthlyRecurrence();
		recurrence.copyFrom(this);
		return recurrence;
	}

	@Override
	protected void copyFrom(IRecurrenceInfo source) {
		if (source instanceof MonthlyRecurrence) {
			MonthlyRecurrence recurrence = (MonthlyRecurrence) source;
			daysDataBinding = new ArrayList<Integer>(recurrence.daysDataBinding);
			intervalDataBinding = recurrence.intervalDataBinding;
			startDateDataBinding = copyDate(recurrence.startDateDataBinding);
		}
	}

	@Override
	public void toXML(StringBuffer buffer) {
		buffer.append("<MonthlyRecurrence days=\"");
		for (int i = 0; i < daysDataBinding.size(); i++)
			buffer.append(i > 0 ? " " : "").append(daysDataBinding.get(i));
		buffer.append('"');
		appendIntervalXML(buffer, intervalDataBinding, startDateDataBinding);
		buffer.append("/>");
	}

	@Override
	public void toShortUniqueString(StringBuffer buffer) {
		buffer.append("M");
		appendIntervalString(buffer, intervalDataBinding, startDateDataBinding);
		for (Integer day : daysDataBinding)
			buffer.append('_').append(day == LAST_DAY ? "L" : String.valueOf(day));
	}
}
