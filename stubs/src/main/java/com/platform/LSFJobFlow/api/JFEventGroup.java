// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

import java.util.List;

/**
 * Conditions that must all hold (and) or of which one must hold (or).
 */
public class JFEventGroup extends JFEvent
{
	public JFEventGroup(boolean and, List<JFEvent> events)
	{
		super(join(and, events));
	}

	private static String join(boolean and, List<JFEvent> events)
	{
		StringBuilder expression = new StringBuilder("(");
		for (JFEvent event : events)
			expression.append(expression.length() > 1 ? (and ? " && " : " || ") : "").append(event.getExpression());
		return expression.append(")").toString();
	}
}
