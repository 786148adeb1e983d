/*
 * Stand-in for the console host's IntObjPair: an index paired with an object, used to report
 * which child nodes were inserted or removed at which index.
 */
package com.ralnoro.console.plugins;

public class IntObjPair
{
	private int m_int;
	private Object m_obj;

	public IntObjPair(int i, Object obj)
	{
		m_int = i;
		m_obj = obj;
	}

	public int getInt()
	{
		return m_int;
	}

	public Object getObject()
	{
		return m_obj;
	}
}
