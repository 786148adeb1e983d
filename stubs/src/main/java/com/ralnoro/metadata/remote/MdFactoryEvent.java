/*
 * Stand-in for the metadata client's MdFactoryEvent: the ids of the objects concerned, each
 * mapped to its metadata type name.
 */
package com.ralnoro.metadata.remote;

import java.util.EventObject;
import java.util.Map;

public class MdFactoryEvent extends EventObject
{
	private final Map<String, String> m_objects;

	public MdFactoryEvent(Object source, Map<String, String> objects)
	{
		super(source);
		m_objects = objects;
	}

	public Map<String, String> getObjectMap()
	{
		return m_objects;
	}
}
