/*
 * Stand-in for the platform services' ServiceException: a failed request to a platform service.
 */
package com.ralnoro.services;

public class ServiceException extends Exception
{
	public ServiceException(String message)
	{
		super(message);
	}

	public ServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
