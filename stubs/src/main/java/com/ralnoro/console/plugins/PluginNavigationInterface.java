/*
 * Stand-in for the console host's PluginNavigationInterface: the plug-in object the console
 * loads. Its nodes reach the console through it and report tree changes through
 * firePluginChange, which the console hears as a PluginListener. AbstractPlugin implements it.
 */
package com.ralnoro.console.plugins;

import com.ralnoro.console.ConsoleInterface;

import java.util.Vector;

public interface PluginNavigationInterface
{
	int NODES_REMOVED = 0;
	int NODES_INSERTED = 1;
	int NODE_CHANGED = 2;

	ConsoleInterface getConsole();

	void addPluginListener(PluginListener listener);

	void removePluginListener(PluginListener listener);

	void firePluginChange(int type, Object node, Vector<IntObjPair> children);
}
