/*
 * Holds an OS scheduler calendar as plain fields, built either from recurrence info or from
 * explicit strings. Every setter stores its argument and returns true. The XML accessors read and
 * write the definition, and the ID is the name. Name checking and repair both use one shared set
 * of forbidden characters.
 */
package com.ralnoro.scheduler.api.servers.os;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.util.ResourceBundle;

public class OSCalendar implements Calendar
{
	private static final ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(OSCalendar.class); 
	private static final String InvalidCharacters = "\"<>][ #:;/=";	
	private static final char SubstituteCharacter = '_';
	
	private String m_name = null;
	/**
	 * Defaults to SYS, which isUserDefined treats as not user defined; only the four-argument
	 * constructor or setOwner replace it.
	 */
	private String m_owner = "SYS";
	private String m_definition = null;
	private String m_description = null;
	private String m_expression = null;
	private IRecurrenceInfo	m_recurrenceInfo = null;

	public OSCalendar(IRecurrenceInfo info, Scheduler scheduler) throws SchedulerException
	{
		// Any scheduler that is not an OSScheduler, or null info, causes a SchedulerException
		// whose text comes from the class resource bundle.
		if (!(scheduler instanceof OSScheduler) || info == null)
			throw (new SchedulerException(m_bundle.getString("OSCalendar.InvalidScheduler.txt"), OSCalendar.class, "OSCalendar.InvalidScheduler.txt", null));

		// Both the name and the description are derived from the recurrence info, and no
		// expression is kept.
		m_name = info.toShortUniqueString();
		m_recurrenceInfo = info;
		m_expression = null;
		m_description = info.toXML();
	}

	public OSCalendar(String name, String expression, String description)
	{
		m_name = name;
		m_recurrenceInfo = null;
		m_expression = expression;
		m_description = description;
	}

	public OSCalendar(String name, String expression, String owner, String description)
	{
		m_name = name;
		m_owner = owner;
		m_recurrenceInfo = null;
		m_expression = expression;
		m_description = description;
	}

	public Object getCalendar()
	{
		return this;
	}

	public String getName()
	{
		return m_name;
	}

	public boolean setName(String name)
	{
		m_name = name;
		return true;
	}

	public String getExpression()
	{
		return m_expression;
	}

	public boolean setExpression(String exp)
	{
		m_expression = exp;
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
		// The comparison ignores case, so an owner of sys also means not user defined.
		if (m_owner.equalsIgnoreCase("SYS"))
			return false;
		else
			return true;
	}

	public String getID()
	{
		return getName();
	}

	public String getXML()
	{
		return getDefinition();
	}

	public boolean setXML(String xml)
	{
		return setDefinition(xml);
	}

	public String getDescription()
	{
		return m_description;
	}

	public boolean setDescription(String description)
	{
		m_description = description;
		return true;
	}

	public String getOwner()
	{
		return m_owner;
	}

	public boolean setOwner(String owner)
	{
		m_owner = owner;
		return true;
	}

	public String makeValidCalendarName(String nameStr)
	{
		return(MetaUtilities.makeValidCalendarName(nameStr, InvalidCharacters, SubstituteCharacter));
	}

	public boolean isValidCalendarName(String nameStr)
	{
		int i;
		boolean isValid = true;

		int slen = InvalidCharacters.length();

		// The first character must be a letter and no character of InvalidCharacters may appear:
		// Weekly_1 passes, Daily Run fails on its space, 1Daily fails on its first character, and
		// an empty name throws from charAt(0).
		if (Character.isLetter(nameStr.charAt(0)))
		{
			for(i=0; i < slen; i++)
			{
				char c = InvalidCharacters.charAt(i);

				if (nameStr.indexOf(c) >= 0)
				{
					isValid = false;
					break;
				}
			}
		}
		else
			isValid = false;

		return(isValid);
	}

	public String getDefinition() {
		return m_definition;
	}

	public boolean setDefinition(String definition) {
		m_definition = definition;
		return true;
	}
}
