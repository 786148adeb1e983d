/*
 * Stand-in for the console host's plug-in base class: keeps the console the plug-in was loaded
 * into and the console's plug-in listeners, and passes tree changes on to them.
 */
package com.ralnoro.console.plugins;

import com.ralnoro.console.ConsoleInterface;

import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractPlugin implements PluginNavigationInterface
{
	private ConsoleInterface m_console;
	private CopyOnWriteArrayList<PluginListener> m_listeners = new CopyOnWriteArrayList<PluginListener>();

	protected AbstractPlugin(ConsoleInterface console)
	{
		m_console = console;
	}

	public ConsoleInterface getConsole()
	{
		return m_console;
	}

	public void addPluginListener(PluginListener listener)
	{
		m_listeners.addIfAbsent(listener);
	}

	public void removePluginListener(PluginListener listener)
	{
		m_listeners.remove(listener);
	}

	public void firePluginChange(int type, Object node, Vector<IntObjPair> children)
	{
		for (PluginListener l : m_listeners)
			l.pluginChange(type, node, children);
	}
}
