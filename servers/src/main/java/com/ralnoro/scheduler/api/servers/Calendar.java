package com.ralnoro.scheduler.api.servers;

import com.ralnoro.scheduler.model.IRecurrenceInfo;

/**
 * A run calendar held by a scheduler: a named set of days, given as a recurrence.
 */
public interface Calendar {
    public String getName();
    public boolean setName(String name);
    public IRecurrenceInfo getDays();
    public boolean setDays(IRecurrenceInfo info);
    public boolean isUserDefined();
    public String getID();
    public String getXML();
    public boolean setXML(String xml);
    public String getDescription();
    public boolean setDescription(String description);
    public String getDefinition();
    public boolean setDefinition(String definition);
    public String getOwner();
    public boolean setOwner(String owner);
    public String makeValidCalendarName(String nameStr);
    public boolean isValidCalendarName(String nameStr);
}
