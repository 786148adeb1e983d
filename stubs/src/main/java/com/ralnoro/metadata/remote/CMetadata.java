/*
 * Stand-in for the metadata client's CMetadata: any metadata object, a repository included.
 * Objects are kept by MdFactoryImpl; getters and setters read and write the stored attributes.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface CMetadata
{
	String getId() throws RemoteException;

	/** The id qualified enough to find the object anywhere; object ids here already carry the repository. */
	String getFQID() throws RemoteException;

	String getName() throws RemoteException;

	void setName(String name) throws RemoteException;

	/** The metadata type name, such as "JFJob" or "Tree". */
	String getCMetadataType() throws RemoteException;
}
