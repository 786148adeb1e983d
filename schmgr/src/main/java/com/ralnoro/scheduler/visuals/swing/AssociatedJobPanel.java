/*
 * Lists the given jobs in a single-selection list with the default job preselected by id. It
 * refuses validation until some job is selected.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Picks the job that a deployed job runs for, from a list; the given default is selected first.
 */
public class AssociatedJobPanel extends StandardPanel
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(AssociatedJobPanel.class);

	private Frame m_frame;
	private JList<DisplayInfo> m_jobs;

	public AssociatedJobPanel(Frame frame, List<DisplayInfo> jobs, JobInfo defaultJob)
	{
		m_frame = frame;
		// The list is built from an array copy of jobs, so later changes to the passed list do not
		// show in it.
		m_jobs = new JList<DisplayInfo>(jobs.toArray(new DisplayInfo[0]));
		m_jobs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_jobs.setVisibleRowCount(12);
		// The loop is skipped when defaultJob is null, and jobs with a null id never match. If
		// several jobs share the default's id, each match replaces the previous selection, so the
		// last one stays selected.
		for (int i = 0; defaultJob != null && i < jobs.size(); i++)
			if (jobs.get(i).getId() != null && jobs.get(i).getId().equals(defaultJob.getId()))
				m_jobs.setSelectedIndex(i);
		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JLabel label = new JLabel(m_bundle.getString("AssociatedJobPanel.Label.txt"));
		label.setLabelFor(m_jobs);
		add(label, BorderLayout.NORTH);
		add(new JScrollPane(m_jobs), BorderLayout.CENTER);
	}

	public DisplayInfo getSelectedJob()
	{
		return m_jobs.getSelectedValue();
	}

	public boolean validateData()
	{
		if (getSelectedJob() != null)
			return true;
		// The message is parented on the frame and reuses the label text as its title.
		MessageUtil.displayMessage(m_frame, m_bundle.getString("AssociatedJobPanel.NoJob.txt"),
			m_bundle.getString("AssociatedJobPanel.Label.txt"), JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
