package com.ralnoro.scheduler.api.servers;

import com.ralnoro.scheduler.model.IRecurrenceInfo;

/**
 * A run calendar held by a scheduler: a named set of days, given as a recurrence.
 */
public interface Calendar {
    public String getName();
    public IRecurrenceInfo getDays();
    public String getOwner();
}
