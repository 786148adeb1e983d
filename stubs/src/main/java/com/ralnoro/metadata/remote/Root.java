/*
 * Stand-in for the metadata client's Root: a stored metadata object with a description, times,
 * properties and folders, that can be deleted and whose store writes it back.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;
import java.util.List;

public interface Root extends CMetadata
{
	String getDesc() throws RemoteException;

	void setDesc(String desc) throws RemoteException;

	/** Creation time, ddMMMyyyy:HH:mm:ss in GMT. */
	String getMetadataCreated() throws RemoteException;

	/** Last change, ddMMMyyyy:HH:mm:ss in GMT. */
	String getMetadataUpdated() throws RemoteException;

	AssociationList getProperties() throws RemoteException;

	/** The folders holding the object. */
	List<Tree> getTrees() throws RemoteException;

	MdObjectStore getObjectStore() throws RemoteException;

	/** Marks the object deleted; the store's next update removes it from the repository. */
	boolean delete() throws MdException, RemoteException;

	/** Writes every change made in the object's store to the repository. */
	void updateMetadataAll() throws MdException, RemoteException;
}
