// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

/**
 * A sub-flow's state: kind 0 failed, 1 done, 2 exit code compared with a value.
 */
public class JFFlowEvent extends JFEvent
{
	static final String[] Kinds = { "flowexit", "flowdone", "flowexit" };

	public JFFlowEvent(JFFlow flow, int kind)
	{
		super(Kinds, flow.getName(), kind, null, 0);
	}

	public JFFlowEvent(JFFlow flow, int kind, String operator, int value)
	{
		super(Kinds, flow.getName(), kind, operator, value);
	}
}
