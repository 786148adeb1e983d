/*
 * Stand-in for the metadata client's Directory: a directory path on a server.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Directory extends Root
{
	String getDirectoryName() throws RemoteException;

	void setDirectoryName(String path) throws RemoteException;

	AssociationList getFiles() throws RemoteException;
}
