/*
 * Keeps a list of dates as a recurrence. A date is included when toStringByDay gives it the same
 * string as a listed date. The list is written out in its own order as localized text, as XML and
 * as a short unique string. copy builds an empty DateList and fills it through copyFrom, which
 * replaces the list with a copyDate copy of each date.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A list of single days; the time of each date is ignored.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateList", propOrder = { "datesDataBinding" })
public class DateList extends RecurrenceBaseClass implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Date")
	protected List<Calendar> datesDataBinding = new ArrayList<Calendar>();

	@Override
	public boolean includesDate(Calendar queryDate) {
		// The query's day string is computed once, before the loop. An empty list includes no
		// date, and duplicate dates change nothing here.
		String day = toStringByDay(queryDate);
		for (Calendar date : datesDataBinding)
			if (toStringByDay(date).equals(day))
				return true;
		return false;
	}

	@Override
	public String toString(Locale locale) {
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		StringBuffer dates = new StringBuffer();
		for (Calendar date : datesDataBinding) {
			// The separator goes only between entries, so two dates give "d1, d2".
			if (dates.length() > 0)
				dates.append(", ");
			// The one format object takes each date's own time zone before formatting it, so every
			// date is shown in its own zone.
			format.setTimeZone(date.getTimeZone());
			dates.append(format.format(date.getTime()));
		}
		return text(locale, "DateList.toString.fmt", dates.toString());
	}

	@Override
	public IRecurrenceInfo copy() {
		DateList recurrence = new DateList();
		recurrence.copyFrom(this);
		return recurrence;
	}

	@Override
	protected void copyFrom(IRecurrenceInfo source) {
		// A source of another kind leaves this list unchanged.
		if (source instanceof DateList) {
			// Clearing first keeps the copied dates from being appended to the old ones.
			datesDataBinding.clear();
			for (Calendar date : ((DateList) source).datesDataBinding)
				datesDataBinding.add(copyDate(date));
		}
	}

	@Override
	public void toXML(StringBuffer buffer) {
		buffer.append("<DateList>");
		for (Calendar date : datesDataBinding)
			buffer.append("<Date>").append(toLocalDate(date)).append("</Date>");
		buffer.append("</DateList>");
	}

	@Override
	public void toShortUniqueString(StringBuffer buffer) {
		// For example, two dates give "DL_" followed by the two day strings joined by '_', and an
		// empty list gives just "DL".
		buffer.append("DL");
		for (Calendar date : datesDataBinding)
			buffer.append('_').append(toStringByDay(date));
	}
}
