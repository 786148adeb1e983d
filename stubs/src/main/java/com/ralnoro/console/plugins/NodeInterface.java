/*
 * Stand-in for the console host's NodeInterface: what the console asks of a plug-in's tree node
 * (menus, view, icon, expansion).
 */
package com.ralnoro.console.plugins;

import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.ExpandVetoException;

public interface NodeInterface
{
	List<AbstractAction> getContextMenuActions();

	/** The node's own view, or null to let the console show getListViewData in a table. */
	CustomViewInterface getCustomView();

	Icon getIcon(int size);

	void willExpand(TreeExpansionEvent event) throws ExpandVetoException;

	void expanded(TreeExpansionEvent event);

	void collapsed(TreeExpansionEvent event);
}
