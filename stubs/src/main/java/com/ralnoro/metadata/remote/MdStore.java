/*
 * Stand-in for the metadata client's MdStore: a place metadata objects are loaded into.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface MdStore
{
	MdFactory getFactory() throws RemoteException;
}
