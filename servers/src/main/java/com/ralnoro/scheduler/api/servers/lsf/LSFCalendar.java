package com.ralnoro.scheduler.api.servers.lsf;

import com.platform.LSFJobFlow.api.JFCalendar;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.model.IRecurrenceInfo;

/**
 * A calendar kept on the platform scheduling server. Its definition is the server's date
 * expression; a calendar made from a recurrence also keeps that recurrence.
 */
public class LSFCalendar implements Calendar
{
	private JFCalendar m_calendar;
	private String m_name;
	private IRecurrenceInfo m_recurrenceInfo;

	public LSFCalendar(JFCalendar calendar, IRecurrenceInfo info)
	{
		m_calendar = calendar;
		m_name = calendar.getName();
		m_recurrenceInfo = info;
	}

	public JFCalendar getJFCalendar()
	{
		return m_calendar;
	}

	public String getName()
	{
		return m_name;
	}

	public IRecurrenceInfo getDays()
	{
		return m_recurrenceInfo;
	}

	public String getOwner()
	{
		return m_calendar.getOwner();
	}
}
