/*
 * Stand-in for the connection factory of the workspace server: opens a workspace on the server at
 * host and port. The stand-in's workspace server is this machine's file system, so only a host
 * naming this machine can be reached; sign-in is not rebuilt and any user is accepted.
 */
package com.ralnoro.iom;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SAS.LocalWorkspace;
import com.ralnoro.services.connection.FatalConnectionFactoryException;
import com.ralnoro.services.connection.InvalidCredentialsException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;

public final class WorkspaceFactory
{
	public static IWorkspace connect(String host, int port, String user, String password) throws InvalidCredentialsException, FatalConnectionFactoryException
	{
		try
		{
			InetAddress address = InetAddress.getByName(host);
			if (!address.isLoopbackAddress() && !address.isAnyLocalAddress() && NetworkInterface.getByInetAddress(address) == null)
			{
				throw new FatalConnectionFactoryException("No workspace server at " + host + ":" + port + ": only this machine's is available");
			}
		}
		catch (IOException e)
		{
			FatalConnectionFactoryException fe = new FatalConnectionFactoryException("Cannot reach " + host + ":" + port + ": " + e.getMessage());
			fe.initCause(e);
			throw fe;
		}
		return new LocalWorkspace();
	}
}
