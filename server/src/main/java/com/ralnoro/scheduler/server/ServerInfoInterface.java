package com.ralnoro.scheduler.server;

import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.model.SchedulerException;

import java.rmi.RemoteException;

/**
 * A flow or job as the plug-in holds it, backed by a JFJob in the metadata repository.
 */
public interface ServerInfoInterface {
	/**
	 * Reads the JFJob behind this entry from the repository of the given ServerUtilities.
	 */
	public JFJob getMetadataObject(ServerUtilities util) throws SchedulerException, RemoteException, MdException;
}
