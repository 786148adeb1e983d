// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

/**
 * A named calendar: its expression (for example a date list "(2024/1/1,2024/12/25)"), a
 * description and its owner.
 */
public class JFCalendar
{
	private String m_name;
	private String m_expression;
	private String m_description;
	private String m_owner;

	public JFCalendar(String name, String expression, String description, String owner)
	{
		m_name = name;
		m_expression = expression;
		m_description = description;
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

	public void setExpression(String expression)
	{
		m_expression = expression;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	public String getOwner()
	{
		return m_owner;
	}
}
