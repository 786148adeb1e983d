// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

/**
 * A job's state: kind 0 failed ("exit"), 1 done, 2 started; or its exit code compared with a value.
 */
public class JFJobEvent extends JFEvent
{
	static final String[] Kinds = { "exit", "done", "started" };

	public JFJobEvent(JFJob job, int kind)
	{
		super(Kinds, job.getName(), kind, null, 0);
	}

	public JFJobEvent(JFJob job, String operator, int value)
	{
		super(Kinds, job.getName(), 0, operator, value);
	}
}
