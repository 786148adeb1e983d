package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.IntFunction;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * What the weekly and monthly recurrences share: given days of every n-th period counted from a
 * start date, kept, copied and written alike. Its fields are bound as each subclass's own.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class DaysRecurrence extends RecurrenceBaseClass implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Day")
	protected List<Integer> daysDataBinding = new ArrayList<Integer>();
	@XmlElement(name = "Interval")
	protected int intervalDataBinding = 1;
	@XmlElement(name = "StartDate")
	protected Calendar startDateDataBinding;

	protected DaysRecurrence() {
	}

	protected DaysRecurrence(List<Integer> days, int interval, Calendar startDate) {
		daysDataBinding = new ArrayList<Integer>(days);
		intervalDataBinding = interval;
		startDateDataBinding = startDate;
	}

	/** The days in their order, each as the function names it, joined by ", ". */
	protected String daysText(IntFunction<String> name) {
		StringBuffer days = new StringBuffer();
		for (Integer day : daysDataBinding) {
			if (days.length() > 0)
				days.append(", ");
			days.append(name.apply(day));
		}
		return days.toString();
	}

	/** Copies a recurrence of this one's own kind; any other source is ignored. */
	@Override
	protected void copyFrom(IRecurrenceInfo source) {
		if (getClass().isInstance(source)) {
			DaysRecurrence recurrence = (DaysRecurrence) source;
			daysDataBinding = new ArrayList<Integer>(recurrence.daysDataBinding);
			intervalDataBinding = recurrence.intervalDataBinding;
			startDateDataBinding = copyDate(recurrence.startDateDataBinding);
		}
	}

	/** Writes the element of the tag, with the days, the interval and the start date. */
	protected void toXML(StringBuffer buffer, String tag) {
		buffer.append('<').append(tag).append(" days=\"");
		for (int i = 0; i < daysDataBinding.size(); i++)
			buffer.append(i > 0 ? " " : "").append(daysDataBinding.get(i));
		buffer.append('"');
		appendIntervalXML(buffer, intervalDataBinding, startDateDataBinding);
		buffer.append("/>");
	}

	/** Writes the prefix, the interval and start date, then each day as the function codes it. */
	protected void toShortUniqueString(StringBuffer buffer, String prefix, IntFunction<String> code) {
		buffer.append(prefix);
		appendIntervalString(buffer, intervalDataBinding, startDateDataBinding);
		for (Integer day : daysDataBinding)
			buffer.append('_').append(code.apply(day));
	}
}
