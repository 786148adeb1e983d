// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

/**
 * A job's exception: kind 0 failure ignored, 1 warning, 2 no warning, 3 run time over value
 * minutes, 4 CPU time over value minutes.
 */
public class JFJobExceptionEvent extends JFEvent
{
	static final String[] Kinds = { "ignored", "warning", "nowarning", "overrun", "cputime" };

	public JFJobExceptionEvent(JFJob job, int kind)
	{
		super(Kinds, job.getName(), kind, null, 0);
	}

	public JFJobExceptionEvent(JFJob job, int kind, int value)
	{
		super(Kinds, job.getName(), kind, ">", value);
	}
}
