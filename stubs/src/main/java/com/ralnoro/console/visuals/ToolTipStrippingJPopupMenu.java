/*
 * Stand-in for the console host's ToolTipStrippingJPopupMenu: a popup menu whose items, when made
 * from actions, show no tool tip (an action's short description would otherwise become one).
 */
package com.ralnoro.console.visuals;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ToolTipStrippingJPopupMenu extends JPopupMenu
{
	private static final long serialVersionUID = 1L;

	public JMenuItem add(Action action)
	{
		JMenuItem item = super.add(action);
		item.setToolTipText(null);
		return item;
	}
}
