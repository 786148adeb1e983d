package com.ralnoro.scheduler.model;

/**
 * Generates the program of a job that is being deployed, for the application server it will run
 * on.
 */
public interface DeployedJobCodeGenerationInterface {

	public void setAppServer(SASAppServer server);

	public void setJob(DisplayInfo job);

	/** The program text of the job set last. */
	public String generateSource() throws SchedulerException;
}
