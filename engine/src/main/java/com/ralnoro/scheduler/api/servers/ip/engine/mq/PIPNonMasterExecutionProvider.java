package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionCallback;
import com.ralnoro.scheduler.api.servers.ip.engine.InProcessExecutionProviderBase;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.UserInfo;

/**
 * Used when the Scheduler Engine isn't running on a Master JVM
 *  
 */
public class PIPNonMasterExecutionProvider extends InProcessExecutionProviderBase {

	public PIPNonMasterExecutionProvider(ClientLogger logger, ClusterSupport clusterSupport) {
		super(logger, clusterSupport);
	}

	/**
	 * Declines every job by always returning false, so this provider never runs work itself.
	 */
	@Override
	public boolean executeJob(Job j, ExecutionCallback callback, UserInfo userInfo) {
		//All work accepted out of the scope of this provider
		return false;
	}

	@Override
	public void killJob(String rendevousID) {
		//Not implemented in this provider
	}

	/**
	 * Always returns null; this provider never issues flow IDs.
	 */
	public String getNewFlowID(TopLevelFlow flow) {
		//Not implemented in this provider
		return null;
	}

	/**
	 * Cleans up the cluster server used by this provider
	 */
	@Override
	public void shutdown(long timeMS) {
		// The base shutdown runs first and the clustering server is cleaned up after it; if the
		// base call throws, cleanup is skipped.
		super.shutdown(timeMS);
		this.getClusteringServer().cleanup();
	}
	
}
