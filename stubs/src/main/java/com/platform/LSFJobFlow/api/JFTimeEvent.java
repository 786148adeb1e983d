// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

/**
 * The hours and minutes (lists or "*") of the days of a calendar, valid for a duration.
 */
public class JFTimeEvent extends JFEvent
{
	public JFTimeEvent(String calendar, String hours, String minutes, String duration)
	{
		super("time(" + calendar + ":" + hours + ":" + minutes + ":" + duration + ")");
	}
}
