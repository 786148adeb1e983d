package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the deployed jobs of the repository, to run under a ProgressIndicator. The filter is a
 * list of job names to leave out, or null. The list can be read anew from the server and can
 * hold the flows usable as subflows; the default reads the cached list, with subflows.
 */
public class ListOfJobs implements Runnable
{
	private ScheduleManager m_schmgr;
	private Object m_filter;
	private boolean m_readFromServer;
	private boolean m_withSubflows;
	private List<JobInfo> m_list = new ArrayList<JobInfo>();
	private String m_error = null;

	public ListOfJobs(ScheduleManager schmgr, Object filter)
	{
		this(schmgr, filter, false, true);
	}

	public ListOfJobs(ScheduleManager schmgr, Object filter, boolean readFromServer, boolean withSubflows)
	{
		m_schmgr = schmgr;
		m_filter = filter;
		m_readFromServer = readFromServer;
		m_withSubflows = withSubflows;
	}

	public void run()
	{
		try
		{
			List<?> all = m_schmgr.getServerUtilities().getAllJobsAndFlows(m_readFromServer);
			List<String> ids = new ArrayList<String>();
			for (JobInfo job : m_schmgr.getServerUtilities().getDeployedJobs((List<?>) m_filter))
			{
				if (m_withSubflows || !job.isSubflow())
					m_list.add(job);
				ids.add(job.getId());
			}
			for (Object o : m_withSubflows ? all : new ArrayList<Object>())
			{
				if (o instanceof FlowInfo && !ids.contains(((FlowInfo) o).getId()))
				{
					JobInfo subflow = new JobInfo(((FlowInfo) o).getName(), ((FlowInfo) o).getId(), null);
					subflow.setDisplayOnly(true);
					subflow.setAsSubflow();
					subflow.setLocation(((FlowInfo) o).getLocation());
					m_list.add(subflow);
				}
			}
		}
		catch (Exception ex)
		{
			m_error = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
		}
	}

	public boolean isError()
	{
		return m_error != null;
	}

	public String getErrorMessage()
	{
		return m_error;
	}

	public List<JobInfo> getList()
	{
		return m_list;
	}
}
