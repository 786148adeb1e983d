// Stand-in for the scheduling web service's client proxy (com.ralnoro.svcs.scheduling.client).
// The remote service cannot be had here, so each call is handed on to this project's own engine,
// driven in-process by an IPScheduler for the connected scheduling server, which keeps its flows
// and histories under the server's output directory. It is kept in this
// module rather than stubs/ because it works through the schedulers and the engine.
package com.ralnoro.svcs.scheduling.client;

import com.ralnoro.scheduler.api.servers.ip.IPScheduler;
import com.ralnoro.scheduler.api.servers.ip.SimpleProcessProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningItem;
import com.ralnoro.scheduler.model.FlowHistory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The scheduling service as seen by one client: flows scheduled through it are kept by name.
 */
public class SchedulingServiceClient implements SchedulingServiceInterface
{
	private static final int WorkerThreads = 4;
	private static final int OutputLimit = 1024;

	private IPScheduler m_scheduler;
	private final Map<String, FlowInfo> m_flows = new LinkedHashMap<String, FlowInfo>();

	public SchedulerServerInfo connectToSchedulingServer(SchedulerServerInfo server, String user, String password, String domain,
			String authServer, String host, String port, int timeout, int retries) throws SchedulingExceptionHolder
	{
		IPScheduler scheduler = new IPScheduler(server);
		File persistence = server.getOutDir() == null ? null : new File(server.getOutDir());
		scheduler.initializeScheduler(new SimpleProcessProvider(IPScheduler.getLogger(), persistence, WorkerThreads), IPScheduler.getLogger(), null);
		try
		{
			if (scheduler.makeConnection(user, password) != 1)
				return null;
		}
		catch (SchedulerException e)
		{
			throw new SchedulingExceptionHolder(e.getMessage(), e);
		}
		m_scheduler = scheduler;
		return server;
	}

	public void disconnectFromSchedulingServer(SchedulerServerInfo server)
	{
		m_scheduler.closeConnection();
		m_scheduler = null;
	}

	public FlowInfo getFlowByName(String flowName)
	{
		return m_flows.get(flowName);
	}

	public SchedulerResultSet scheduleFlow(FlowInfo flow) throws SchedulingExceptionHolder
	{
		try
		{
			boolean scheduled = m_scheduler.scheduleFlow(flow);
			if (scheduled)
				m_flows.put(flow.getName(), flow);
			return new SchedulerResultSet(scheduled ? 1 : 0, flow.getName(), m_scheduler.getServerComponent());
		}
		catch (SchedulerException e)
		{
			throw new SchedulingExceptionHolder(e.getMessage(), e);
		}
	}

	public FlowInfo unscheduleFlow(FlowInfo flow) throws SchedulingExceptionHolder
	{
		try
		{
			if (!m_scheduler.removeFlow(flow, null))
				return null;
			m_flows.remove(flow.getName());
			return flow;
		}
		catch (SchedulerException e)
		{
			throw new SchedulingExceptionHolder(e.getMessage(), e);
		}
	}

	public List<FlowHistory> getFlowHistory(FlowInfo flow) throws SchedulingExceptionHolder
	{
		try
		{
			return toModel(m_scheduler.getFlowHistoryList(flow, m_scheduler.getMaxFlowHistoryCount()));
		}
		catch (SchedulerException e)
		{
			throw new SchedulingExceptionHolder(e.getMessage(), e);
		}
	}

	public List<FlowHistory> getFlowHistoryByScheduler(String schedulerId, String user, int rowCount)
	{
		return toModel(m_scheduler.getFlowHistoryList(user, rowCount));
	}

	private static List<FlowHistory> toModel(List<com.ralnoro.scheduler.api.servers.FlowHistory> histories)
	{
		List<FlowHistory> list = new ArrayList<FlowHistory>();
		for (com.ralnoro.scheduler.api.servers.FlowHistory item : histories)
		{
			FlowHistory record = new FlowHistory();
			record.setIdDataBinding(item.getID());
			record.setStartTimeDataBinding(calendar(item.getStartTime()));
			record.setFinishTimeDataBinding(calendar(item.getFinishTime()));
			record.setStateDataBinding(item.getState());
			record.setStatusDataBinding(item.getStatus());
			record.setInstanceNameDataBinding(item.getInstanceName());
			record.setFlowNameDataBinding(item.getFlowName());
			record.setSchedulerFlowNameDataBinding(item.getSchedulerFlowName());
			record.setErrorCodeDataBinding(item.getErrorCode());
			list.add(record);
		}
		return list;
	}

	private static java.util.Calendar calendar(java.util.Date date)
	{
		if (date == null)
			return null;
		java.util.Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar;
	}

	public List<ScheduledFlowInfo> getScheduledFlowsByScheduler(String schedulerId, String user)
	{
		List<ScheduledFlowInfo> list = new ArrayList<ScheduledFlowInfo>();
		for (FlowInfo flow : m_flows.values())
		{
			if (user == null || user.equals(flow.getScheduledUser()))
				list.add(new ScheduledFlowInfo(flow.getName(), flow.getScheduleDefinitionId(), flow.getScheduledUser(), flow.getTriggerId()));
		}
		return list;
	}

	/**
	 * The running jobs and sub-flows of the running flows (completion code 8), of one user or of all.
	 */
	public List<RunHistory> getRunningJobsByScheduler(String schedulerId, String user)
	{
		List<RunHistory> list = new ArrayList<RunHistory>();
		for (RunningFlow flow : m_scheduler.getFlowEngine().getLiveRunningFlows())
		{
			if (flow.getCompletionCode() != 8)
				continue;
			for (RunningItem item : flow.getSubItems())
			{
				if (item.getCompletionCode() == 8 && (user == null || user.equals(item.getUserName())))
				{
					RunHistory history = new RunHistory();
					history.setUserNameDataBinding(item.getUserName());
					history.setItemNameDataBinding(item.getName());
					history.setUniqueIdDataBinding(item.getUniqueID());
					history.setParentNameDataBinding(flow.getID());
					list.add(history);
				}
			}
		}
		return list;
	}

	public boolean pauseFlowInstance(String schedulerId, String flowInstance)
	{
		return m_scheduler.getUserSession().holdFlows(new String[] { flowInstance }).length == 0;
	}

	public boolean resumeFlowInstance(String schedulerId, String flowInstance)
	{
		return m_scheduler.getUserSession().releaseFlows(new String[] { flowInstance }).length == 0;
	}

	public boolean killFlowInstance(String schedulerId, String flowInstance)
	{
		return m_scheduler.getUserSession().killFlowInstances(new String[] { flowInstance }, true).length == 0;
	}

	public StringBuffer getStandardOutput(String schedulerId, String flowInstance, String jobInstance)
	{
		return output(flowInstance, jobInstance, false);
	}

	public StringBuffer getStandardError(String schedulerId, String flowInstance, String jobInstance)
	{
		return output(flowInstance, jobInstance, true);
	}

	/**
	 * The first characters a job wrote in a run; the run's flow is found among the histories.
	 */
	private StringBuffer output(String flowInstance, String jobInstance, boolean error)
	{
		StringBuffer buffer = new StringBuffer();
		AbstractUserSession session = m_scheduler.getUserSession();
		for (Object item : m_scheduler.getAllFlowHistory())
		{
			com.ralnoro.scheduler.api.servers.FlowHistory history = (com.ralnoro.scheduler.api.servers.FlowHistory) item;
			if (!flowInstance.equals(history.getInstanceName()))
				continue;
			if (error)
				session.getFlowManager().getErrorStreamData(session.getSessionID(), history.getSchedulerFlowName(), flowInstance, jobInstance, 0, OutputLimit, buffer);
			else
				session.getFlowManager().getOutputStreamData(session.getSessionID(), history.getSchedulerFlowName(), flowInstance, jobInstance, 0, OutputLimit, buffer);
			break;
		}
		return buffer;
	}

	public List<JobRendererInfo> getJobRenderers(String schedulerId)
	{
		List<JobRendererInfo> list = new ArrayList<JobRendererInfo>();
		for (com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo renderer : m_scheduler.getFlowEngine().getJobRendererSnapshots())
			list.add(new JobRendererInfo(renderer.getRendererName(), renderer.getApplicationIDs(), renderer.getLastHeartBeatTime(),
			                             renderer.getActiveJobCount(), renderer.getCumulativeJobCount(), renderer.getUptime()));
		return list;
	}
}
