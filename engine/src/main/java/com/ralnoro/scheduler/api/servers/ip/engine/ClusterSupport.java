package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Map;

/**
 * Ties an execution provider to a cluster of engines: which member is the master, where jobs run,
 * and the relay of job status, used times and sessions to the master.
 */
public interface ClusterSupport {
	ExecutionContext assignExecutionContext(RunningJob job);

	void killJob(RunningJob job, boolean includeDependent);

	void saveUsedTimesImpl(String flowID, Map<String, Long> usedTimes);

	Map<String, Map<String, Long>> getUsedTimesImpl();

	void persistSessionHook(UserInfo user, AbstractUserSession session);

	void setManager(FlowManager manager);

	boolean isMasterServer();

	/**
	 * @return the master to forward session calls to, or null while this member is the master
	 */
	MasterServer getMasterServer();

	void markJobFinished(String rendevousID, int statusCode, int exitCode);

	void updateJobStartInfo(String rendevousID, long startTime, String rendererName);

	void cleanup();
}
