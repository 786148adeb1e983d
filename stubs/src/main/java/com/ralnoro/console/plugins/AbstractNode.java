/*
 * Stand-in for the console host's AbstractNode: the base of a plug-in's tree nodes. It links a
 * node to its plug-in and parent, keeps the custom view set on it, and gives the console's hooks
 * (menus, views, expansion, console events) their default answers. A node with children keeps
 * them itself and overrides children, getChildCount, getChildAt, remove(int), isLeaf and
 * getAllowsChildren; insert only links the child to this node, the subclass stores it.
 */
package com.ralnoro.console.plugins;

import com.ralnoro.console.ConsoleChangeEvent;
import com.ralnoro.console.ConsoleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class AbstractNode implements NodeInterface, MutableTreeNode, ConsoleListener
{
	private PluginNavigationInterface m_plugin;
	private String m_name;
	private MutableTreeNode m_parent;
	private CustomViewInterface m_customView;

	public AbstractNode(PluginNavigationInterface plugin, String name)
	{
		m_plugin = plugin;
		m_name = name;
	}

	public PluginNavigationInterface getPlugin()
	{
		return m_plugin;
	}

	public String toString()
	{
		return m_name;
	}

	public List<AbstractAction> getContextMenuActions()
	{
		return new ArrayList<AbstractAction>();
	}

	public List<AbstractAction> getToolBarActions()
	{
		return getContextMenuActions();
	}

	public CustomViewInterface getCustomView()
	{
		return m_customView;
	}

	/** Sets the view; null makes the next getCustomView build a new one. */
	public void setCustomView(CustomViewInterface view)
	{
		m_customView = view;
	}

	/** Asks the console to show this node again, which fetches its view anew. */
	public void refreshUI()
	{
		m_plugin.firePluginChange(PluginNavigationInterface.NODE_CHANGED, this, null);
	}

	public TableModelInterface getListViewData()
	{
		return null;
	}

	/** No icon of its own: the console draws its default node icon. */
	public Icon getIcon(int size)
	{
		return null;
	}

	public void willExpand(TreeExpansionEvent event) throws ExpandVetoException
	{
	}

	public void expanded(TreeExpansionEvent event)
	{
	}

	public void collapsed(TreeExpansionEvent event)
	{
	}

	public void consoleChange(ConsoleChangeEvent event)
	{
	}

	// TreeNode: a node without children of its own.

	public Enumeration<? extends TreeNode> children()
	{
		return Collections.emptyEnumeration();
	}

	public int getChildCount()
	{
		return 0;
	}

	public TreeNode getChildAt(int index)
	{
		throw new ArrayIndexOutOfBoundsException(index);
	}

	public int getIndex(TreeNode node)
	{
		int i = 0;
		for (Enumeration<? extends TreeNode> e = children(); e.hasMoreElements(); i++)
		{
			if (e.nextElement() == node)
				return i;
		}
		return -1;
	}

	public boolean getAllowsChildren()
	{
		return false;
	}

	public boolean isLeaf()
	{
		return getChildCount() == 0;
	}

	public TreeNode getParent()
	{
		return m_parent;
	}

	// MutableTreeNode

	public void insert(MutableTreeNode child, int index)
	{
		child.setParent(this);
	}

	public void remove(int index)
	{
		((MutableTreeNode) getChildAt(index)).setParent(null);
	}

	public void remove(MutableTreeNode node)
	{
		remove(getIndex(node));
	}

	public void setUserObject(Object object)
	{
	}

	public void removeFromParent()
	{
		if (m_parent != null)
			m_parent.remove(this);
	}

	public void setParent(MutableTreeNode parent)
	{
		m_parent = parent;
	}
}
