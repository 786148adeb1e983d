/*
 * Stand-in for the metadata client's security utility: counts associations of an object.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class SecurityUtil
{
	/** How many objects the named association of the object holds; none for a null object. */
	public int getAssociationCountForObject(Object object, String association) throws MdException, RemoteException
	{
		return object == null ? 0 : MdObjectStoreImpl.record(object).assoc(association).size();
	}
}
