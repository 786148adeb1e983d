/*
 * Maps a FlowInfo's completion level and selected job names onto a combo box of four levels and a
 * multi-select list of the flow's job names. The combo index is the level itself, so indexes 0 to
 * 3 are stored unchanged. The job list is enabled, checked and stored only for levels 2 and 3. The
 * list is filled once from info.getJobs() in the constructor. moveDataToView then selects
 * whichever stored names appear in it.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Edits when a flow counts as complete: level 0 when any job ends, 1 when all jobs end, 2 when all
 * the selected jobs end, 3 when any of the selected jobs ends. It reads and writes the given
 * FlowInfo; the selected jobs are kept by name.
 */
public class FlowCompletionPanel extends StandardPanel
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(FlowCompletionPanel.class);

	private Frame m_frame;
	private FlowInfo m_info;
	private JComboBox<String> m_level = new JComboBox<String>();
	private JList<String> m_jobs = new JList<String>();

	public FlowCompletionPanel(Frame frame, FlowInfo info)
	{
		m_frame = frame;
		m_info = info;
		// The labels come from keys Level0 to Level3, so an entry's position is its level value.
		for (int i = 0; i < 4; i++)
			m_level.addItem(m_bundle.getString("FlowCompletionPanel.Level" + i + ".txt"));
		List<String> names = new ArrayList<String>();
		for (DisplayInfo job : info.getJobs())
			names.add(job.getName());
		m_jobs.setListData(names.toArray(new String[0]));
		m_jobs.setVisibleRowCount(5);
		setLayout(new BorderLayout(5, 5));
		setBorder(BorderFactory.createTitledBorder(m_bundle.getString("FlowCompletionPanel.BorderTitle.txt")));
		add(m_level, BorderLayout.NORTH);
		add(new JScrollPane(m_jobs), BorderLayout.CENTER);
		// The listener is added before moveDataToView, and setSelectedIndex there fires an action
		// event, so the list's enabled state is set on the first load too. Disabling the combo
		// also keeps the list disabled.
		m_level.addActionListener(e -> m_jobs.setEnabled(m_level.isEnabled() && m_level.getSelectedIndex() >= 2));
		moveDataToView();
	}

	public FlowInfo getInfo()
	{
		return m_info;
	}

	public boolean moveDataToView()
	{
		Integer level = m_info.getCompletionLevelDataBinding();
		// A missing or out-of-range level shows as 1. For example, null or 7 both select the "all
		// jobs end" entry.
		m_level.setSelectedIndex(level == null || level < 0 || level > 3 ? 1 : level);
		m_jobs.clearSelection();
		List<String> selected = m_info.getCompletionSelectedJobNamesDataBinding();
		// Names are matched with equals. A stored name that is not in the list is ignored, and a
		// null stored list leaves nothing selected.
		for (int i = 0; i < m_jobs.getModel().getSize(); i++)
			if (selected != null && selected.contains(m_jobs.getModel().getElementAt(i)))
				m_jobs.addSelectionInterval(i, i);
		return true;
	}

	public boolean moveViewToData()
	{
		// The combo index is written as the level, so the entry order must stay 0 to 3.
		m_info.setCompletionLevelDataBinding(m_level.getSelectedIndex());
		// Levels 0 and 1 store an empty list, which drops any jobs still selected in the disabled
		// list.
		m_info.setCompletionSelectedJobNamesDataBinding(m_level.getSelectedIndex() >= 2
			? new ArrayList<String>(m_jobs.getSelectedValuesList()) : new ArrayList<String>());
		return true;
	}

	/** The levels on selected jobs need at least one job selected. */
	public boolean validateData()
	{
		// For example, level 3 with no job selected fails, while level 1 passes whatever is
		// selected.
		if (m_level.getSelectedIndex() < 2 || !m_jobs.isSelectionEmpty())
			return true;
		MessageUtil.displayMessage(m_frame, m_bundle.getString("FlowCompletionPanel.NoJobs.txt"),
			m_bundle.getString("FlowCompletionPanel.BorderTitle.txt"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		m_level.setEnabled(enabled);
		// The list is enabled only when the panel is enabled and the level is 2 or 3, matching the
		// combo listener.
		m_jobs.setEnabled(enabled && m_level.getSelectedIndex() >= 2);
	}
}
