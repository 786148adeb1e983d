package com.ralnoro.scheduler.api.servers.lsf;

import com.platform.LSFJobFlow.api.JFCalendar;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.model.IRecurrenceInfo;

/**
 * A calendar kept on the platform scheduling server. Its definition is the server's date
 * expression; a calendar made from a recurrence also keeps that recurrence, with its XML as the
 * description.
 */
public class LSFCalendar implements Calendar
{
	private static final String InvalidCharacters = "\"<>][ #:;/=";
	private static final char SubstituteCharacter = '_';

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

	/**
	 * Renames the calendar here; the server keeps it under the old name until it is added again.
	 */
	public boolean setName(String name)
	{
		m_calendar = new JFCalendar(name, m_calendar.getExpression(), m_calendar.getDescription(), m_calendar.getOwner());
		m_name = name;
		return true;
	}

	public IRecurrenceInfo getDays()
	{
		return m_recurrenceInfo;
	}

	public boolean setDays(IRecurrenceInfo info)
	{
		m_recurrenceInfo = info;
		return true;
	}

	public boolean isUserDefined()
	{
		return !"SYS".equalsIgnoreCase(m_calendar.getOwner());
	}

	public String getID()
	{
		return getName();
	}

	public String getXML()
	{
		return getDescription();
	}

	public boolean setXML(String xml)
	{
		return setDescription(xml);
	}

	public String getDescription()
	{
		return m_calendar.getDescription();
	}

	public boolean setDescription(String description)
	{
		m_calendar.setDescription(description);
		return true;
	}

	public String getDefinition()
	{
		return m_calendar.getExpression();
	}

	public boolean setDefinition(String definition)
	{
		m_calendar.setExpression(definition);
		return true;
	}

	public String getOwner()
	{
		return m_calendar.getOwner();
	}

	public boolean setOwner(String owner)
	{
		m_calendar = new JFCalendar(m_name, m_calendar.getExpression(), m_calendar.getDescription(), owner);
		return true;
	}

	public String makeValidCalendarName(String nameStr)
	{
		return MetaUtilities.makeValidCalendarName(nameStr, InvalidCharacters, SubstituteCharacter);
	}

	public boolean isValidCalendarName(String nameStr)
	{
		if (nameStr.length() == 0 || !Character.isLetter(nameStr.charAt(0)))
			return false;
		for (int i = 0; i < nameStr.length(); i++)
		{
			if (InvalidCharacters.indexOf(nameStr.charAt(i)) >= 0)
				return false;
		}
		return true;
	}
}
