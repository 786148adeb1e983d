/*
 * Stand-in for the metadata client's Transformation: something that runs, with a role and the
 * files it is made from.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Transformation extends Root
{
	String getTransformRole() throws RemoteException;

	void setTransformRole(String role) throws RemoteException;

	AssociationList getSourceCodes() throws RemoteException;

	AssociationList getSourceSpecifications() throws RemoteException;

	/** The servers the transformation runs on. */
	AssociationList getComputeLocations() throws RemoteException;
}
