package com.ralnoro.scheduler.model;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * What all recurrences share: the day-by-day search for next dates, the text, XML and unique
 * string entry points, and the interval checks of the daily, weekly and monthly kinds.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RecurrenceBaseClass")
public abstract class RecurrenceBaseClass extends AbstractRecurrence {
	private static final long serialVersionUID = 1L;

	// A search without an end date looks this many days ahead.
	public static final int MaxSearchDays = 3660;

	// Orders dates by their instant.
	public static final Comparator<Calendar> MyCalendarComparator = new Comparator<Calendar>() {
		public int compare(Calendar a, Calendar b) {
			return a.compareTo(b);
		}
	};

	public RecurrenceBaseClass() {
	}

	public abstract String toString(Locale locale);

	public abstract boolean includesDate(Calendar queryDate) throws InvalidRecurrenceException;

	public abstract IRecurrenceInfo copy();

	public abstract void toXML(StringBuffer buffer);

	public abstract void toShortUniqueString(StringBuffer buffer);

	protected abstract void copyFrom(IRecurrenceInfo source);

	/**
	 * Tests every day from the day of queryDate through the day of endQueryDate (or MaxSearchDays
	 * ahead when there is no end) and returns the included days at midnight, in queryDate's time
	 * zone, up to count of them (all for 0).
	 */
	public List<Calendar> getNextDates(Calendar queryDate, Calendar endQueryDate, int count) throws InvalidRecurrenceException {
		List<Calendar> dates = new ArrayList<Calendar>();
		Calendar day = (Calendar) queryDate.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Calendar last = endQueryDate;
		if (last == null) {
			last = (Calendar) day.clone();
			last.add(Calendar.DAY_OF_MONTH, MaxSearchDays);
		}
		while (!day.after(last) && (count <= 0 || dates.size() < count)) {
			if (includesDate(day))
				dates.add((Calendar) day.clone());
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	@Override
	public String toString() {
		return toString(Locale.getDefault());
	}

	public String toXML() {
		StringBuffer buffer = new StringBuffer();
		toXML(buffer);
		return buffer.toString();
	}

	public String toShortUniqueString() {
		StringBuffer buffer = new StringBuffer();
		toShortUniqueString(buffer);
		return buffer.toString();
	}

	public void serialize(Document doc, Element parent) {
		injectXML(doc, parent);
	}

	/**
	 * Adds the element that toXML writes under parent. Kinds with children override this to
	 * serialize them one by one.
	 */
	public void injectXML(Document doc, Element parent) {
		try {
			Document part = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(toXML())));
			parent.appendChild(doc.importNode(part.getDocumentElement(), true));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The day of a date as yyyyMMdd, which is the same for every time of that day. */
	public static String toStringByDay(Calendar date) {
		return String.format("%04d%02d%02d", date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
	}

	protected static LocalDate toLocalDate(Calendar date) {
		return LocalDate.of(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
	}

	/** The text of a bundle key for the locale, formatted with args. */
	protected static String text(Locale locale, String key, Object... args) {
		return GeneralUtilities.text(locale, key, args);
	}

	/** An interval must be 1 or more; above 1 it counts from a start date, which must be set. */
	protected static void checkInterval(int interval, Calendar start) throws InvalidRecurrenceException {
		if (interval < 1)
			throw new InvalidRecurrenceException(text(Locale.getDefault(), "RecurrenceBaseClass.InvalidInterval.fmt", interval));
		if (interval > 1 && start == null)
			throw new InvalidRecurrenceException(text(Locale.getDefault(), "RecurrenceBaseClass.MissingStartDate.txt"));
	}

	/** Writes interval and start date as attributes, the start only when set. */
	protected static void appendIntervalXML(StringBuffer buffer, int interval, Calendar start) {
		buffer.append(" interval=\"").append(interval).append('"');
		if (start != null)
			buffer.append(" start=\"").append(toLocalDate(start)).append('"');
	}

	/** Appends interval and, when set, the start day, as in "2" or "2_S20260105". */
	protected static void appendIntervalString(StringBuffer buffer, int interval, Calendar start) {
		buffer.append(interval);
		if (start != null)
			buffer.append("_S").append(toStringByDay(start));
	}

	protected static Calendar copyDate(Calendar date) {
		return date == null ? null : (Calendar) date.clone();
	}
}
