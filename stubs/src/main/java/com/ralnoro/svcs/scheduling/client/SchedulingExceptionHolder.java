// Stand-in for the scheduling web service client's fault (com.ralnoro.svcs.scheduling.client).
package com.ralnoro.svcs.scheduling.client;

/**
 * A request the scheduling service could not carry out.
 */
public class SchedulingExceptionHolder extends Exception
{
	private static final long serialVersionUID = 1L;

	public SchedulingExceptionHolder(String message, Throwable cause)
	{
		super(message, cause);
	}
}
