/*
 * Stand-in for the metadata client's TCPIPConnection: a host and port a server listens on.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TCPIPConnection extends Root
{
	String getHostName() throws RemoteException;

	int getPort() throws RemoteException;

	void setHostName(String host) throws RemoteException;

	void setPort(int port) throws RemoteException;
}
