// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

/**
 * A condition on a job or flow (or a time, a file, a group of conditions), written as the
 * server's dependency expression, for example "done(Extract)" or "exit(Load) > 4".
 */
public abstract class JFEvent
{
	private final String m_expression;

	protected JFEvent(String expression)
	{
		m_expression = expression;
	}

	protected JFEvent(String[] kinds, String source, int kind, String operator, int value)
	{
		this(kinds[kind] + "(" + source + ")" + (operator != null ? " " + operator + " " + value : ""));
	}

	public String getExpression()
	{
		return m_expression;
	}

	public String toString()
	{
		return m_expression;
	}
}
