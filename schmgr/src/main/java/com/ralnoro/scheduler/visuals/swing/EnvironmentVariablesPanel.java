package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.plugins.PluginResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits environment variables as a table of names and values. The variables come in and go out
 * as "NAME=value" entries: a list, or one text with the entries separated by ';'. Rows with no
 * name are dropped.
 */
public class EnvironmentVariablesPanel extends StandardPanel
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(EnvironmentVariablesPanel.class);

	private Frame m_frame;
	private List<String> m_vars;
	private DefaultTableModel m_model;
	private JTable m_table;

	public EnvironmentVariablesPanel(Frame frame, String varList)
	{
		this(frame, varList == null || varList.length() == 0 ? null : Arrays.asList(varList.split(";")));
	}

	public EnvironmentVariablesPanel(Frame frame, List<String> vars)
	{
		m_frame = frame;
		m_vars = vars == null ? new ArrayList<String>() : new ArrayList<String>(vars);
		m_model = new DefaultTableModel(new Object[] { m_bundle.getString("EnvironmentVariablesPanel.Name.txt"),
			m_bundle.getString("EnvironmentVariablesPanel.Value.txt") }, 0);
		m_table = new JTable(m_model);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(m_bundle.getString("EnvironmentVariablesPanel.BorderTitle.txt")));
		add(new JScrollPane(m_table), BorderLayout.CENTER);
		moveDataToView();
	}

	/** Shows the variables, with empty rows to add more. */
	public boolean moveDataToView()
	{
		m_model.setRowCount(0);
		for (String var : m_vars)
		{
			int eq = var.indexOf('=');
			m_model.addRow(eq < 0 ? new Object[] { var, "" } : new Object[] { var.substring(0, eq), var.substring(eq + 1) });
		}
		for (int i = 0; i < 5; i++)
			m_model.addRow(new Object[] { "", "" });
		return true;
	}

	public boolean moveViewToData()
	{
		if (m_table.isEditing())
			m_table.getCellEditor().stopCellEditing();
		m_vars.clear();
		for (Map.Entry<String, String> e : getVariableMap().entrySet())
			m_vars.add(e.getKey() + "=" + e.getValue());
		return true;
	}

	/** The variables as "NAME=value" entries separated by ';', or null when there are none. */
	public String getVariableList()
	{
		return m_vars.isEmpty() ? null : String.join(";", m_vars);
	}

	/** The variables shown, by name. */
	public Map<String, String> getVariableMap()
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int r = 0; r < m_model.getRowCount(); r++)
		{
			String name = String.valueOf(m_model.getValueAt(r, 0)).trim();
			if (name.length() > 0)
				map.put(name, String.valueOf(m_model.getValueAt(r, 1)));
		}
		return map;
	}

	/** A name may hold no '=' or ';' and no blank. */
	public boolean validateData()
	{
		for (int r = 0; r < m_model.getRowCount(); r++)
		{
			String name = String.valueOf(m_model.getValueAt(r, 0)).trim();
			if (name.matches(".*[=;\\s].*") || String.valueOf(m_model.getValueAt(r, 1)).contains(";"))
			{
				MessageUtil.displayMessage(m_frame, m_bundle.messageString("EnvironmentVariablesPanel.Invalid.fmt", name),
					m_bundle.getString("EnvironmentVariablesPanel.BorderTitle.txt"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		m_table.setEnabled(enabled);
	}
}
