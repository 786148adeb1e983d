/*
 * Stand-in for the metadata client's File: a file name and extension in one or more directories.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface File extends Root
{
	String getFileName() throws RemoteException;

	void setFileName(String name) throws RemoteException;

	String getFileExtension() throws RemoteException;

	void setFileExtension(String extension) throws RemoteException;

	AssociationList getDirectories() throws RemoteException;
}
