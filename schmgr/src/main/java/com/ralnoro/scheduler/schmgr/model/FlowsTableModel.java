package com.ralnoro.scheduler.schmgr.model;

import com.ralnoro.console.plugins.IntObjPair;
import com.ralnoro.console.plugins.PluginListener;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.filter.model.FilterSelector;
import com.ralnoro.scheduler.model.FlowColumnSelectorModel;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.schmgr.RootNode;
import com.ralnoro.scheduler.server.ServerFlowInfo;

import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The root node's list view: one row per flow of the root, read from the root's own list of
 * flows, so it follows every flow the root adds or removes. The columns are those of the column
 * model that the flows carry data for: name, number of jobs, id, scheduling server, folder and
 * scheduled by. The view applies the filter.
 */
public class FlowsTableModel extends AbstractTableModel implements TableModelInterface, PluginListener
{
	private static final long serialVersionUID = 1L;
	private static final int[] COLUMNS = { 0, 1, 5, 6, 7, 8 };

	private RootNode m_root;
	private Vector<ServerFlowInfo> m_flows;
	private FlowColumnSelectorModel m_columns;

	public FlowsTableModel(RootNode root, Vector<ServerFlowInfo> flows, FilterSelector filter,
		FlowColumnSelectorModel columns)
	{
		m_root = root;
		m_flows = flows;
		m_columns = columns;
		root.getPlugin().addPluginListener(this);
	}

	/** Stops following the root's changes. */
	public void cleanup()
	{
		m_root.getPlugin().removePluginListener(this);
	}

	public void pluginChange(int type, Object node, Vector<IntObjPair> children)
	{
		if (node == m_root || node instanceof com.ralnoro.scheduler.schmgr.FlowNode)
			SwingUtilities.invokeLater(() -> fireTableDataChanged());
	}

	public int getRowCount()
	{
		return m_flows.size();
	}

	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	public String getColumnName(int column)
	{
		return m_columns.getColumnName(COLUMNS[column]);
	}

	public Object getValueAt(int row, int column)
	{
		if (row >= m_flows.size())
			return null;
		ServerFlowInfo flow = m_flows.get(row);
		FlowInfo info = flow.getInfo();
		switch (COLUMNS[column])
		{
			case 0:
				return flow.getName();
			case 1:
				return String.valueOf(flow.getJobs().size());
			case 5:
				return flow.getId();
			case 6:
				return info.getScheduler() == null ? "" : info.getScheduler().getName();
			case 7:
				return info.getLocation();
			default:
				return info.getScheduledUser();
		}
	}
}
