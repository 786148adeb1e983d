package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.scheduler.model.FlowInfo;

/**
 * What a scheduler being initialized needs to redeploy its flows from metadata, and whom it tells
 * when that is done.
 */
public interface SchedulerInitializationCallback
{
	/**
	 * Called when the redeploy has finished, whether or not every flow could be redeployed.
	 */
	public void schedulerInitializationCompleted();

	/**
	 * @return {user, password} to schedule the flow as
	 */
	public String[] getSchedulerCredentials(FlowInfo flow);

	/**
	 * @return the metadata store the flows are read from
	 */
	public MdObjectStore getJomaStore();
}
