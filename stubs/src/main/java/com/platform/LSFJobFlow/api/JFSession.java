// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

/**
 * A user's session with the job-flow server at a host and port. What is submitted is kept per
 * server for the life of this process: flow definitions, started runs and calendars.
 */
public class JFSession
{
	/** Version of the server this client library talks to. */
	public static final String SERVER_VERSION = "7.0";

	private static final Map<String, Server> m_servers = new HashMap<String, Server>();

	private static class Server
	{
		Map<String, JFFlow> flows = new LinkedHashMap<String, JFFlow>();
		List<JFFlowInstance> instances = new ArrayList<JFFlowInstance>();
		Map<String, JFCalendar> calendars = new LinkedHashMap<String, JFCalendar>();
		long nextID = 1;
	}

	private final Server m_server;
	private final String m_user;

	private JFSession(Server server, String user)
	{
		m_server = server;
		m_user = user;
	}

	public static JFSession login(String host, int port, String user, String password) throws LoginException
	{
		if (user == null || user.length() == 0 || password == null)
			throw new LoginException("A user name and password are required by " + host + ":" + port);
		synchronized (m_servers)
		{
			return new JFSession(m_servers.computeIfAbsent(host.toLowerCase() + ":" + port, k -> new Server()), user);
		}
	}

	public String getServerVersion()
	{
		return SERVER_VERSION;
	}

	/**
	 * Keeps a flow definition, replacing one of the same name.
	 */
	public synchronized void submitFlow(JFFlow flow) throws JFException
	{
		if (flow.getJobs().isEmpty() && flow.getFlows().isEmpty())
			throw new JFException("The flow " + flow.getName() + " has no jobs.");
		if (flow.getUser() == null)
			flow.setUser(m_user);
		m_server.flows.put(flow.getName(), flow);
	}

	public synchronized JFFlow getFlow(String name)
	{
		return m_server.flows.get(name);
	}

	public synchronized boolean removeFlow(String name)
	{
		return m_server.flows.remove(name) != null;
	}

	/**
	 * Starts a run of a kept flow.
	 * @return the run's id
	 */
	public synchronized long runFlow(String name) throws JFException
	{
		if (!m_server.flows.containsKey(name))
			throw new JFException("No flow " + name + " is defined.");
		JFFlowInstance instance = new JFFlowInstance(m_server.nextID++, name, m_user);
		m_server.instances.add(0, instance);
		return instance.getID();
	}

	/**
	 * Runs of the flow (all flows for null), newest first.
	 */
	public synchronized List<JFFlowInstance> getFlowInstances(String name)
	{
		List<JFFlowInstance> list = new ArrayList<JFFlowInstance>();
		for (JFFlowInstance instance : m_server.instances)
		{
			if (name == null || name.equals(instance.getFlowName()))
				list.add(instance);
		}
		return list;
	}

	public synchronized JFCalendar getCalendar(String name)
	{
		return m_server.calendars.get(name);
	}

	public synchronized void addCalendar(JFCalendar calendar)
	{
		m_server.calendars.put(calendar.getName(), calendar);
	}
}
