/*
 * Stand-in for the console host's plug-in listener: the console registers one on each plug-in to
 * hear about nodes inserted into, removed from or changed in the plug-in's tree.
 */
package com.ralnoro.console.plugins;

import java.util.EventListener;
import java.util.Vector;

public interface PluginListener extends EventListener
{
	/**
	 * @param type one of PluginNavigationInterface.NODES_REMOVED, NODES_INSERTED, NODE_CHANGED
	 * @param node the parent node, or for NODE_CHANGED the changed node
	 * @param children the children removed or inserted with their indexes; null for NODE_CHANGED
	 */
	void pluginChange(int type, Object node, Vector<IntObjPair> children);
}
