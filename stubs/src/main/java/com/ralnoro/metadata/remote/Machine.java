/*
 * Stand-in for the metadata client's Machine: a host and the servers deployed on it.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Machine extends Root
{
	AssociationList getDeployedComponents() throws RemoteException;
}
