/*
 * Stand-in for the metadata client's MdFactory: the connection to a metadata repository, making
 * stores and objects, answering searches and telling listeners of changes.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdFactory
{
	/** Opens the repository; the stand-in accepts any user and password. */
	void makeOMRConnection(String host, String port, String user, String password) throws MdException, RemoteException;

	MdObjectStore createObjectStore() throws RemoteException;

	MdObjectStore createObjectStore(Object parent, String name) throws RemoteException;

	/** A new object of the type, named name, in the store; the store's update writes it. */
	Root createComplexMetadataObject(MdObjectStore store, Object parent, String name, String type, String repos) throws MdException, RemoteException;

	RepositoryUtil getRepositoryUtil() throws RemoteException;

	OMIUtil getOMIUtil() throws RemoteException;

	SecurityUtil getSecurityUtil() throws RemoteException;

	/** Tells the listener of changes to objects of the given types (all types when null). */
	void addMdFactoryListener(MdFactoryListener listener, String[] types) throws RemoteException;

	void removeMdFactoryListener(MdFactoryListener listener) throws RemoteException;
}
