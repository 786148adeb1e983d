// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A flow: its jobs and sub-flows (each with the condition it waits for), the event that triggers
 * it and the user it belongs to.
 */
public class JFFlow
{
	private String m_name;
	private String m_user;
	private String m_timeZone;
	private JFEvent m_trigger;
	private JFEvent m_dependency;
	private List<JFJob> m_jobs = new ArrayList<JFJob>();
	private List<JFFlow> m_flows = new ArrayList<JFFlow>();

	public JFFlow(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	/** The stand-in does not keep the description. */
	public void setDescription(String description)
	{
	}

	public String getUser()
	{
		return m_user;
	}

	public void setUser(String user)
	{
		m_user = user;
	}

	public void setTimeZone(String timeZone)
	{
		m_timeZone = timeZone;
	}

	public void setTrigger(JFEvent trigger)
	{
		m_trigger = trigger;
	}

	public void setDependency(JFEvent dependency)
	{
		m_dependency = dependency;
	}

	public void addJob(JFJob job)
	{
		m_jobs.add(job);
	}

	public void addFlow(JFFlow flow)
	{
		m_flows.add(flow);
	}

	public List<JFJob> getJobs()
	{
		return m_jobs;
	}

	public List<JFFlow> getFlows()
	{
		return m_flows;
	}

	/**
	 * The flow's definition as text: one line for the flow, then one per job and sub-flow.
	 */
	public String getDefinition()
	{
		StringBuilder text = new StringBuilder("flow ").append(m_name).append(" user ").append(m_user);
		if (m_trigger != null)
			text.append(" trigger ").append(m_trigger).append(" timezone ").append(m_timeZone);
		if (m_dependency != null)
			text.append(" after ").append(m_dependency);
		text.append('\n');
		for (JFJob job : m_jobs)
		{
			text.append("job ").append(job.getName()).append(" user ").append(job.getUser());
			if (job.getDependency() != null)
				text.append(" after ").append(job.getDependency());
			text.append(" command ").append(job.getCommand()).append(" output ").append(job.getOutput())
			    .append(" error ").append(job.getError()).append(" handlers ").append(job.getHandlersDefinition()).append('\n');
		}
		for (JFFlow flow : m_flows)
			text.append(flow.getDefinition());
		return text.toString();
	}
}
