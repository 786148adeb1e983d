/*
 * Stand-in for the metadata client's MdObjectStore: a working set of metadata objects. Objects
 * read through it are its own copies; its changes, new objects and deletions reach the repository
 * file when updateMetadataAll is called. Implemented by MdFactoryImpl's stores.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdObjectStore extends MdStore
{
	/** The object with that id if the store has loaded it, else null. */
	Object getObject(String id) throws RemoteException;

	void updateMetadataAll() throws MdException, RemoteException;

	void dispose() throws RemoteException;

	boolean isDisposed() throws RemoteException;
}
