/*
 * Stand-in for the console host's FilterSelector: a named list of filter rules, all of which a
 * row must meet. Its definition text, which callers store, is one rule per ';', each rule
 * "column,condition,value" with column and value URL-encoded.
 */
package com.ralnoro.filter.model;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FilterSelector
{
	private String m_name;
	private List<FilterRule> m_rules = new ArrayList<FilterRule>();

	public FilterSelector(String name)
	{
		m_name = name;
	}

	public FilterSelector(String name, FilterRule rule)
	{
		m_name = name;
		m_rules.add(rule);
	}

	public int getRuleCount()
	{
		return m_rules.size();
	}

	public FilterRule getRule(int index)
	{
		return m_rules.get(index);
	}

	/**
	 * Reads the rules from a definition made by generateDefinition.
	 * @param replace true drops the current rules first; false adds to them
	 */
	public void initFromDefinition(String definition, boolean replace)
	{
		if (replace)
			m_rules.clear();
		for (String rule : definition.split(";"))
		{
			String[] part = rule.split(",", -1);
			if (part.length == 3)
				m_rules.add(new FilterRule(URLDecoder.decode(part[0], StandardCharsets.UTF_8),
					Integer.parseInt(part[1]), URLDecoder.decode(part[2], StandardCharsets.UTF_8)));
		}
	}

	public String generateDefinition()
	{
		StringBuilder sb = new StringBuilder();
		for (FilterRule r : m_rules)
		{
			if (sb.length() > 0)
				sb.append(';');
			sb.append(URLEncoder.encode(r.getColumnName(), StandardCharsets.UTF_8)).append(',')
				.append(r.getCondition()).append(',')
				.append(URLEncoder.encode(r.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/** The filter's name, as the console lists it. */
	public String toString()
	{
		return m_name;
	}
}
