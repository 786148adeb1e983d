/*
 * Stand-in for the workspace server's GenericError: a failed request to the server, here a file
 * that cannot be found, read or written.
 */
package com.ralnoro.iom.SASIOMDefs;

import org.omg.CORBA.UserException;

public class GenericError extends UserException
{
	public GenericError(String reason)
	{
		super(reason);
	}
}
