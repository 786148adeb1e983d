/*
 * Stand-in for the connection services' InvalidCredentialsException: a server refused the user's
 * credentials. The stand-ins accept any credentials, so none of them throws it; callers catch it.
 */
package com.ralnoro.services.connection;

public class InvalidCredentialsException extends Exception
{
	public InvalidCredentialsException(String message)
	{
		super(message);
	}
}
