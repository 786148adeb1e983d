package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.plugins.PluginResourceBundle;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Asks to confirm one of a series of changes, with a check box to stop asking for the rest.
 * getReturnValue is 1 for yes (OK) and 2 for no; stillConfirm is false once the box is checked.
 */
public class ConfirmCheckboxDialog extends StandardDialog
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(ConfirmCheckboxDialog.class);

	private JCheckBox m_dontAsk = new JCheckBox(m_bundle.getString("ConfirmCheckboxDialog.DontAsk.txt"));

	public ConfirmCheckboxDialog(Frame frame, String title, String message)
	{
		super(frame, title, true);
		StandardPanel panel = new StandardPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(message), BorderLayout.CENTER);
		panel.add(m_dontAsk, BorderLayout.SOUTH);
		setMainPanel(panel);
	}

	public boolean stillConfirm()
	{
		return !m_dontAsk.isSelected();
	}

}
