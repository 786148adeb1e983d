package com.ralnoro.scheduler.api.servers.sasprocs;

import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IFileref;
import com.ralnoro.iom.SAS.ITextStream;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.StreamOpenMode;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.scheduler.api.servers.os.OSFlowHistory;
import com.ralnoro.scheduler.api.servers.os.OSScheduler;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.TimeEventInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;

import org.omg.CORBA.StringHolder;

/**
 * Does the work of the operating-system scheduler. A flow is written, through the workspace
 * server's file service, as the shell script "&lt;flow&gt;.sh" in the scheduler's output
 * directory. The script runs the flow's jobs in the order of their dependencies (a job whose
 * dependency does not hold is skipped), appends their output to "&lt;flow&gt;.out" and records
 * each run in the directory's run log "flows.log", one line per event:
 * "run id|flow|user|START time", "...|JOB 'name' START time", "...|JOB 'name' END exit time" and
 * "...|END exit time" (times in seconds). A run-now flow's script is started at once; a flow with
 * a time trigger is entered into the crontab of the account the workspace server runs under,
 * marked with the flow's name. Histories are read back from the run log.
 */
public class ProcScheduler
{
	private static final ResourceBundle m_bundle = ResourceBundle.getBundle(ProcScheduler.class.getPackage().getName() + ".PropertyBundle");
	private static final String RunLog = "flows.log";
	private static final String CronMark = " # OSScheduler flow ";
	private static final String FileRef = "OSSCHED";
	private static final String[] Operators = { "-eq", "-ne", "-gt", "-ge", "-lt", "-le" };

	private OSScheduler m_scheduler;
	private FlowInfo m_flow;
	private boolean m_now;
	private String m_outDir;
	private IWorkspace m_workspace;
	private String m_inFile;
	private Map<String, Integer> m_jobIndex = new HashMap<String, Integer>();

	public ProcScheduler(OSScheduler scheduler, FlowInfo flow, boolean now, String outDir, IWorkspace workspace)
	{
		m_scheduler = scheduler;
		m_flow = flow;
		m_now = now;
		m_outDir = outDir;
		m_workspace = workspace;
	}

	/**
	 * For removal. Crontab entries are those of the account the workspace server runs under, so the
	 * user is not needed to find them.
	 */
	public ProcScheduler(String userid, OSScheduler scheduler, IWorkspace workspace, String outDir)
	{
		this(scheduler, null, false, outDir, workspace);
	}

	public ProcScheduler(OSScheduler scheduler, FlowInfo flow, IWorkspace workspace, String outDir)
	{
		this(scheduler, flow, false, outDir, workspace);
	}

	public ProcScheduler(OSScheduler scheduler, IWorkspace workspace, String outDir)
	{
		this(scheduler, null, false, outDir, workspace);
	}

	/**
	 * Writes the flow's script. The generated text is kept for getINFile.
	 */
	public boolean processFlow() throws SchedulerException
	{
		String name = m_flow.getName();
		String user = m_scheduler.getCurrentUserID();
		StringBuilder sh = new StringBuilder("#!/bin/sh\n# Flow ").append(name).append(", written by the OS scheduler\n");
		sh.append("RUN=$(date +%s)$$\nFRC=0\n");
		sh.append("log() { echo \"$RUN|").append(logField(m_flow.toString())).append('|').append(logField(user))
		  .append("|$*\" >> ").append(quote(path(RunLog))).append("; }\n");
		sh.append("log START $(date +%s)\n");
		String out = quote(path(name + ".out"));
		for (JobInfo job : orderJobs())
		{
			int i = m_jobIndex.get(job.getId());
			String command = job.getJCL();
			if (command == null || command.length() == 0)
				command = job.getRawCommandLine();
			if (command == null)
				throw new SchedulerException(MessageFormat.format(m_bundle.getString("ProcScheduler.NoCommand.fmt"), job.getName()));
			String jobName = quote(job.getName().replace('\n', ' '));
			sh.append("if ").append(condition(m_flow.getEvent(job))).append("; then\n");
			sh.append("  log JOB ").append(jobName).append(" START $(date +%s)\n");
			sh.append("  (\n").append(command).append("\n  ) >> ").append(out).append(" 2>&1\n");
			sh.append("  RC_").append(i).append("=$?\n  S_").append(i).append("=1\n");
			sh.append("  log JOB ").append(jobName).append(" END $RC_").append(i).append(" $(date +%s)\n");
			sh.append("  if [ $RC_").append(i).append(" -gt $FRC ]; then FRC=$RC_").append(i).append("; fi\n");
			sh.append("fi\n");
		}
		sh.append("log END $FRC $(date +%s)\nexit $FRC\n");
		m_inFile = sh.toString();
		write(path(name + ".sh"), m_inFile);
		return true;
	}

	/**
	 * Starts the flow's script now, or enters it into the crontab for the times of the flow's
	 * trigger (a time event, or a group of them); other triggers are not supported.
	 * @return the started script's process id, or for a crontab entry the time it was made
	 */
	public long schedule(String flowName, String triggerType) throws SchedulerException
	{
		String script = path(flowName + ".sh");
		if (m_now || "RunNow".equals(triggerType))
		{
			try
			{
				return new ProcessBuilder("/bin/sh", script).redirectErrorStream(true)
				        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().pid();
			}
			catch (IOException e)
			{
				throw error(e);
			}
		}
		List<TimeEventInfo> times = new ArrayList<TimeEventInfo>();
		timeEvents(m_flow.getTriggerEvent().getEvent(), times);
		if (times.isEmpty())
			throw new UnsupportedOperationException(m_bundle.getString("ProcScheduler.TimeTriggerOnly.txt"));
		List<String> entries = new ArrayList<String>();
		for (TimeEventInfo time : times)
		{
			String fields = time.getMinutes().replace(';', ',') + " " + time.getHours().replace(';', ',') + " ";
			for (String days : cronDays(time.getRecurrence()))
				entries.add(fields + days + " * /bin/sh " + quote(script) + CronMark + flowName);
		}
		updateCrontab(flowName, entries);
		return System.currentTimeMillis();
	}

	/**
	 * Takes a flow out of the crontab and deletes its script. The name may carry the "RunNow_"
	 * prefix and the "user:" prefix of a generated flow name.
	 */
	public boolean remove(String name) throws SchedulerException
	{
		String flowName = name.startsWith("RunNow_") ? name.substring(7) : name;
		flowName = flowName.substring(flowName.lastIndexOf(':') + 1);
		boolean removed = updateCrontab(flowName, new ArrayList<String>());
		return delete(path(flowName + ".sh")) || removed;
	}

	/**
	 * Returns the runs of a flow (its toString, or "*" for every flow), newest first within each
	 * flow, at most max of them.
	 */
	public List getHistory(String flowKey, int max) throws SchedulerException
	{
		return histories(flowKey, null, max);
	}

	public List getUserHistory(String user, int max) throws SchedulerException
	{
		return histories("*", user, max);
	}

	public String getINFile()
	{
		return m_inFile;
	}

	public void dispose()
	{
		m_workspace = null;
		m_flow = null;
	}

	private List<OSFlowHistory> histories(String flowKey, String user, int max) throws SchedulerException
	{
		Map<String, OSFlowHistory> runs = new LinkedHashMap<String, OSFlowHistory>();
		for (String line : read(path(RunLog)))
		{
			String[] f = line.split("\\|", 4);
			if (f.length < 4 || !(flowKey.equals("*") || flowKey.equals(f[1])) || (user != null && !user.equals(f[2])))
				continue;
			String[] event = f[3].split(" ");
			if (event[0].equals("START"))
				runs.put(f[0], new OSFlowHistory(Long.parseLong(f[0]), f[1], f[1], f[2], new Date(Long.parseLong(event[1]) * 1000)));
			else if (event[0].equals("END") && runs.containsKey(f[0]))
				runs.get(f[0]).setFinished(new Date(Long.parseLong(event[2]) * 1000), Integer.parseInt(event[1]));
		}
		List<OSFlowHistory> list = new ArrayList<OSFlowHistory>(runs.values());
		list.sort(Comparator.comparing(OSFlowHistory::getFlowName).thenComparing(OSFlowHistory::getStartTime, Comparator.reverseOrder())
		          .thenComparing(OSFlowHistory::getID, Comparator.reverseOrder()));
		return new ArrayList<OSFlowHistory>(list.subList(0, Math.min(max, list.size())));
	}

	/**
	 * The flow's jobs, each after the jobs its dependencies name. Sub-flows are not run by this
	 * scheduler.
	 */
	private List<JobInfo> orderJobs()
	{
		Map<String, JobInfo> jobs = new LinkedHashMap<String, JobInfo>();
		for (DisplayInfo item : m_flow.getJobs())
		{
			if (item instanceof JobInfo)
				jobs.put(item.getId(), (JobInfo) item);
		}
		List<JobInfo> ordered = new ArrayList<JobInfo>();
		for (JobInfo job : jobs.values())
			place(job, jobs, ordered);
		return ordered;
	}

	private void place(JobInfo job, Map<String, JobInfo> jobs, List<JobInfo> ordered)
	{
		if (m_jobIndex.containsKey(job.getId()))
			return;
		m_jobIndex.put(job.getId(), 0);
		List<String> predecessors = new ArrayList<String>();
		dependencies(m_flow.getEvent(job), predecessors);
		for (String id : predecessors)
		{
			if (jobs.containsKey(id))
				place(jobs.get(id), jobs, ordered);
		}
		ordered.add(job);
		m_jobIndex.put(job.getId(), ordered.size());
	}

	private static void dependencies(DisplayInfo event, List<String> ids)
	{
		if (event instanceof GroupingEventInfo)
		{
			for (DisplayInfo d : ((GroupingEventInfo) event).getDependencies())
				dependencies(d, ids);
		}
		else if (event instanceof JobEventInfo)
			ids.add(((JobEventInfo) event).getJobInfo().getId());
	}

	/**
	 * The shell test for a job's dependency: job events 0 failure, 1 completion, 2 start,
	 * 3 exit code compared by operator 21-26 (=, !=, >, >=, <, <=); groups of type 0 are AND,
	 * others OR. Time and file events are not dependencies this scheduler supports and hold.
	 */
	private String condition(DisplayInfo event)
	{
		if (event instanceof GroupingEventInfo)
		{
			GroupingEventInfo group = (GroupingEventInfo) event;
			StringBuilder test = new StringBuilder();
			for (DisplayInfo d : group.getDependencies())
				test.append(test.length() == 0 ? "" : (group.getEventType() == 0 ? " && " : " || ")).append(condition(d));
			return test.length() == 0 ? "true" : "{ " + test + "; }";
		}
		if (event instanceof JobEventInfo)
		{
			JobEventInfo jobEvent = (JobEventInfo) event;
			Integer i = m_jobIndex.get(jobEvent.getJobInfo().getId());
			if (i == null)
				return "false";
			String ran = "[ \"$S_" + i + "\" = 1 ]";
			int operator = jobEvent.getOperator() - 21;
			switch (jobEvent.getEventType())
			{
			case 0:
				return "{ " + ran + " && [ $RC_" + i + " -ne 0 ]; }";
			case 3:
				return "{ " + ran + " && [ $RC_" + i + " " + Operators[operator >= 0 && operator < 6 ? operator : 0] + " " + jobEvent.getValue() + " ]; }";
			default:
				return ran;
			}
		}
		return "true";
	}

	private static void timeEvents(DisplayInfo event, List<TimeEventInfo> times)
	{
		if (event instanceof GroupingEventInfo)
		{
			for (DisplayInfo d : ((GroupingEventInfo) event).getDependencies())
				timeEvents(d, times);
		}
		else if (event instanceof TimeEventInfo)
			times.add((TimeEventInfo) event);
	}

	/**
	 * Day-of-month and month fields covering the recurrence's dates of the coming year, one pair
	 * per month ("* *" when it has none or takes every day).
	 */
	private static List<String> cronDays(IRecurrenceInfo recurrence) throws SchedulerException
	{
		List<String> days = new ArrayList<String>();
		if (recurrence == null)
		{
			days.add("* *");
			return days;
		}
		Calendar from = new GregorianCalendar();
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.DAY_OF_YEAR, 366);
		List<Calendar> dates;
		try
		{
			dates = recurrence.getNextDates(from, to, 0);
		}
		catch (Exception e)
		{
			throw error(e);
		}
		Map<Integer, TreeSet<Integer>> months = new TreeMap<Integer, TreeSet<Integer>>();
		for (Calendar date : dates)
			months.computeIfAbsent(date.get(Calendar.MONTH) + 1, m -> new TreeSet<Integer>()).add(date.get(Calendar.DAY_OF_MONTH));
		if (dates.size() >= 366)
			months.clear();
		for (Map.Entry<Integer, TreeSet<Integer>> month : months.entrySet())
			days.add(month.getValue().toString().replaceAll("[\\[\\] ]", "") + " " + month.getKey());
		if (days.isEmpty())
			days.add("* *");
		return days;
	}

	/**
	 * Replaces the crontab entries marked with the flow's name by the given ones.
	 * @return true if an entry was taken out
	 */
	private static boolean updateCrontab(String flowName, List<String> entries) throws SchedulerException
	{
		String[] listing = command(null, "crontab", "-l");
		StringBuilder table = new StringBuilder();
		boolean removed = false;
		for (String line : (listing[0].equals("0") ? listing[1] : "").split("\n"))
		{
			if (line.endsWith(CronMark + flowName))
				removed = true;
			else if (line.length() > 0)
				table.append(line).append('\n');
		}
		for (String entry : entries)
			table.append(entry).append('\n');
		String[] result = command(table.toString(), "crontab", "-");
		if (!result[0].equals("0"))
			throw new SchedulerException(MessageFormat.format(m_bundle.getString("ProcScheduler.CommandFailed.fmt"), "crontab", result[1]));
		return removed;
	}

	/**
	 * Runs a command with the given input; returns its exit code and output.
	 */
	private static String[] command(String input, String... command) throws SchedulerException
	{
		Process process = null;
		try
		{
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			if (input != null)
				process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
			process.getOutputStream().close();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			return new String[] { String.valueOf(process.waitFor()), output };
		}
		catch (IOException | InterruptedException e)
		{
			throw error(e);
		}
		finally
		{
			if (process != null)
				process.destroy();
		}
	}

	private String path(String file)
	{
		return new File(m_outDir, file).getAbsolutePath();
	}

	private IFileref fileref(String path) throws GenericError
	{
		return m_workspace.FileService().AssignFileref(FileRef, "DISK", path, "", new StringHolder());
	}

	private void write(String path, String text) throws SchedulerException
	{
		try
		{
			IFileref ref = fileref(path);
			try
			{
				ITextStream stream = ref.OpenTextStream(StreamOpenMode.StreamOpenModeForWriting, 32767);
				try
				{
					stream.Write(text);
				}
				finally
				{
					stream.Close();
				}
			}
			finally
			{
				m_workspace.FileService().DeassignFileref(FileRef);
			}
		}
		catch (GenericError e)
		{
			throw error(e);
		}
	}

	private List<String> read(String path) throws SchedulerException
	{
		List<String> lines = new ArrayList<String>();
		try
		{
			IFileref ref = fileref(path);
			try
			{
				if (ref.FileExists())
				{
					ITextStream stream = ref.OpenTextStream(StreamOpenMode.StreamOpenModeForReading, 32767);
					try
					{
						for (String text = stream.Read(32767); text.length() > 0; text = stream.Read(32767))
							lines.add(text);
					}
					finally
					{
						stream.Close();
					}
				}
			}
			finally
			{
				m_workspace.FileService().DeassignFileref(FileRef);
			}
		}
		catch (GenericError e)
		{
			throw error(e);
		}
		return List.of(String.join("", lines).split("\n"));
	}

	private boolean delete(String path) throws SchedulerException
	{
		try
		{
			IFileref ref = fileref(path);
			boolean exists = ref.FileExists();
			if (exists)
				ref.DeleteFile();
			m_workspace.FileService().DeassignFileref(FileRef);
			return exists;
		}
		catch (GenericError e)
		{
			throw error(e);
		}
	}

	private static String quote(String text)
	{
		return "'" + text.replace("'", "'\\''") + "'";
	}

	/**
	 * A value written into the run log from inside double quotes: no separators, no expansion.
	 */
	private static String logField(String text)
	{
		return String.valueOf(text).replaceAll("[|\n]", "_").replaceAll("([\"$`\\\\])", "\\\\$1");
	}

	private static SchedulerException error(Exception cause)
	{
		SchedulerException e = new SchedulerException(MessageFormat.format(m_bundle.getString("ProcScheduler.Failed.fmt"), cause.getLocalizedMessage()));
		e.initCause(cause);
		return e;
	}
}
