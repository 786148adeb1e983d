/*
 * Stand-in for the console host's NodeInterface: what the console asks of a plug-in's tree node
 * (menus, views, icon, expansion, refresh and disposal).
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

	List<AbstractAction> getToolBarActions();

	/** The node's own view, or null to let the console show getListViewData in a table. */
	CustomViewInterface getCustomView();

	/** The rows of the node's list view, or null when it has none. */
	TableModelInterface getListViewData();

	Icon getIcon(int size);

	void refresh();

	void dispose();

	void willExpand(TreeExpansionEvent event) throws ExpandVetoException;

	void expanded(TreeExpansionEvent event);

	void collapsed(TreeExpansionEvent event);
}
