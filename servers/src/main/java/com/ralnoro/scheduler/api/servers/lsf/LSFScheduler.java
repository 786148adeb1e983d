/*
 * Turns a FlowInfo into a server flow definition and submits it through a JFSession that is opened
 * on demand. A run-now flow goes under its "RunNow_" name and is started at once; a scheduled flow
 * stays on the server with its trigger. processFlow builds jobs and sub-flows in one pass and
 * their dependencies in a second, with getEvent turning each event tree into server conditions.
 * Time events may create server calendars as a side effect. Histories, calendars and flow lookups
 * share the same session, which closeConnection drops so the next call logs in again.
 */
package com.ralnoro.scheduler.api.servers.lsf;

import com.platform.LSFJobFlow.api.JFCalendar;
import com.platform.LSFJobFlow.api.JFEvent;
import com.platform.LSFJobFlow.api.JFEventGroup;
import com.platform.LSFJobFlow.api.JFException;
import com.platform.LSFJobFlow.api.JFFileEvent;
import com.platform.LSFJobFlow.api.JFFlow;
import com.platform.LSFJobFlow.api.JFFlowInstance;
import com.platform.LSFJobFlow.api.JFJob;
import com.platform.LSFJobFlow.api.JFSession;
import com.platform.LSFJobFlow.api.JFTimeEvent;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.api.servers.os.OSFlowHistory;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.security.auth.login.LoginException;

/**
 * The scheduler of the platform job-flow server. A flow becomes a server flow definition with
 * its jobs, sub-flows, dependencies and trigger; run now submits it under its run-now name and
 * starts it. Histories are the server's runs of the flow.
 */
public class LSFScheduler extends SchedulerIMPL implements Scheduler
{
	private static final ResourceBundle m_bundle = ResourceBundle.getBundle(LSFScheduler.class.getPackage().getName() + ".PropertyBundle");
	/**
	 * Indexed by a file event's operator code minus 21, so codes 21 to 26 map to "==" through
	 * "<=".
	 */
	private static final String[] Operators = { "==", "!=", ">", ">=", "<", "<=" };

	/**
	 * Null until a login succeeds and again after closeConnection; session() and the calendar
	 * methods log in when it is null.
	 */
	private JFSession m_session;
	/**
	 * Applied only to a flow that gets a trigger, so run-now and manual flows carry no time zone.
	 */
	private String m_timeZone;
	/**
	 * Output and error files given to every job processFlow builds, including jobs of sub-flows.
	 */
	private String m_stdout;
	private String m_stderr;
	private String m_outputDirectory;

	public LSFScheduler(SchedulerServerInfo info)
	{
		super(info);
	}

	public void setTimeZoneOrientation(String timeZone)
	{
		m_timeZone = timeZone;
	}

	public void setStdout(String stdout)
	{
		m_stdout = stdout;
	}

	public void setStderr(String stderr)
	{
		m_stderr = stderr;
	}

	/**
	 * Sets the directory into which the definition of each submitted flow is written.
	 */
	public void setOutputDirectory(String directory)
	{
		m_outputDirectory = directory;
	}

	/**
	 * Submits a command as a one-job rerunnable flow of the given name and starts it.
	 * @return the id of the started run
	 */
	public static long submitRerunableBatchJobNow(String flowName, String command, String host, String port, String user, SealedString password)
	        throws LoginException, JFException, SchedulerException, IOException
	{
		// Opens its own session, apart from any instance's session; a null sealed password is
		// passed on as null, and a non-numeric port throws NumberFormatException.
		JFSession session = JFSession.login(host, Integer.parseInt(port), user, password == null ? null : password.getString());
		JFJob job = new JFJob(flowName);
		job.setCommand(command);
		job.setUser(user);
		job.setRerunnable(true);
		JFFlow flow = new JFFlow(flowName);
		flow.addJob(job);
		session.submitFlow(flow);
		return session.runFlow(flowName);
	}

	/**
	 * Connects to the scheduling server with the given credentials and writes its product name and
	 * version to its metadata.
	 * @return true if the version was read and written
	 */
	public static boolean validateVersion(ServerComponent schedulingServer, String user, SealedString password) throws SchedulerException
	{
		// Unseals the password, or passes null, and hands it to the overload that takes a plain
		// string.
		return validateVersion(schedulingServer, user, password == null ? null : password.getString());
	}

	public boolean checkVersion(SchedulerIMPL scheduler) throws SchedulerException
	{
		// Returns false instead of throwing when no session is held and connecting fails.
		if (m_session == null && !maketheConnection())
			return false;
		// The version is split on dots: "10.2.1" gives major 10 and minor 2, while "10" gives
		// minor 0; a non-numeric part makes Integer.parseInt throw.
		String[] version = m_session.getServerVersion().split("\\.");
		setProductName(m_bundle.getString("LSFScheduler.ProductName.txt"));
		setSoftwareVersion(m_session.getServerVersion());
		setMajorVersion(Integer.parseInt(version[0]));
		setMinorVersion(version.length > 1 ? Integer.parseInt(version[1]) : 0);
		return true;
	}

	protected boolean __maketheconnection() throws SchedulerException
	{
		try
		{
			m_session = JFSession.login(m_schedulingServer.getHost(), Integer.parseInt(m_schedulingServer.getPort()),
			                            m_schedulingServer.getUsername(), m_schedulingServer.getPassword());
			m_connected = true;
			return true;
		}
		catch (LoginException e)
		{
			// A login refusal becomes a SchedulerException naming the host, with the
			// LoginException kept as its cause.
			SchedulerException ex = new SchedulerException(MessageFormat.format(m_bundle.getString("LSFScheduler.LogonFailure.fmt"), getHost()));
			ex.initCause(e);
			throw ex;
		}
	}

	public boolean closeConnection()
	{
		// With the session gone, the next session() call logs in again.
		m_session = null;
		return super.closeConnection();
	}

	private JFSession session() throws SchedulerException
	{
		if (m_session == null && !maketheConnection())
			throw new SchedulerException(MessageFormat.format(m_bundle.getString("LSFScheduler.LogonFailure.fmt"), getHost()));
		return m_session;
	}

	// ======================================================
	// F l o w s
	// ======================================================

	public boolean scheduleFlow(FlowInfo flow) throws SchedulerException
	{
		String trigger = flow.getTriggerType();
		// A flow with no trigger type is treated as run-now, so it is submitted under its
		// "RunNow_" name and started.
		return submit(flow, trigger == null || trigger.equals("RunNow"));
	}

	public String runNowName(String flowname)
	{
		return "RunNow_" + flowname;
	}

	private boolean submit(FlowInfo flow, boolean now) throws SchedulerException
	{
		// For a generated name F the run-now flow is "RunNow_F", which keeps a started copy apart
		// from the scheduled definition of the same flow.
		String name = now ? runNowName(genFlowName(flow)) : genFlowName(flow);
		JFFlow jfFlow = processFlow(flow, name);
		jfFlow.setUser(getCurrentUserID());
		String trigger = flow.getTriggerType();
		// A trigger is attached only to a scheduled, non-manual flow that has a trigger event; the
		// empty item map makes any job event in the trigger resolve to nothing.
		if (!now && !"Manual".equals(trigger) && flow.getTriggerEvent() != null)
		{
			jfFlow.setTrigger(getEvent(flow.getTriggerEvent().getEvent(), new HashMap<String, Object>()));
			jfFlow.setTimeZone(m_timeZone);
		}
		try
		{
			session().submitFlow(jfFlow);
			// session() above has set m_session; a run-now flow records the server's run id, a
			// scheduled one its submitter and definition name.
			if (now)
				flow.setScheduleID(m_session.runFlow(name));
			else
			{
				flow.setFlowSubmitted(true, getCurrentUserID());
				flow.setScheduleDefinitionId(name);
			}
			if (m_outputDirectory != null)
				Files.writeString(new File(m_outputDirectory, name + ".txt").toPath(), jfFlow.getDefinition());
			return true;
		}
		catch (JFException | IOException e)
		{
			// A failure from the server or from writing the definition file clears the flow's
			// submitted state and is rethrown as a SchedulerException with its cause.
			flow.setFlowSubmitted(false, null);
			SchedulerException ex = new SchedulerException(e.getLocalizedMessage());
			ex.initCause(e);
			throw ex;
		}
	}

	/**
	 * Builds the server flow: jobs (command line, user, output files, the flow's default exception
	 * handlers), sub-flows, then the dependency of each.
	 */
	private JFFlow processFlow(FlowInfo flow, String name) throws SchedulerException
	{
		try
		{
			// Cycles are rejected before anything is built, with the message rebuilt from the
			// original one and this flow.
			flow.checkCircularDependencies();
		}
		catch (InvalidParameterException ex)
		{
			throw new InvalidParameterException(createCircularDependencyMessage(null, ex.getMessage(), flow));
		}
		JFFlow jfFlow = new JFFlow(name);
		jfFlow.setDescription(flow.getDescription());
		// Maps each item's id to the JFJob or JFFlow built for it, so the second pass can resolve
		// dependencies on items listed later.
		Map<String, Object> items = new HashMap<String, Object>();
		String handlers = flow.getJobDefaultExceptionHandlers();
		for (DisplayInfo item : flow.getJobs())
		{
			if (item instanceof JobInfo)
			{
				JobInfo info = (JobInfo) item;
				JFJob job = new JFJob(info.getName());
				String command = info.getJCL();
				// JCL is preferred; the raw command line is used only when JCL is null or empty,
				// and a job with neither fails the whole build.
				if (command == null || command.length() == 0)
					command = info.getRawCommandLine();
				if (command == null)
					throw new SchedulerException(MessageFormat.format(m_bundle.getString("LSFScheduler.NoCommand.fmt"), info.getName()));
				job.setCommand(command);
				job.setUser(info.getUserId());
				job.setOutput(m_stdout);
				job.setError(m_stderr);
				try
				{
					if (handlers != null && handlers.length() > 0)
						job.initHandlersFromDefinition(handlers);
				}
				catch (JFException e)
				{
					throw new SchedulerException(e.getLocalizedMessage());
				}
				jfFlow.addJob(job);
				items.put(info.getId(), job);
			}
			else if (item instanceof FlowInfo)
			{
				// A sub-flow is built recursively under its own name with its own item map, so its
				// dependencies resolve only among its own items.
				JFFlow subflow = processFlow((FlowInfo) item, item.getName());
				jfFlow.addFlow(subflow);
				items.put(item.getId(), subflow);
			}
		}
		// Runs once every item exists; when getEvent returns null, that null is passed to
		// setDependency as it is.
		for (DisplayInfo item : flow.getJobs())
		{
			Object target = items.get(item.getId());
			if (target instanceof JFJob)
				((JFJob) target).setDependency(getEvent(flow.getEvent((JobInfo) item), items));
			else if (target instanceof JFFlow)
				((JFFlow) target).setDependency(getEvent(flow.getEvent((FlowInfo) item), items));
		}
		return jfFlow;
	}

	/**
	 * The server condition for an event: job and flow events on the items of this flow, time
	 * events on a calendar made from their recurrence, file events, and groups of them (type 0 AND,
	 * others OR). Job events on items outside the flow give none.
	 */
	private JFEvent getEvent(DisplayInfo info, Map<String, Object> items) throws SchedulerException
	{
		// Members that translate to null are dropped and a group left empty becomes null; event
		// type 0 builds an AND group, any other type an OR group.
		if (info instanceof GroupingEventInfo)
		{
			List<JFEvent> events = new ArrayList<JFEvent>();
			for (DisplayInfo dependency : ((GroupingEventInfo) info).getDependencies())
			{
				JFEvent event = getEvent(dependency, items);
				if (event != null)
					events.add(event);
			}
			return events.isEmpty() ? null : new JFEventGroup(((GroupingEventInfo) info).getEventType() == 0, events);
		}
		if (info instanceof JobEventInfo)
		{
			JobEventInfo event = (JobEventInfo) info;
			// Resolved by id through the item map; an event on a job or flow not built in this map
			// returns null.
			Object item = items.get(event.getJobInfo().getId());
			if (item instanceof JFJob)
				return new LSFJobEvent((JFJob) item, event.getEventType(), event.getOperator(), event.getValue()).getEvent();
			if (item instanceof JFFlow)
				return new LSFJobEvent((JFFlow) item, event.getEventType(), event.getOperator(), event.getValue()).getEvent();
			return null;
		}
		if (info instanceof TimeEventInfo)
		{
			TimeEventInfo time = (TimeEventInfo) info;
			// "*" is used without a recurrence; otherwise createCalendar builds a calendar from
			// it, storing it on the server when a connection can be made.
			String calendar = "*";
			if (time.getRecurrence() != null)
				calendar = createCalendar(time.getRecurrence()).getName();
			return new JFTimeEvent(calendar, time.getHours(), time.getMinutes(), String.valueOf(time.getDuration()));
		}
		if (info instanceof FileEventInfo)
		{
			FileEventInfo file = (FileEventInfo) info;
			// Code 23, for example, gives index 2 and ">"; a code outside 21 to 26 passes null as
			// the operator.
			int operator = file.getOperator() - 21;
			return new JFFileEvent(file.getFileName(), file.getEventType(), operator >= 0 && operator < 6 ? Operators[operator] : null, file.getValue());
		}
		return null;
	}

	public boolean removeFlow(String flowName) throws SchedulerException
	{
		return session().removeFlow(flowName);
	}

	public boolean removeFlow(FlowInfo flow, String triggerType) throws SchedulerException
	{
		// The trigger type picks which of the two server names is removed; only a successful
		// removal clears the submitted state and definition id.
		boolean rc = removeFlow("RunNow".equals(triggerType) ? runNowName(genFlowName(flow)) : genFlowName(flow));
		if (rc)
		{
			flow.setFlowSubmitted(false);
			flow.setScheduleDefinitionId("");
		}
		return rc;
	}

	public boolean isFlowScheduled(String flowName)
	{
		try
		{
			// A failure to connect counts as not scheduled.
			return session().getFlow(flowName) != null;
		}
		catch (SchedulerException e)
		{
			return false;
		}
	}

	public boolean isFlowScheduled(FlowInfo flow)
	{
		return isFlowScheduled(genFlowName(flow));
	}

	public boolean verifyFlowScheduled(FlowInfo flow) throws SchedulerException
	{
		return isFlowScheduled(flow);
	}

	// ======================================================
	// H i s t o r y
	// ======================================================

	private static FlowHistory history(JFFlowInstance run)
	{
		// A finished run with server state 1 gets status 0, any other finished state status 1, so
		// OSFlowHistory reports completed (0) or failed (1); an unfinished run reports 3.
		OSFlowHistory history = new OSFlowHistory(run.getID(), run.getFlowName(), run.getFlowName(), run.getUser(), run.getStartTime());
		if (run.getFinishTime() != null)
			history.setFinished(run.getFinishTime(), run.getState() == 1 ? 0 : 1);
		return history;
	}

	private List<FlowHistory> histories(String flowName, String user, int count) throws SchedulerException
	{
		List<FlowHistory> list = new ArrayList<FlowHistory>();
		// Every run on the server is fetched; a run matches the flow's name or its "RunNow_" form,
		// and the user only when one is given.
		for (JFFlowInstance run : session().getFlowInstances(null))
		{
			// Runs are kept in the server's order until count is reached; a count of zero or less
			// gives an empty list.
			if (list.size() < count && (flowName == null || run.getFlowName().equals(flowName) || run.getFlowName().equals(runNowName(flowName)))
			    && (user == null || user.equals(run.getUser())))
				list.add(history(run));
		}
		return list;
	}

	public FlowHistory getFlowHistory(FlowInfo flow) throws SchedulerException
	{
		List<FlowHistory> list = histories(genFlowName(flow), null, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<FlowHistory> getFlowHistoryList(String userid, List<FlowInfo> flowList, int count) throws SchedulerException
	{
		List<FlowHistory> list = new ArrayList<FlowHistory>();
		// count limits each flow separately, so the list can hold count times the number of flows,
		// grouped in the order of flowList.
		for (FlowInfo flow : flowList)
			list.addAll(histories(genFlowName(flow), userid, count));
		return list;
	}

	// ======================================================
	// C a l e n d a r s
	// ======================================================

	/**
	 * The server's calendars are managed through the session.
	 */
	public Object getCalendarManager()
	{
		return m_session;
	}

	public String getCalAdminID()
	{
		return getCurrentUserID();
	}

	public LSFCalendar getCalendar(String schedulerCalenderName) throws SchedulerException
	{
		JFCalendar calendar = session().getCalendar(schedulerCalenderName);
		// A calendar fetched by name carries no recurrence, so its getDays returns null.
		return calendar == null ? null : new LSFCalendar(calendar, null);
	}

	/**
	 * The server's calendar of the recurrence; none before a user is logged on, as when a flow's
	 * trigger is built before its submission brings the credentials.
	 */
	public Calendar getCalendar(IRecurrenceInfo info) throws SchedulerException
	{
		// Returns null instead of throwing when no session can be made.
		if (m_session == null && !maketheConnection())
			return null;
		JFCalendar calendar = m_session.getCalendar(getCalendarName(info));
		return calendar == null ? null : new LSFCalendar(calendar, info);
	}

	/**
	 * Makes a calendar of the recurrence's dates in the coming year, "(yyyy/m/d,...)", and keeps it
	 * on the server; before a user is logged on, the flow's submission keeps it (see getEvent).
	 */
	public Calendar createCalendar(IRecurrenceInfo info) throws SchedulerException
	{
		java.util.Calendar from = new GregorianCalendar();
		java.util.Calendar to = (java.util.Calendar) from.clone();
		to.add(java.util.Calendar.DAY_OF_YEAR, 366);
		StringBuilder dates = new StringBuilder();
		try
		{
			// Each date becomes year/month/day, with the month made 1-based and no zero padding,
			// joined by commas after the opening parenthesis.
			for (java.util.Calendar date : info.getNextDates(from, to, 0))
				dates.append(dates.length() == 0 ? "(" : ",").append(date.get(java.util.Calendar.YEAR)).append('/')
				     .append(date.get(java.util.Calendar.MONTH) + 1).append('/').append(date.get(java.util.Calendar.DAY_OF_MONTH));
		}
		catch (Exception e)
		{
			SchedulerException ex = new SchedulerException(e.getLocalizedMessage());
			ex.initCause(e);
			throw ex;
		}
		// No dates gives "()"; the calendar keeps the recurrence's XML and is owned by "SYS".
		JFCalendar calendar = new JFCalendar(getCalendarName(info), dates.length() == 0 ? "()" : dates.append(')').toString(), info.toXML(), "SYS");
		// Without a connection the calendar is returned but not stored on the server.
		if (m_session != null || maketheConnection())
			m_session.addCalendar(calendar);
		return new LSFCalendar(calendar, info);
	}

	// ======================================================
	// N a m e s   a n d   c a p a b i l i t i e s
	// ======================================================

	public String getClassId()
	{
		return "a1661499-5d7d-4fcc-8fc3-c6509853e116";
	}

	public boolean isValidFlowName(String name)
	{
		return isValidName(name, getInvalidChars(true));
	}

	public boolean isValidJobName(String name)
	{
		return isValidName(name, getInvalidChars(false));
	}

	private static boolean isValidName(String name, String invalid)
	{
		// An empty name is invalid, and a null name throws NullPointerException here.
		if (name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++)
		{
			if (invalid.indexOf(name.charAt(i)) >= 0)
				return false;
		}
		return true;
	}

	/**
	 * Characters the server's dependency expressions and names use.
	 */
	public String getInvalidChars(boolean flow)
	{
		// Job names also exclude '@', besides every character flow names exclude.
		return flow ? "][:;)(#$/\\|&!=<>\"'" : "][:;)(#$/\\|&!=<>\"'@";
	}

	public boolean isHistorySupported()
	{
		return true;
	}

	public boolean isJobDependenciesEnabled()
	{
		return true;
	}

	public boolean isTimeDependenciesEnabled()
	{
		return true;
	}

	public boolean isFileDependenciesEnabled()
	{
		return true;
	}

	public List getAllSupportedEventTypes()
	{
		return LSFJobEvent.getAllEvents();
	}
}
