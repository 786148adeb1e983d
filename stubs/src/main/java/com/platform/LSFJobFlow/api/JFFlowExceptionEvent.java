// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

/**
 * A sub-flow's exception, with the kinds of JFJobExceptionEvent.
 */
public class JFFlowExceptionEvent extends JFEvent
{
	public JFFlowExceptionEvent(JFFlow flow, int kind)
	{
		super(JFJobExceptionEvent.Kinds, flow.getName(), kind, null, 0);
	}

	public JFFlowExceptionEvent(JFFlow flow, int kind, int value)
	{
		super(JFJobExceptionEvent.Kinds, flow.getName(), kind, ">", value);
	}
}
