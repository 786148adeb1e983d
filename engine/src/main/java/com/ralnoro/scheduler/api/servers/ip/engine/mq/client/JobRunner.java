package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.Job;

import java.io.PrintStream;
import java.util.List;

/**
 * Runs the jobs a job server takes from the job queue (AbstractJobRunner is the base of them).
 */
public interface JobRunner {
	/**
	 * @return the job's exit code
	 * @throws InterruptedException if the job was killed
	 */
	int runJob(Job jobDefinition, String rendevousID, PrintStream outputStream, PrintStream errorStream) throws InterruptedException;

	void killJob(String rendevousID, boolean force);

	/**
	 * @return the application IDs (job queue selectors) of the jobs this runner takes
	 */
	List<String> getApplicationIDs();

	String getID();

	String getName();
}
