/*
 * Part of the metadata stand-in: the stored state of one metadata object, its attributes and,
 * per association name, the ids of the associated objects.
 */
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MdRecord
{
	final String m_type;
	final String m_id;
	final Map<String, String> m_attrs = new LinkedHashMap<>();
	final Map<String, List<String>> m_assocs = new LinkedHashMap<>();

	MdRecord(String type, String id)
	{
		m_type = type;
		m_id = id;
	}

	String attr(String name)
	{
		return "Id".equals(name) ? m_id : m_attrs.getOrDefault(name, "");
	}

	List<String> assoc(String name)
	{
		return m_assocs.getOrDefault(name, List.of());
	}

	MdRecord copy()
	{
		MdRecord r = new MdRecord(m_type, m_id);
		r.m_attrs.putAll(m_attrs);
		m_assocs.forEach((k, v) -> r.m_assocs.put(k, new ArrayList<>(v)));
		return r;
	}

	boolean same(MdRecord other)
	{
		return other != null && m_attrs.equals(other.m_attrs) && m_assocs.equals(other.m_assocs);
	}
}
