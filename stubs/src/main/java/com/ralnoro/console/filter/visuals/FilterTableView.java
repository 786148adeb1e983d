/*
 * Stand-in for the console host's FilterTableView: a node's list view. It shows the node's
 * table model in a sortable table and hides the rows that do not meet every rule of the current
 * filter; a rule applies to the model column whose name equals the rule's column name (rules on
 * other columns are skipped). A combo box above the table offers the given filter and the
 * filters stored in the workspace file for this node type: the property named after the node's
 * class holds their names separated by ':', and "<class>_<name>" holds each definition.
 */
package com.ralnoro.console.filter.visuals;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.filter.model.FilterRule;
import com.ralnoro.filter.model.FilterSelector;
import com.ralnoro.workspace.WorkspaceFile;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class FilterTableView extends JPanel implements CustomViewInterface
{
	private static final long serialVersionUID = 1L;

	private TableModelInterface m_model;
	private JTable m_table;
	private TableRowSorter<TableModel> m_sorter;
	private JComboBox<FilterSelector> m_filters = new JComboBox<FilterSelector>();
	private FilterSelector m_filter;

	public FilterTableView(WorkspaceFile file, AbstractNode node, TableModelInterface model, FilterSelector filter)
	{
		super(new BorderLayout());
		m_model = model;
		m_table = new JTable(model);
		m_sorter = new TableRowSorter<TableModel>(model);
		m_table.setRowSorter(m_sorter);
		if (file != null)
		{
			String prop = node.getClass().getSimpleName();
			for (String name : file.getPropertyString(prop, "").split(":"))
			{
				if (name.length() == 0)
					continue;
				FilterSelector stored = new FilterSelector(name);
				stored.initFromDefinition(file.getPropertyString(prop + "_" + name, ""), true);
				m_filters.addItem(stored);
			}
		}
		setFilter(filter);
		m_filters.addActionListener(e -> {
			FilterSelector chosen = (FilterSelector) m_filters.getSelectedItem();
			if (chosen != null && chosen != m_filter)
				setFilter(chosen);
		});
		add(m_filters, BorderLayout.NORTH);
		add(new JScrollPane(m_table), BorderLayout.CENTER);
	}

	/** Shows only the rows that meet the filter; null shows every row. */
	public void setFilter(FilterSelector filter)
	{
		m_filter = filter;
		if (filter != null)
		{
			int i = 0;
			while (i < m_filters.getItemCount() && m_filters.getItemAt(i) != filter)
				i++;
			if (i == m_filters.getItemCount())
				m_filters.addItem(filter);
			m_filters.setSelectedItem(filter);
		}
		m_sorter.setRowFilter(filter == null ? null : new RowFilter<TableModel, Integer>()
		{
			public boolean include(Entry<? extends TableModel, ? extends Integer> entry)
			{
				for (int r = 0; r < filter.getRuleCount(); r++)
				{
					FilterRule rule = filter.getRule(r);
					int col = findColumn(rule.getColumnName());
					if (col >= 0 && !rule.matches(entry.getStringValue(col)))
						return false;
				}
				return true;
			}
		});
	}

	private int findColumn(String name)
	{
		for (int i = 0; i < m_model.getColumnCount(); i++)
		{
			if (m_model.getColumnName(i).equals(name))
				return i;
		}
		return -1;
	}
}
