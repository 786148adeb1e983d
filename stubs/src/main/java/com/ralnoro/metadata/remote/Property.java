/*
 * Stand-in for the metadata client's Property: a named value attached to an object.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Property extends Root
{
	String getPropertyName() throws RemoteException;

	void setPropertyName(String name) throws RemoteException;

	String getDefaultValue() throws RemoteException;

	void setDefaultValue(String value) throws RemoteException;
}
