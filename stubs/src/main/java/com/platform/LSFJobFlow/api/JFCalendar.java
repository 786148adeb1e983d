// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

/**
 * A named calendar: its expression (for example a date list "(2024/1/1,2024/12/25)") and its
 * owner; the description it is given is not kept.
 */
public class JFCalendar
{
	private String m_name;
	private String m_expression;
	private String m_owner;

	public JFCalendar(String name, String expression, String description, String owner)
	{
		m_name = name;
		m_expression = expression;
		m_owner = owner;
	}

	public String getName()
	{
		return m_name;
	}

	public String getExpression()
	{
		return m_expression;
	}

	public String getOwner()
	{
		return m_owner;
	}
}
