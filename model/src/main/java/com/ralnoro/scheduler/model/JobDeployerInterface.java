package com.ralnoro.scheduler.model;

/**
 * Deploys and redeploys jobs to batch servers, and gives a batch server's JCL template.
 */
public interface JobDeployerInterface {

	public String getJCLTemplate(BatchServerInfo batchserver);

	public SchedulerResultSet deploy(DeployedJobInterface dialog);

	public SchedulerResultSet redeploy(DeployedJobInterface dialog);
}
