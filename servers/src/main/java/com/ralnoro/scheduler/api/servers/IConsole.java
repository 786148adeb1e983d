/*
 * Declares the console operations on schedulers. Listing calls cover job renderers, scheduled
 * flows, running jobs and flow history; action calls work on flows by id and on flow instances by
 * instance name; read calls fetch a job instance's standard output and error. Only the history,
 * instance-action and output calls declare SchedulerException; the others declare no checked
 * exception.
 */
package com.ralnoro.scheduler.api.servers;

import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;

import java.util.List;

/**
 * The operations of the scheduler console: what a scheduler has scheduled and running, and the
 * actions on its flows and flow instances.
 */
public interface IConsole {
    public List<JobRendererInfo> getJobRenderers(String schId);
    public List<ScheduledFlowInfo> getScheduledFlows(String id, String user);
    public List<RunHistory> getRunningJobs(String id, String user);
    public List<FlowHistory> getFlowHistoryList(String user, int count) throws SchedulerException;
    public boolean triggerFlow(String id);
    public boolean deleteFlow(String id);
    public boolean killFlowInstance(String flowInstance) throws SchedulerException;
    public boolean pauseFlowInstance(String flowInstance) throws SchedulerException;
    public boolean resumeFlowInstance(String flowInstance) throws SchedulerException;
    public StringBuffer getStandardOut(String flowInstance, String jobInstance) throws SchedulerException;
    public StringBuffer getStandardError(String flowInstance, String jobInstance) throws SchedulerException;
}
