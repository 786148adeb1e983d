/*
 * Decides whether a time-of-day condition holds at a given moment. canExecute asks findOccurrence
 * for the next occurrence after now and the last one at or before it. The last one opens a window
 * that ends after mDuration minutes or at the next occurrence, and the condition holds inside it
 * unless usedTriggers shows that occurrence was already used. serialize and processTimeCondition
 * write and read the same XML, with the recurrence stored as a Base64 Java-serialized child
 * element.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds at the given hours and minutes (lists such as "8,12", ranges such as "8-11" or "*") of the
 * days the recurrence includes (every day without one), in the given time zone. Each occurrence
 * holds for duration minutes, or until the next occurrence if the duration is 0; as a trigger it
 * fires once per occurrence (the occurrence time is kept as the used time).
 */
public class TimeDependency extends RunCondition {

	private static final String XML_TimeDependency_Tag = "TimeDependency";
	private static final String XML_Hours_Tag = "Hours";
	private static final String XML_Minutes_Tag = "Minutes";
	private static final String XML_Duration_Tag = "Duration";
	private static final String XML_TimeZone_Tag = "TimeZone";
	private static final String XML_Recurrence_Tag = "Recurrence";
	/**
	 * Limits the forward search to a year of days; if no included day in that span has an
	 * occurrence, there is no next one and canExecute can return NEVER.
	 */
	private static final int MaxSearchDays = 366;

	private String mHours;
	private String mMinutes;
	private int mDuration;
	private String mTimeZoneID;
	private IRecurrenceInfo mRecurrence;

	public TimeDependency(String hours, String minutes, int duration, String timeZoneID, ClientLogger logger) {
		super(logger);
		mHours = hours;
		mMinutes = minutes;
		mDuration = duration;
		mTimeZoneID = timeZoneID;
	}

	public void setRecurrence(IRecurrenceInfo recurrence) {
		mRecurrence = recurrence;
	}

	private static List<Integer> parseList(String value, int max) {
		List<Integer> list = new ArrayList<Integer>();
		// An empty or missing list means 0 only, so an empty minute list gives minute 0 of each
		// listed hour.
		if (value == null || value.trim().length() == 0) {
			list.add(0);
		} else if (value.indexOf('*') >= 0) {
			for (int i = 0; i <= max; i++) {
				list.add(i);
			}
		} else {
			for (String part : value.split(",")) {
				// Each part is a number or an inclusive range: "8,10-11" gives 8, 10 and 11. A
				// reversed range such as "11-8" adds nothing, and non-numeric text throws
				// NumberFormatException.
				String[] range = part.trim().split("-");
				int first = Integer.parseInt(range[0].trim());
				int last = range.length > 1 ? Integer.parseInt(range[1].trim()) : first;
				for (int i = first; i <= last; i++) {
					list.add(i);
				}
			}
		}
		return list;
	}

	private boolean includesDay(Calendar day) {
		try {
			// With no recurrence every day counts; a recurrence that throws is logged, and its day
			// is skipped.
			return mRecurrence == null || mRecurrence.includesDate(day);
		} catch (Exception e) {
			mLogger.logMessage(Level.WARNING, e);
			return false;
		}
	}

	/**
	 * @return the first occurrence after time (after == true) or the last one at or before it
	 *         (searching this day and the one before), or null if there is none
	 */
	private Calendar findOccurrence(Calendar time, boolean after) {
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone(mTimeZoneID));
		day.setTimeInMillis(time.getTimeInMillis());
		List<Integer> hours = parseList(mHours, 23);
		List<Integer> minutes = parseList(mMinutes, 59);
		Calendar found = null;
		// Stops after the first day that yields a match, because every slot on a later-searched
		// day lies further from time. With hours "8,12", minutes "0" and time 10:30, forward gives
		// 12:00 today and backward 08:00 today; at 07:00 backward takes 12:00 yesterday.
		for (int d = 0; d < (after ? MaxSearchDays : 2) && found == null; d++) {
			if (includesDay(day)) {
				for (int hour : hours) {
					for (int minute : minutes) {
						Calendar t = (Calendar) day.clone();
						t.set(Calendar.HOUR_OF_DAY, hour);
						t.set(Calendar.MINUTE, minute);
						t.set(Calendar.SECOND, 0);
						t.set(Calendar.MILLISECOND, 0);
						boolean candidate = after ? t.after(time) && (found == null || t.before(found))
								: !t.after(time) && (found == null || t.after(found));
						if (candidate) {
							found = t;
						}
					}
				}
			}
			day.add(Calendar.DAY_OF_MONTH, after ? 1 : -1);
		}
		return found;
	}

	@Override
	public int canExecute(FlowManager manager, Calendar currentTime, Map<String, Long> usedTriggers,
			Map<String, Long> triggerTimes, Calendar nextExecuteTime, boolean runNow) {
		Calendar now = currentTime == null ? Calendar.getInstance() : currentTime;
		Calendar next = findOccurrence(now, true);
		if (nextExecuteTime != null && next != null) {
			nextExecuteTime.setTimeInMillis(next.getTimeInMillis());
		}
		Calendar last = findOccurrence(now, false);
		if (last != null) {
			// The long literal keeps the minute product from overflowing int. With duration 0 the
			// window lasts until the next occurrence, or has no end if none is found.
			long end = mDuration > 0 ? last.getTimeInMillis() + mDuration * 60000L
					: next == null ? Long.MAX_VALUE : next.getTimeInMillis();
			Long used = usedTriggers == null ? null : usedTriggers.get(getID());
			// Example: hours "8", minutes "0", duration 30. At 08:10 the 08:00-08:30 window is
			// open, so the condition holds unless the used time is 08:00 or later; at 08:40 it
			// gives NO.
			if (now.getTimeInMillis() < end && (used == null || used < last.getTimeInMillis())) {
				if (triggerTimes != null) {
					// Reports the occurrence time so it can be recorded as used, after which the
					// used check rejects the same occurrence.
					triggerTimes.put(getID(), last.getTimeInMillis());
				}
				return CanRunNow_YES;
			}
		}
		return next == null ? CanRunNow_NEVER : CanRunNow_NO;
	}

	@Override
	public void serialize(BufferedWriter writer) throws IOException {
		writer.write("<" + XML_TimeDependency_Tag + " ");
		serializeAttrs(writer);
		writer.write(XML_Hours_Tag + "=\"" + (mHours == null ? "" : mHours) + "\" " + XML_Minutes_Tag + "=\"" + (mMinutes == null ? "" : mMinutes) + "\" ");
		writer.write(XML_Duration_Tag + "=\"" + mDuration + "\" " + XML_TimeZone_Tag + "=\"" + mTimeZoneID + "\">");
		if (mRecurrence != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(mRecurrence);
			out.close();
			writer.write("<" + XML_Recurrence_Tag + ">" + Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</" + XML_Recurrence_Tag + ">");
		}
		writer.write("</" + XML_TimeDependency_Tag + ">");
		writer.newLine();
	}

	@Override
	public RunCondition copy() {
		TimeDependency copy = new TimeDependency(mHours, mMinutes, mDuration, mTimeZoneID, mLogger);
		copy.copyFrom(this);
		copy.mRecurrence = mRecurrence == null ? null : mRecurrence.copy();
		return copy;
	}

	public static RunCondition processTimeCondition(Node node, ClientLogger logger) throws SchedulerException {
		NamedNodeMap attributes = node.getAttributes();
		// getNamedItem returns null for a missing attribute, so Hours, Minutes and TimeZone must
		// be present or this throws NullPointerException; Duration defaults to 0.
		TimeDependency dependency = new TimeDependency(attributes.getNamedItem(XML_Hours_Tag).getNodeValue(),
				attributes.getNamedItem(XML_Minutes_Tag).getNodeValue(),
				ExecutionItem.getIntFromNodeMap(attributes, XML_Duration_Tag, 0, logger),
				attributes.getNamedItem(XML_TimeZone_Tag).getNodeValue(), logger);
		dependency.processAttributes(attributes);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (XML_Recurrence_Tag.equals(children.item(i).getNodeName())) {
				byte[] data = Base64.getDecoder().decode(ExecutionItem.getCData(children.item(i)));
				try {
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
					// The filter admits only classes under com.ralnoro.scheduler, java packages
					// and sun.util.calendar.ZoneInfo. '!*' rejects every other class, which makes
					// readObject fail and the error surface as a SchedulerException.
					in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.ralnoro.scheduler.**;java.**;sun.util.calendar.ZoneInfo;!*"));
					dependency.mRecurrence = (IRecurrenceInfo) in.readObject();
				} catch (Exception e) {
					SchedulerException se = new SchedulerException(e.getMessage());
					se.initCause(e);
					throw se;
				}
			}
		}
		return dependency;
	}
}
