/*
 * Lays out label-and-value rows in a two-column grid. Four read-only labels show the JobInfo's
 * name, batch server, folder and associated job as they were at construction. Two text fields hold
 * the command line and run-as user, which moveDataToView fills and moveViewToData writes back.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.JobInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Shows a deployed job: its name, batch server, folder and the job it runs for, and edits its
 * command line and the user it runs as, which OK writes back to the JobInfo.
 */
public class JobPropertiesPanel extends StandardPanel
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(JobPropertiesPanel.class);

	private JobInfo m_job;
	private JTextField m_commandLine = new JTextField(40);
	private JTextField m_runAs = new JTextField(20);
	/**
	 * This is the next free grid row. addRow uses it and then increments it, so rows appear in the
	 * order of the addRow calls.
	 */
	private int m_row = 0;

	public JobPropertiesPanel(JobInfo job)
	{
		m_job = job;
		setLayout(new GridBagLayout());
		addRow("Name", new JLabel(job.getName()));
		// A null batch server or null job shows as an empty label.
		addRow("BatchServer", new JLabel(job.getBatchServer() == null ? "" : job.getBatchServer().getName()));
		addRow("Folder", new JLabel(job.getLocation()));
		addRow("Job", new JLabel(job.getJob() == null ? "" : job.getJob().getName()));
		addRow("CommandLine", m_commandLine);
		addRow("RunAs", m_runAs);
		moveDataToView();
	}

	public boolean moveDataToView()
	{
		m_commandLine.setText(m_job.getRawCommandLine());
		m_runAs.setText(m_job.getUserId());
		return true;
	}

	public boolean moveViewToData()
	{
		// The command line is stored exactly as typed, without trimming.
		m_job.setRawCommandLine(m_commandLine.getText());
		// The user is trimmed, and a blank entry is stored as null. For example, "  " gives null
		// and " batch " gives "batch".
		m_job.setUserId(m_runAs.getText().trim().length() == 0 ? null : m_runAs.getText().trim());
		return true;
	}

	private void addRow(String key, JComponent value)
	{
		Insets in = new Insets(3, 5, 3, 5);
		add(new JLabel(m_bundle.getString("JobPropertiesPanel." + key + ".txt")),
			new GridBagConstraints(0, m_row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		// m_row is incremented only after this cell is placed, so the label and value share one
		// row.
		add(value, new GridBagConstraints(1, m_row++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
	}
}
