// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

/**
 * A request the job-flow server refused.
 */
public class JFException extends Exception
{
	public JFException(String message)
	{
		super(message);
	}
}
