/*
 * Stand-in for the metadata client's MdFactoryListener: told of objects created, deleted or
 * modified in the repository, by this process or another one sharing the repository file.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdFactoryListener
{
	void MdObjectsCreated(MdFactoryEvent evt) throws RemoteException;

	void MdObjectsDeleted(MdFactoryEvent evt) throws RemoteException;

	void MdObjectsModified(MdFactoryEvent evt) throws RemoteException;
}
