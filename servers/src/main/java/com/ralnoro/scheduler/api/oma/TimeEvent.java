/*
 * Builds a TimeEventInfo in two ways: initFromXML parses a flow's event XML, or the setters fill
 * it piece by piece. Every accessor reads and writes the same m_info object. initFromXML replaces
 * that object, so it must run before any setter whose value should last. getInfo then applies the
 * calendar, if one is set: the calendar's days replace the recurrence, and for a SchedulerIMPL the
 * name is built from the calendar, user and time fields. For that reason, setCalendar, setUser and
 * the time setters should come before getInfo.
 */
package com.ralnoro.scheduler.api.oma;

import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.model.DailyRecurrence;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.WeeklyRecurrence;

import java.io.StringReader;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A time event: the days of a calendar (a recurrence) and the hours and minutes on them. With a
 * scheduler and a calendar set, its name is the scheduler's condition string
 * "calendar@user:hours:minutes:duration".
 */
public class TimeEvent {
    /**
     * Null after the no-argument constructor. getInfo's instanceof test then fails, so no
     * condition-string name is set.
     */
    private Scheduler m_scheduler;
    /**
     * Holds hours, minutes and duration for every getter and setter. initFromXML swaps in a new
     * instance, which drops earlier setter values.
     */
    private TimeEventInfo m_info = new TimeEventInfo();
    /**
     * While null, getInfo returns m_info untouched, so a recurrence read from XML is kept.
     */
    private Calendar m_calendar = null;
    /**
     * Passed as-is to createConditionString and may still be null there if setUser was never
     * called.
     */
    private String m_user = null;

    public TimeEvent() {
    }

    public TimeEvent(Scheduler scheduler) {
        m_scheduler = scheduler;
    }

    /**
     * Reads an event of the form written by the flow XML, inside an Event element:
     * &lt;Event Type="Time"&gt;&lt;TimeEvent Hours="8" Minutes="30" Duration="60"&gt;
     * &lt;WeeklyRecurrence days="2 4" interval="1"/&gt;&lt;/TimeEvent&gt;&lt;/Event&gt;. Daily and weekly
     * recurrences are read; with another one, or none, the recurrence stays null.
     */
    public void initFromXML(String xml, Scheduler scheduler) throws com.ralnoro.scheduler.model.SchedulerException {
        m_scheduler = scheduler;
        // Starts from an empty info so nothing from an earlier call or from the setters survives.
        // If parsing fails part way, the info keeps only what was read before the failure.
        m_info = new TimeEventInfo();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // With this feature on, the parser rejects any document carrying a DOCTYPE
            // declaration, and that input ends in the SchedulerException below.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element event = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            m_info.setDescription(event.getAttribute("Description"));
            // Searches all descendants, not only direct children; only the first match is used.
            NodeList times = event.getElementsByTagName("TimeEvent");
            // No TimeEvent element is not an error: only the description is set and the other
            // fields keep TimeEventInfo's defaults.
            if (times.getLength() == 0) {
                return;
            }
            Element time = (Element)times.item(0);
            m_info.setHours(time.getAttribute("Hours"));
            m_info.setMinutes(time.getAttribute("Minutes"));
            // DOM returns an empty string for a missing attribute, so a missing Duration gives 0.
            // Text that is not a number throws NumberFormatException, which the catch turns into a
            // SchedulerException.
            m_info.setDuration(time.getAttribute("Duration").length() > 0 ? Integer.parseInt(time.getAttribute("Duration")) : 0);
            // The timezone is set only when present, so otherwise the info keeps whatever timezone
            // it starts with.
            if (time.getAttribute("Timezone").length() > 0) {
                m_info.setTimezoneId(time.getAttribute("Timezone"));
            }
            m_info.setRecurrence(readRecurrence(time));
        } catch (Exception ex) {
            // Only the exception text is carried on; the original is not attached as the cause.
            throw new com.ralnoro.scheduler.model.SchedulerException(ex.toString());
        }
    }

    private static IRecurrenceInfo readRecurrence(Element time) {
        // Scans direct children in order and returns for the first DailyRecurrence or
        // WeeklyRecurrence element. Because interval and start are parsed before the tag name is
        // checked, any element child with an unparsable interval or start throws.
        for (int i = 0; i < time.getChildNodes().getLength(); i++) {
            if (!(time.getChildNodes().item(i) instanceof Element)) {
                continue;
            }
            Element r = (Element)time.getChildNodes().item(i);
            // A missing interval means every period, that is 1.
            int interval = r.getAttribute("interval").length() > 0 ? Integer.parseInt(r.getAttribute("interval")) : 1;
            java.util.Calendar start = null;
            if (r.getAttribute("start").length() > 0) {
                LocalDate d = LocalDate.parse(r.getAttribute("start"));
                // GregorianCalendar months count from zero while LocalDate months count from one,
                // so month value 3 becomes 2.
                start = new GregorianCalendar(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
            }
            if (r.getTagName().equals("DailyRecurrence")) {
                return new DailyRecurrence(interval, start);
            }
            if (r.getTagName().equals("WeeklyRecurrence")) {
                List<Integer> days = new ArrayList<Integer>();
                // The trim stops a leading space from producing an empty first token; days="2 4"
                // gives [2, 4]. An empty days attribute splits into one empty token, and
                // Integer.valueOf throws on it.
                for (String day : r.getAttribute("days").trim().split("\\s+")) {
                    days.add(Integer.valueOf(day));
                }
                return new WeeklyRecurrence(days, interval, start);
            }
        }
        return null;
    }

    public TimeEventInfo getInfo() {
        // A set calendar overrides the recurrence stored in m_info; that change stays in m_info
        // even if the calendar is later cleared.
        if (m_calendar != null) {
            m_info.setRecurrence(m_calendar.getDays());
            // Only SchedulerIMPL can build the condition string. Duration is passed as text, so 60
            // becomes "60".
            if (m_scheduler instanceof SchedulerIMPL) {
                m_info.setName(((SchedulerIMPL)m_scheduler).createConditionString(m_calendar.getName(), m_user, getHours(), getMinutes(), String.valueOf(getDuration())));
            }
        }
        return m_info;
    }

    public String getHours() {
        return m_info.getHours();
    }

    public void setHours(String hours) {
        m_info.setHours(hours);
    }

    public String getMinutes() {
        return m_info.getMinutes();
    }

    public void setMinutes(String minutes) {
        m_info.setMinutes(minutes);
    }

    public int getDuration() {
        return m_info.getDuration();
    }

    public void setDuration(int duration) {
        m_info.setDuration(duration);
    }

    /**
     * Takes effect only on the next getInfo call.
     */
    public void setCalendar(Calendar calendar) {
        m_calendar = calendar;
    }

    public void setUser(String user) {
        m_user = user;
    }
}
