/*
 * Matches every date whose month and day of month equal the stored pair, after checking that the
 * pair is a possible date in some year. It also writes the rule as localized text, as XML
 * attributes and as a short key. The month and day are its only state: copyFrom copies them and
 * JAXB binds them as Month and Day.
 */
package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.time.Month;
import java.util.Calendar;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One day of every year: a month (1 to 12) and a day of that month. February 29 is included in
 * leap years only.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "YearlyRecurrence", propOrder = { "monthDataBinding", "dayDataBinding" })
public class YearlyRecurrence extends RecurrenceBaseClass implements Serializable {
	private static final long serialVersionUID = 1L;

	// The month is 1-based, with 1 for January, unlike Calendar.MONTH. The no-argument constructor
	// leaves 0, which fails validation.
	@XmlElement(name = "Month")
	protected int monthDataBinding;
	@XmlElement(name = "Day")
	protected int dayDataBinding;

	public YearlyRecurrence() {
	}

	@Override
	public boolean includesDate(Calendar queryDate) throws InvalidRecurrenceException {
		// Month.maxLength gives the leap-year length, so February 29 passes validation. For
		// example, 2/30 and 4/31 throw, while 2/29 passes and then matches only dates that are
		// February 29.
		if (monthDataBinding < 1 || monthDataBinding > 12 || dayDataBinding < 1
				|| dayDataBinding > Month.of(monthDataBinding).maxLength())
			throw new InvalidRecurrenceException(text(Locale.getDefault(), "YearlyRecurrence.InvalidDate.fmt", monthDataBinding, dayDataBinding));
		// Calendar.MONTH counts from 0, hence the + 1. The year is never compared.
		return queryDate.get(Calendar.MONTH) + 1 == monthDataBinding && queryDate.get(Calendar.DAY_OF_MONTH) == dayDataBinding;
	}

	@Override
	public String toString(Locale locale) {
		// getMonths is indexed from 0 for January, so the 1-based month is shifted down. A month
		// outside 1 to 12 is shown as its number instead of throwing.
		String month = monthDataBinding >= 1 && monthDataBinding <= 12
				? DateFormatSymbols.getInstance(locale).getMonths()[monthDataBinding - 1] : String.valueOf(monthDataBinding);
		return text(locale, "YearlyRecurrence.toString.fmt", month, dayDataBinding);
	}

	@Override
	public IRecurrenceInfo copy() {
		YearlyRecurrence recurrence = new YearlyRecurrence();
		recurrence.copyFrom(this);
		return recurrence;
	}

	@Override
	protected void copyFrom(IRecurrenceInfo source) {
		// Only another YearlyRecurrence is copied; any other source leaves this one unchanged.
		if (source instanceof YearlyRecurrence) {
			monthDataBinding = ((YearlyRecurrence) source).monthDataBinding;
			dayDataBinding = ((YearlyRecurrence) source).dayDataBinding;
		}
	}

	@Override
	public void toXML(StringBuffer buffer) {
		buffer.append("<YearlyRecurrence month=\"").append(monthDataBinding).append("\" day=\"").append(dayDataBinding).append("\"/>");
	}

	@Override
	public void toShortUniqueString(StringBuffer buffer) {
		// The key is Y, the month, an underscore and the day, so March 5 gives Y3_5.
		buffer.append("Y").append(monthDataBinding).append('_').append(dayDataBinding);
	}
}
