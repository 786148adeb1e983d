/*
 * Stand-in for the console host's FilterRule: one condition of a filter, a column name, a
 * condition code and a value. The codes are those the scheduler's queries use: 0 equals, 1 starts
 * with, 2 ends with, 3 contains, 4 greater than, 5 less than, 6 equal, 7 not equal (4 to 7 compare
 * numbers when both sides are numbers), 8 equals one of the ';'-separated values.
 */
package com.ralnoro.filter.model;

public class FilterRule
{
	private String m_columnName;
	private int m_condition;
	private String m_value;

	public FilterRule(String columnName, int condition, String value)
	{
		m_columnName = columnName;
		m_condition = condition;
		m_value = value;
	}

	public String getColumnName()
	{
		return m_columnName;
	}

	public int getCondition()
	{
		return m_condition;
	}

	public String getValue()
	{
		return m_value;
	}

	/** Tests a cell's text against this rule; null reads as "". */
	public boolean matches(String text)
	{
		if (text == null)
			text = "";
		switch (m_condition)
		{
			case 0:
				return text.equals(m_value);
			case 1:
				return text.startsWith(m_value);
			case 2:
				return text.endsWith(m_value);
			case 3:
				return text.contains(m_value);
			case 4:
			case 5:
			case 6:
			case 7:
				int c = compare(text, m_value);
				return m_condition == 4 ? c > 0 : m_condition == 5 ? c < 0 : m_condition == 6 ? c == 0 : c != 0;
			case 8:
				for (String v : m_value.split(";"))
				{
					if (text.equals(v))
						return true;
				}
				return false;
			default:
				return false;
		}
	}

	private static int compare(String a, String b)
	{
		try
		{
			return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
		}
		catch (NumberFormatException ex)
		{
			return a.compareTo(b);
		}
	}
}
