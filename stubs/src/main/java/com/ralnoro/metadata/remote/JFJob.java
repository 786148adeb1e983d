/*
 * Stand-in for the metadata client's JFJob: a scheduled job or flow. A flow holds its steps in
 * its first job activity.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface JFJob extends Job
{
	AssociationList getJobActivities() throws RemoteException;

	/** The job definition this scheduled job runs. */
	AssociationList getAssociatedJob() throws RemoteException;
}
