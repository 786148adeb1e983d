/*
 * Stand-in for the console host's TableModelInterface: a node's list view data, which the
 * console shows in a table when the node has no custom view.
 */
package com.ralnoro.console.plugins;

import javax.swing.table.TableModel;

public interface TableModelInterface extends TableModel
{
}
