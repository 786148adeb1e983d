/*
 * Maps a FlowInfo's e-mail notification level and address onto a check box, a three-entry combo
 * box and a text field. LEVELS translates between combo index and stored level. A stored level of
 * -1 means notification is off. setWidgets enables the combo and address only while the check box
 * is both enabled and checked. It runs after each load, each enable change and each click on the
 * box.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.FlowInfo;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Edits a flow's e-mail notification: whether to notify, when (level 0 when the flow starts, 4
 * when it ends, 1 both) and to which address. It reads and writes the given FlowInfo.
 */
public class FlowEmailNotificationPanel extends StandardPanel
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(FlowEmailNotificationPanel.class);
	/**
	 * The combo index maps to a stored level: index 0 (starts) is 0, index 1 (ends) is 4, and
	 * index 2 (both) is 1. The order must match the combo entries.
	 */
	private static final int[] LEVELS = { 0, 4, 1 };

	private Frame m_frame;
	private FlowInfo m_info;
	private JCheckBox m_notify = new JCheckBox(m_bundle.getString("FlowEmailNotificationPanel.Notify.txt"));
	private JComboBox<String> m_when = new JComboBox<String>(new String[] {
		m_bundle.getString("FlowEmailNotificationPanel.Starts.txt"), m_bundle.getString("FlowEmailNotificationPanel.Ends.txt"),
		m_bundle.getString("FlowEmailNotificationPanel.StartsEnds.txt") });
	private JTextField m_address = new JTextField(20);

	public FlowEmailNotificationPanel(Frame frame, FlowInfo info)
	{
		m_frame = frame;
		m_info = info;
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(m_bundle.getString("FlowEmailNotificationPanel.BorderTitle.txt")));
		Insets in = new Insets(2, 5, 2, 5);
		add(m_notify, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(new JLabel(m_bundle.getString("FlowEmailNotificationPanel.When.txt")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(m_when, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
		add(new JLabel(m_bundle.getString("FlowEmailNotificationPanel.Address.txt")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(m_address, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
		m_notify.addActionListener(e -> setWidgets());
		moveDataToView();
	}

	public FlowInfo getInfo()
	{
		return m_info;
	}

	public boolean moveDataToView()
	{
		int level = m_info.emailNotificationLevel();
		// Any level other than -1 counts as notifying.
		m_notify.setSelected(level != -1);
		// A level missing from LEVELS, such as -1 or 2, leaves the combo where it was. On the
		// first load that is index 0, the entry a combo built from an array starts on.
		for (int i = 0; i < LEVELS.length; i++)
			if (LEVELS[i] == level)
				m_when.setSelectedIndex(i);
		m_address.setText(m_info.emailAddress());
		setWidgets();
		return true;
	}

	public boolean moveViewToData()
	{
		// The level is passed even when the box is unchecked, e.g. "ends" gives 4. The address is
		// trimmed before it is stored.
		m_info.setEmailNotification(m_notify.isSelected(), LEVELS[m_when.getSelectedIndex()], m_address.getText().trim());
		return true;
	}

	/** Notifying needs an address. */
	public boolean validateData()
	{
		// An address is required only when notifying; a blank address counts as empty.
		if (!m_notify.isSelected() || m_address.getText().trim().length() > 0)
			return true;
		MessageUtil.displayMessage(m_frame, m_bundle.getString("FlowEmailNotificationPanel.NoAddress.txt"),
			m_bundle.getString("FlowEmailNotificationPanel.BorderTitle.txt"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	public void setEnabled(boolean enabled)
	{
		// m_notify's enabled state is set before setWidgets runs, because setWidgets reads it.
		super.setEnabled(enabled);
		m_notify.setEnabled(enabled);
		setWidgets();
	}

	private void setWidgets()
	{
		// The combo and address are enabled only while notification is both possible and chosen.
		boolean on = m_notify.isEnabled() && m_notify.isSelected();
		m_when.setEnabled(on);
		m_address.setEnabled(on);
	}
}
