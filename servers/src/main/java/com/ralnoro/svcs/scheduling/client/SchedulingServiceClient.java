// Stand-in for the scheduling web service's client proxy (com.ralnoro.svcs.scheduling.client).
// The remote service, which stands in front of the engines' cluster, cannot be had here, so each
// call is handed on to the cluster's master through the engine's own cluster client, a PIPScheduler
// configured by the scheduling server's CommonProperties in the metadata repository. It is kept in
// this module rather than stubs/ because it works through the schedulers and the engine.
package com.ralnoro.svcs.scheduling.client;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.ip.PIPScheduler;
import com.ralnoro.scheduler.model.FlowHistory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.rmi.RemoteException;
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
	/**
	 * The cluster client set by a successful connect and cleared by disconnect. getFlowByName and
	 * getScheduledFlowsByScheduler work from m_flows alone. Every other call dereferences this
	 * field, so it needs a prior successful connectToSchedulingServer; without one the field is
	 * null and the call throws NullPointerException.
	 */
	private PIPScheduler m_scheduler;
	/**
	 * Flows this client scheduled successfully, keyed by name. Scheduling another flow under the
	 * same name replaces the value but keeps the name's first insertion position, so listings come
	 * back in first-scheduled order.
	 */
	private final Map<String, FlowInfo> m_flows = new LinkedHashMap<String, FlowInfo>();

	/**
	 * Opens a metadata connection with host, port, user and password, reads the scheduling
	 * server's configuration from a store of that connection, builds a cluster client from it and
	 * logs in. domain, authServer, timeout and retries are not used. On success it returns the
	 * same server object it was given.
	 */
	public SchedulerServerInfo connectToSchedulingServer(SchedulerServerInfo server, String user, String password, String domain,
			String authServer, String host, String port, int timeout, int retries) throws SchedulingExceptionHolder
	{
		try
		{
			MdFactory factory = new MdFactoryImpl();
			factory.makeOMRConnection(host, port, user, password);
			// The configuration comes from an object store of the factory connected just above, so
			// that connection has to be opened first.
			PIPScheduler scheduler = MetaUtilities.createClusterClient(server, MetaUtilities.getConfiguration(server, factory.createObjectStore()));
			// A login result other than 1 returns null and leaves m_scheduler as it was, since the
			// field is only replaced after success.
			if (scheduler.makeConnection(user, password) != 1)
				return null;
			m_scheduler = scheduler;
		}
		catch (MdException | RemoteException | SchedulerException e)
		{
			// Metadata, remote and scheduler failures all reach the caller as one exception type
			// carrying the original message and cause.
			throw new SchedulingExceptionHolder(e.getMessage(), e);
		}
		return server;
	}

	/**
	 * The server argument is ignored. Flows remembered in m_flows are kept after disconnecting.
	 */
	public void disconnectFromSchedulingServer(SchedulerServerInfo server)
	{
		m_scheduler.closeConnection();
		m_scheduler = null;
	}

	/**
	 * Only flows scheduled through this client instance are found, so a flow scheduled by any
	 * other client gives null.
	 */
	public FlowInfo getFlowByName(String flowName)
	{
		return m_flows.get(flowName);
	}

	public SchedulerResultSet scheduleFlow(FlowInfo flow) throws SchedulingExceptionHolder
	{
		try
		{
			// The flow is remembered only if the scheduler accepted it. The result set carries 1
			// or 0 for that outcome, with the flow's name and the scheduler's server component.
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
			// A refused removal returns null and keeps the flow in m_flows. A success forgets the
			// flow by name and returns the same object.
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
			// Asks for at most the scheduler's own configured maximum number of history rows for
			// this flow, then copies them into model records.
			return toModel(m_scheduler.getFlowHistoryList(flow, m_scheduler.getMaxFlowHistoryCount()));
		}
		catch (SchedulerException e)
		{
			throw new SchedulingExceptionHolder(e.getMessage(), e);
		}
	}

	/**
	 * schedulerId is not used. user and rowCount go straight to the connected cluster client.
	 */
	public List<FlowHistory> getFlowHistoryByScheduler(String schedulerId, String user, int rowCount)
	{
		return toModel(m_scheduler.getFlowHistoryList(user, rowCount));
	}

	/**
	 * Copies each engine history record field by field into a model FlowHistory, keeping the input
	 * order. Dates go through calendar, so a missing start or finish time stays null. An empty
	 * input gives an empty list.
	 */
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

	/**
	 * Wraps a Date in a GregorianCalendar of the default time zone and locale. null maps to null,
	 * so a run without a finish time keeps none.
	 */
	private static java.util.Calendar calendar(java.util.Date date)
	{
		if (date == null)
			return null;
		java.util.Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * Built from the remembered flows, not from the server, and schedulerId is ignored. A null
	 * user lists every flow; otherwise only flows whose scheduled user equals it exactly are
	 * listed. Example: "a" scheduled by "bob" and "b" by "ann", asked for "bob", gives one entry,
	 * for "a".
	 */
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
	 * Passes straight through. This call and getJobRenderers hand schedulerId on; the pause,
	 * resume, kill and output calls drop it.
	 */
	public List<RunHistory> getRunningJobsByScheduler(String schedulerId, String user)
	{
		return m_scheduler.getRunningJobs(schedulerId, user);
	}

	/**
	 * Only the instance id reaches the cluster client; whichever scheduler it is connected to acts
	 * on it.
	 */
	public boolean pauseFlowInstance(String schedulerId, String flowInstance)
	{
		return m_scheduler.pauseFlowInstance(flowInstance);
	}

	public boolean resumeFlowInstance(String schedulerId, String flowInstance)
	{
		return m_scheduler.resumeFlowInstance(flowInstance);
	}

	public boolean killFlowInstance(String schedulerId, String flowInstance)
	{
		return m_scheduler.killFlowInstance(flowInstance);
	}

	/**
	 * Returns whatever buffer the cluster client gives for that job instance within the flow
	 * instance.
	 */
	public StringBuffer getStandardOutput(String schedulerId, String flowInstance, String jobInstance)
	{
		return m_scheduler.getStandardOut(flowInstance, jobInstance);
	}

	public StringBuffer getStandardError(String schedulerId, String flowInstance, String jobInstance)
	{
		return m_scheduler.getStandardError(flowInstance, jobInstance);
	}

	public List<JobRendererInfo> getJobRenderers(String schedulerId)
	{
		return m_scheduler.getJobRenderers(schedulerId);
	}
}
