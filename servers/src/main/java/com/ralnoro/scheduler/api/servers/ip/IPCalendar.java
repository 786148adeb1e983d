package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.model.IRecurrenceInfo;

/**
 * This class implements a <code>Calendar</code> interface for the PIP
 * scheduler.
 */
public class IPCalendar implements Calendar {

    /**
     * Characters considered invalid for PIP calendar names.
     */
    private static final String InvalidCharacters = "\"<>][ #:;/=";
    
    /**
     * Character to substitute for invalid characters found in calendar names.
     */
    private static final char SubstituteCharacter = '_';

   /**
     * The name of the calendar
     */
    private String m_name = "";

    /**
     * The owner of the calendar
     */
    private String m_owner = "";    

    /**
     * Definition of the calendar
     */
    private String m_definition = "";
    
    /**
     * Description of the calendar
     */
    private String m_description = "";  

    /**
     * The actual days for this calendar
     */
    private IRecurrenceInfo m_recurrenceInfo = null; 

    /**
     * Leaves the recurrence info null until setDays is called. The string fields start empty, not
     * null.
     */
    protected IPCalendar(){       
    } 
 
    public IPCalendar(IRecurrenceInfo info) {
        m_recurrenceInfo = info;
     }

    /*
     * @see com.ralnoro.scheduler.api.servers.Calendar#getName()
     */
    public String getName() {
        return m_name;
    }

    /*
     * @see com.ralnoro.scheduler.api.servers.Calendar#setName(String)
     */
    public boolean setName(String name) {
        m_name = name;
        return true;
    }

    /**
     * Retrieve the IRecurrenceInfo object holding the days of this calendar.
     *
     * @return the recurrence information for this calendar
     */   
    public IRecurrenceInfo getDays()
    {
        return m_recurrenceInfo;
    }

    /**
     * Sets the <code>IRecurrenceInfo</code> information for the object. 
     *
     * @return always true
     */    
    public boolean setDays(IRecurrenceInfo info)
    {
        m_recurrenceInfo = info;
        return true;
    }

    /**
     * @return always true
	 */
	public boolean isUserDefined()
	{
		return true;
	}	

    /**
     * Because the ID is the name, setName also changes the ID.
     */
    public String getID()
    {
        // The ID of the calendar is its name in this case
        return getName();
    }

    /**
     * getXML and setXML share the description field, so setting either one overwrites the other.
     */
    public String getXML()
    {
        // for IP there is no XML representing the calendars, so just return
        // the description
        return getDescription();
    }

    public boolean setXML(String xml)
    {
        // for IP there is no XML representing the calendars, so store it as the description
        return setDescription(xml);
    }

    public String getDescription()
    {
        return m_description;
    }


    /**
     * Accepts any value, including null, and always returns true.
     */
    public boolean setDescription(String description)
    {
        // no restriction so just return
        m_description=description;
        return true;
    }

    public String getDefinition()
    {
        return m_definition;
    }

    public boolean setDefinition(String desc)
    {
    	// no restriction so just return
        m_definition = desc;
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

   /**
     * Construct a calendar name from a given string that has all invalid characters
     * replaced by the substitute character.
     * @param nameStr String to be transformed into a valid calendar name
     * @return String containing valid calendar name
     */
    public String makeValidCalendarName(String nameStr) {
        // Passes this class's invalid character set and the '_' substitute to the shared helper.
        return MetaUtilities.makeValidCalendarName(nameStr, InvalidCharacters, SubstituteCharacter);
    }

    public boolean isValidCalendarName(String nameStr) {
        return true;
    }

}
