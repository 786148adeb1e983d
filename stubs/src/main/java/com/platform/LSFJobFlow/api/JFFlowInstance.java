// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

import java.util.Date;

/**
 * A run of a flow that was started on the server: state 0 running, 1 done, 2 exit, 3 killed.
 * This stand-in does not run the jobs itself, so a run stays in the state the server gave it.
 */
public class JFFlowInstance
{
	private long m_id;
	private String m_flowName;
	private String m_user;
	private Date m_startTime = new Date();
	private Date m_finishTime;
	private int m_state;

	JFFlowInstance(long id, String flowName, String user)
	{
		m_id = id;
		m_flowName = flowName;
		m_user = user;
	}

	public long getID()
	{
		return m_id;
	}

	public String getFlowName()
	{
		return m_flowName;
	}

	public String getUser()
	{
		return m_user;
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
		return m_state;
	}
}
