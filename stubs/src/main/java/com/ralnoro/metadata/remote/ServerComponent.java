/*
 * Stand-in for the metadata client's ServerComponent: a server definition (batch, scheduling or
 * workspace server), with its class id, the machine it runs on and its connections.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface ServerComponent extends Root
{
	String getClassIdentifier() throws RemoteException;

	void setClassIdentifier(String classId) throws RemoteException;

	Machine getAssociatedMachine() throws RemoteException;

	AssociationList getUsedByComponents() throws RemoteException;

	AssociationList getUsingComponents() throws RemoteException;

	AssociationList getSourceConnections() throws RemoteException;

	AssociationList getDataPackages() throws RemoteException;

	/** The flag is accepted for the original's sake: associations are always read whole here. */
	AssociationList getDataPackages(boolean refresh) throws MdException, RemoteException;

	void setProductName(String name) throws RemoteException;

	void setSoftwareVersion(String version) throws RemoteException;

	void setMajor(int major) throws RemoteException;

	void setMinor(int minor) throws RemoteException;
}
