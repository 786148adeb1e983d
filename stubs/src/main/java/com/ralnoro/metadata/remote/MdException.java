/*
 * Stand-in for the metadata client's MdException: a failed metadata request (unknown repository,
 * object or type, or a repository file that cannot be read or written).
 */
package com.ralnoro.metadata.remote;

public class MdException extends Exception
{
	public MdException(String message)
	{
		super(message);
	}

	public MdException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
