/*
 * Stand-in for the connection services' FatalConnectionFactoryException: a server that cannot be
 * reached.
 */
package com.ralnoro.services.connection;

public class FatalConnectionFactoryException extends Exception
{
	public FatalConnectionFactoryException(String message)
	{
		super(message);
	}
}
