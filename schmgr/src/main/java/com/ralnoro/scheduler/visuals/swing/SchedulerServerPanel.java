/*
 * Lets the user choose a scheduling server in a combo box filled from the constructor's list, with
 * a New button beside it. The button stays hidden until addNewButtonListener attaches a listener;
 * a server the caller then defines is passed to addServer, which appends and selects it. The
 * choice is read with getSelectedServer or set by id with setSelectedServer. validateData refuses
 * an empty choice with an error message, and setEnabled switches panel, combo and button together.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Picks a scheduling server from a list. The New button, for defining another server, shows only
 * once a listener is added for it; addServer then adds and selects the new server.
 */
public class SchedulerServerPanel extends StandardPanel
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(SchedulerServerPanel.class);

	private JComboBox<SchedulerServerInfo> m_servers = new JComboBox<SchedulerServerInfo>();
	private JButton m_new = new JButton(m_bundle.getString("SchedulerServerPanel.New.txt"));

	public SchedulerServerPanel(List<SchedulerServerInfo> servers, SchedulerServerInfo selected)
	{
		setLayout(new GridBagLayout());
		// Adding the first item to the combo selects it, so with a null selected the first server
		// in the list is chosen; an empty list leaves nothing selected.
		for (SchedulerServerInfo s : servers)
			m_servers.addItem(s);
		if (selected != null)
			m_servers.setSelectedItem(selected);
		JLabel label = new JLabel(m_bundle.getString("SchedulerServerPanel.Label.txt"));
		label.setLabelFor(m_servers);
		Insets in = new Insets(5, 5, 5, 5);
		// The label takes column 0, the combo column 1 and the button column 2; only the combo has
		// weightx 1, so it alone takes extra width.
		add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(m_servers, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
		add(m_new, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		// The button keeps its grid cell but stays hidden until addNewButtonListener shows it.
		m_new.setVisible(false);
	}

	public void addComboListener(ActionListener l)
	{
		m_servers.addActionListener(l);
	}

	public void addNewButtonListener(ActionListener l)
	{
		m_new.addActionListener(l);
		m_new.setVisible(true);
	}

	public void addServer(SchedulerServerInfo server)
	{
		m_servers.addItem(server);
		m_servers.setSelectedItem(server);
	}

	public SchedulerServerInfo getSelectedServer()
	{
		return (SchedulerServerInfo) m_servers.getSelectedItem();
	}

	/** Selects the server with that id; false when the list has none. */
	public boolean setSelectedServer(String id)
	{
		for (int i = 0; i < m_servers.getItemCount(); i++)
		{
			// The first item whose getId equals id is selected; a null id throws
			// NullPointerException here.
			if (id.equals(m_servers.getItemAt(i).getId()))
			{
				m_servers.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}

	public boolean validateData()
	{
		if (getSelectedServer() != null)
			return true;
		// The error dialog uses the label text as its title.
		MessageUtil.displayMessage(this, m_bundle.getString("SchedulerServerPanel.NoServer.txt"),
			m_bundle.getString("SchedulerServerPanel.Label.txt"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		m_servers.setEnabled(enabled);
		m_new.setEnabled(enabled);
	}
}
