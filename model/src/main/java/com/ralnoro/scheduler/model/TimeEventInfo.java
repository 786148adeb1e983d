package com.ralnoro.scheduler.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A time event: on the days of a recurrence, at the given hours and minutes (each "*", one value,
 * a list "a,b,c" or a range "a-b"), in a time zone, for a duration in minutes during which the
 * event stays met.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeEventInfo", propOrder = { "recurrenceDataBinding", "hoursDataBinding", "minutesDataBinding", "durationDataBinding", "timezoneIdDataBinding" })
public class TimeEventInfo extends DisplayInfo implements AbstractEventInterface, Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Recurrence")
	protected AbstractRecurrence recurrenceDataBinding;
	@XmlElement(name = "Hours")
	protected String hoursDataBinding;
	@XmlElement(name = "Minutes")
	protected String minutesDataBinding;
	@XmlElement(name = "Duration")
	protected int durationDataBinding;
	@XmlElement(name = "TimezoneId")
	protected String timezoneIdDataBinding;

	public TimeEventInfo() {
	}

	public IRecurrenceInfo getRecurrence() {
		return recurrenceDataBinding;
	}

	public void setRecurrence(IRecurrenceInfo recurrence) {
		recurrenceDataBinding = (AbstractRecurrence) recurrence;
	}

	public String getHours() {
		return hoursDataBinding;
	}

	public void setHours(String hours) {
		hoursDataBinding = hours;
	}

	public String getMinutes() {
		return minutesDataBinding;
	}

	public void setMinutes(String minutes) {
		minutesDataBinding = minutes;
	}

	public int getDuration() {
		return durationDataBinding;
	}

	public void setDuration(int duration) {
		durationDataBinding = duration;
	}

	public String getTimezoneId() {
		return timezoneIdDataBinding;
	}

	public void setTimezoneId(String timezoneId) {
		timezoneIdDataBinding = timezoneId;
	}
}
