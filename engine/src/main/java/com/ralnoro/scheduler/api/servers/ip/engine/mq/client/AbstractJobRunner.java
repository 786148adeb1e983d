package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.Job;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Implements the boilerplate elements of the JobRunner interface
 */
public abstract class AbstractJobRunner implements JobRunner {
	
	public abstract int runJob(Job jobDefinition, String rendevousID, PrintStream outputStream, PrintStream errorStream) throws InterruptedException;
	public abstract void killJob(String rendevousID, boolean force);
	public abstract List<String> getApplicationIDs();
	
	/**
	 * Generates an ID that is name/hostName, e.g. CommandLine-Renderer (servername)
	 * @return
	 */
	public String getID() {
		// Example: name "CommandLine-Renderer" on host "node1" gives "CommandLine-Renderer
		// (node1)".
		return getName() + " (" + getHostName() + ")";
	}
	
	/**
	 * Implement to return name of the server
	 * @return
	 */
	public abstract String getName();
		
	public String getHostName() {
		String hostname = "Unknown";

		// Looked up again on every call; if the local host cannot be resolved, the result is
		// "Unknown" rather than an exception.
		try { hostname = InetAddress.getLocalHost().getHostName(); } catch (UnknownHostException e) { /* not vital information */ }

		return hostname;
	}
}
