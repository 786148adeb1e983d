package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A place a job can run: the provider itself or a worker node of a cluster.
 */
public interface ExecutionContext {
	/**
	 * Starts the job. Completion is reported later through the flow manager (or the cluster).
	 * 
	 * @return false if the job could not be handed over
	 */
	boolean execute(Job j, String flowID, String flowInstanceID, String rendevousID, UserInfo userInfo);

	/**
	 * @return a printable name of the node the job runs on (kept in the job's history)
	 */
	String getWorkerNodePrintString();
}
