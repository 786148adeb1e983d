package com.ralnoro.scheduler.api.servers.os;

import com.ralnoro.scheduler.api.servers.FlowHistory;

import java.util.Date;

/**
 * One run of a flow's script, as read back from the run log in the scheduler's output directory.
 * State, as IPFlowHistory reports the engine's runs: 0 completed, 1 exited with an error,
 * 3 running; status: the script's exit code, the highest exit code of the jobs that ran.
 */
public class OSFlowHistory implements FlowHistory
{
	private long m_id;
	private String m_flowName;
	private String m_scriptName;
	private Date m_startTime;
	private Date m_finishTime;
	private int m_status;

	public OSFlowHistory(long id, String flowName, String scriptName, String user, Date startTime)
	{
		m_id = id;
		m_flowName = flowName;
		m_scriptName = scriptName;
		m_startTime = startTime;
	}

	public void setFinished(Date finishTime, int status)
	{
		m_finishTime = finishTime;
		m_status = status;
	}

	public long getID()
	{
		return m_id;
	}

	public Date getStartTime()
	{
		return m_startTime;
	}

	public Date getFinishTime()
	{
		return m_finishTime;
	}

	public int getState()
	{
		if (m_finishTime == null)
			return 3;
		return (m_status == 0) ? 0 : 1;
	}

	public int getStatus()
	{
		return m_status;
	}

	public String getInstanceName()
	{
		return String.valueOf(m_id);
	}

	public String getFlowName()
	{
		return m_flowName;
	}

	public String getSchedulerFlowName()
	{
		return m_scriptName;
	}

	public int getErrorCode()
	{
		return m_status;
	}
}
