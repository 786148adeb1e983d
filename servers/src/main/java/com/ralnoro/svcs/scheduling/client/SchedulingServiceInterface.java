// Stand-in for the scheduling web service's client interface (com.ralnoro.svcs.scheduling.client).
// It is kept in this module rather than stubs/ because its calls carry this project's model types.
package com.ralnoro.svcs.scheduling.client;

import com.ralnoro.scheduler.model.FlowHistory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.util.List;

/**
 * The scheduling service: flows scheduled on a scheduling server, their runs and the job
 * renderers that run their jobs.
 */
public interface SchedulingServiceInterface
{
	/**
	 * Connects one client to a scheduling server through the metadata server at host and port. The
	 * client in this package returns null when the login is refused, and otherwise returns the
	 * server it was given.
	 */
	public SchedulerServerInfo connectToSchedulingServer(SchedulerServerInfo server, String user, String password, String domain,
			String authServer, String host, String port, int timeout, int retries) throws SchedulingExceptionHolder;

	/**
	 * Every method may throw SchedulingExceptionHolder. The client in this package throws it only
	 * from connect, schedule, unschedule and history by flow.
	 */
	public void disconnectFromSchedulingServer(SchedulerServerInfo server) throws SchedulingExceptionHolder;

	/**
	 * Looks a flow up by its name.
	 */
	public FlowInfo getFlowByName(String flowName) throws SchedulingExceptionHolder;

	/**
	 * The result set reports whether the scheduler accepted the flow.
	 */
	public SchedulerResultSet scheduleFlow(FlowInfo flow) throws SchedulingExceptionHolder;

	/**
	 * Returns the removed flow, or null when the scheduler refused the removal.
	 */
	public FlowInfo unscheduleFlow(FlowInfo flow) throws SchedulingExceptionHolder;

	/**
	 * Run history of one flow, one record per run.
	 */
	public List<FlowHistory> getFlowHistory(FlowInfo flow) throws SchedulingExceptionHolder;

	/**
	 * Run history across a scheduler for a user, at most rowCount rows.
	 */
	public List<FlowHistory> getFlowHistoryByScheduler(String schedulerId, String user, int rowCount) throws SchedulingExceptionHolder;

	/**
	 * Flows currently scheduled; the client in this package treats a null user as every user.
	 */
	public List<ScheduledFlowInfo> getScheduledFlowsByScheduler(String schedulerId, String user) throws SchedulingExceptionHolder;

	public List<RunHistory> getRunningJobsByScheduler(String schedulerId, String user) throws SchedulingExceptionHolder;

	/**
	 * Pause, resume and kill act on one flow instance by its id and report success as a boolean.
	 */
	public boolean pauseFlowInstance(String schedulerId, String flowInstance) throws SchedulingExceptionHolder;

	public boolean resumeFlowInstance(String schedulerId, String flowInstance) throws SchedulingExceptionHolder;

	public boolean killFlowInstance(String schedulerId, String flowInstance) throws SchedulingExceptionHolder;

	/**
	 * Standard output and standard error are read per job instance within a flow instance.
	 */
	public StringBuffer getStandardOutput(String schedulerId, String flowInstance, String jobInstance) throws SchedulingExceptionHolder;

	public StringBuffer getStandardError(String schedulerId, String flowInstance, String jobInstance) throws SchedulingExceptionHolder;

	/**
	 * Renderers that run jobs for the given scheduler.
	 */
	public List<JobRendererInfo> getJobRenderers(String schedulerId) throws SchedulingExceptionHolder;
}
