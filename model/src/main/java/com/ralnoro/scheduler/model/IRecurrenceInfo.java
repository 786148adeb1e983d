package com.ralnoro.scheduler.model;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A rule that says on which days something runs: it tests a day, lists the next days, and writes
 * itself as text, XML and a short unique string (used as a calendar name).
 */
public interface IRecurrenceInfo {

	/** Whether the day of the given date belongs to the recurrence. */
	public boolean includesDate(Calendar queryDate) throws InvalidRecurrenceException;

	/**
	 * The days of the recurrence from the day of queryDate through the day of endQueryDate, each
	 * at midnight; at most count of them, all when count is 0.
	 */
	public List<Calendar> getNextDates(Calendar queryDate, Calendar endQueryDate, int count) throws InvalidRecurrenceException;

	public String toString(Locale locale);

	public String toXML();

	public void toXML(StringBuffer buffer);

	public String toShortUniqueString();

	public void toShortUniqueString(StringBuffer buffer);

	public IRecurrenceInfo copy();

	/** Adds this recurrence as XML elements under parent. */
	public void serialize(Document doc, Element parent);
}
