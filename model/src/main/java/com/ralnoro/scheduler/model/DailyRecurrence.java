/*
 * Decides whether a date falls on the recurrence by counting whole calendar days from the start
 * date, and writes that recurrence to XML, to a short unique string and to localized text.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Every day, or every n-th day counted from a start date. No day before the start date is
 * included.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DailyRecurrence", propOrder = { "intervalDataBinding", "startDateDataBinding" })
public class DailyRecurrence extends RecurrenceBaseClass implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Interval")
	protected int intervalDataBinding = 1;
	@XmlElement(name = "StartDate")
	protected Calendar startDateDataBinding;

	public DailyRecurrence() {
	}

	public DailyRecurrence(int interval, Calendar startDate) {
		intervalDataBinding = interval;
		startDateDataBinding = startDate;
	}

	@Override
	public boolean includesDate(Calendar queryDate) throws InvalidRecurrenceException {
		// The interval is checked first, even when no start date is set.
		checkInterval(intervalDataBinding, startDateDataBinding);
		// With no start date every day is included, whatever the interval.
		if (startDateDataBinding == null)
			return true;
		// Counts calendar days between the local dates, so times of day do not change the result.
		long days = ChronoUnit.DAYS.between(toLocalDate(startDateDataBinding), toLocalDate(queryDate));
		// The days >= 0 test is needed because -3 % 3 is 0 in Java; with interval 3, day 6 after
		// the start is included, day 7 is not, and day 3 before the start is not.
		return days >= 0 && days % intervalDataBinding == 0;
	}

	@Override
	public String toString(Locale locale) {
		// Only the interval is shown; the start date does not appear in this text.
		return text(locale, "DailyRecurrence.toString.fmt", intervalDataBinding);
	}

	@Override
	public IRecurrenceInfo copy() {
		DailyRecurrence recurrence = new DailyRecurrence();
		recurrence.copyFrom(this);
		return recurrence;
	}

	@Override
	protected void copyFrom(IRecurrenceInfo source) {
		if (source instanceof DailyRecurrence) {
			DailyRecurrence recurrence = (DailyRecurrence) source;
			intervalDataBinding = recurrence.intervalDataBinding;
			startDateDataBinding = copyDate(recurrence.startDateDataBinding);
		}
	}

	@Override
	public void toXML(StringBuffer buffer) {
		buffer.append("<DailyRecurrence");
		// The interval and start date go in as attributes of a self-closing element.
		appendIntervalXML(buffer, intervalDataBinding, startDateDataBinding);
		buffer.append("/>");
	}

	@Override
	public void toShortUniqueString(StringBuffer buffer) {
		// The D prefix marks a daily recurrence before the interval part.
		buffer.append("D");
		appendIntervalString(buffer, intervalDataBinding, startDateDataBinding);
	}
}
