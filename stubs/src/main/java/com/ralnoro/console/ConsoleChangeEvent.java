/*
 * Stand-in for the console host's ConsoleChangeEvent: the event the console sends to its
 * listeners, carrying a numeric type. The plug-in acts on these types: 1 connected (initialize),
 * 2 disconnected, 3 repository changed (initialize again), 4 session ended (drop the default
 * session), 9 stop metadata events, 12 closing (clean up).
 */
package com.ralnoro.console;

import java.util.EventObject;

public class ConsoleChangeEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public static final int CONNECTED = 1;

	private int m_type;

	public ConsoleChangeEvent(Object source, int type)
	{
		super(source);
		m_type = type;
	}

	public int getEventType()
	{
		return m_type;
	}
}
