package com.ralnoro.scheduler.api.servers;

import java.util.Date;

/**
 * One run of a flow as a scheduler reports it. Start and finish time are null while unknown.
 */
public interface FlowHistory {
    public long getID();
    public Date getStartTime();
    public Date getFinishTime();
    public int getState();
    public int getStatus();
    public String getInstanceName();
    public String getFlowName();
    public String getSchedulerFlowName();
    public int getErrorCode();
}
