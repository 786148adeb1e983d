/*
 * Collects a flow's name, scheduling server, folder and jobs, and leaves every action to the
 * caller. The new-server, browse and properties buttons only forward to listeners added through
 * the add...Listener methods. The folder field is read-only, so the folder changes only through
 * setFolder. Servers are held by an embedded SchedulerServerPanel that starts on the first server
 * given; addServer and setServer pass straight to it. validateData checks only the name and the
 * server.
 */
package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The page of the new-flow dialog: the flow's name, its scheduling server (with a button to
 * define a new one), its folder (with a browse button) and the jobs to put in it, chosen from the
 * available ones, with a button to show the selected job's properties.
 */
public class NewFlowPanel extends StandardPanel
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(NewFlowPanel.class);

	private Frame m_frame;
	private JTextField m_name = new JTextField(30);
	private SchedulerServerPanel m_server;
	private JTextField m_folder = new JTextField(30);
	private JButton m_browse = new JButton(m_bundle.getString("NewFlowPanel.Browse.txt"));
	private JList<Object> m_jobs;
	private JButton m_properties = new JButton(m_bundle.getString("NewFlowPanel.Properties.txt"));

	public NewFlowPanel(Frame frame, List<?> jobs, ArrayList<SchedulerServerInfo> servers)
	{
		m_frame = frame;
		// servers must not be null. An empty list starts with no server selected, which
		// validateData then refuses.
		m_server = new SchedulerServerPanel(servers, servers.isEmpty() ? null : servers.get(0));
		// A null job list gives an empty list rather than failing.
		m_jobs = new JList<Object>(jobs == null ? new Object[0] : jobs.toArray());
		m_jobs.setVisibleRowCount(10);
		// The folder field cannot be typed in, so its text comes only from setFolder.
		m_folder.setEditable(false);
		setLayout(new GridBagLayout());
		Insets in = new Insets(3, 5, 3, 5);
		add(new JLabel(m_bundle.getString("NewFlowPanel.Name.txt")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(m_name, new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
		// The server panel spans all three columns with no insets, since it lays out its own
		// contents.
		add(m_server, new GridBagConstraints(0, 1, 3, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(new JLabel(m_bundle.getString("NewFlowPanel.Folder.txt")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(m_folder, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, in, 0, 0));
		add(m_browse, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		add(new JLabel(m_bundle.getString("NewFlowPanel.Jobs.txt")), new GridBagConstraints(0, 3, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, in, 0, 0));
		// Only the job list has weight in both directions, so extra space on resize goes to it.
		add(new JScrollPane(m_jobs), new GridBagConstraints(0, 4, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, in, 0, 0));
		add(m_properties, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, in, 0, 0));
	}

	public void addNewServerButtonListener(ActionListener l)
	{
		m_server.addNewButtonListener(l);
	}

	public void addJobPropertyButtonListener(ActionListener l)
	{
		m_properties.addActionListener(l);
	}

	public void addSelectFolderButtonListener(ActionListener l)
	{
		m_browse.addActionListener(l);
	}

	public void addServer(SchedulerServerInfo server)
	{
		m_server.addServer(server);
	}

	public boolean setServer(String id)
	{
		// The id is passed to the server panel and its answer is returned unchanged.
		return m_server.setSelectedServer(id);
	}

	public void setFolder(String folder)
	{
		m_folder.setText(folder);
	}

	public String getFlowName()
	{
		return m_name.getText();
	}

	public SchedulerServerInfo getServer()
	{
		return m_server.getSelectedServer();
	}

	/** The jobs chosen for the flow. */
	public Collection<?> getJobs()
	{
		// The JList keeps its default multiple-interval selection, so several jobs can be chosen.
		// They are returned in list order.
		return m_jobs.getSelectedValuesList();
	}

	/** The job last clicked in the list, whose properties the button shows. */
	public DisplayInfo getSelectedJob()
	{
		// getSelectedValue gives the item at the lowest selected index, or null when nothing is
		// selected. An item that is not a DisplayInfo also gives null.
		Object job = m_jobs.getSelectedValue();
		return job instanceof DisplayInfo ? (DisplayInfo) job : null;
	}

	/** A flow needs a name and a server. */
	public boolean validateData()
	{
		String message = null;
		// The name is checked first, so when both are missing only the name message shows. A name
		// of only spaces counts as empty.
		if (m_name.getText().trim().length() == 0)
			message = m_bundle.getString("NewFlowPanel.NoName.txt");
		else if (getServer() == null)
			message = m_bundle.getString("NewFlowPanel.NoServer.txt");
		if (message == null)
			return true;
		// The single error message is shown over the frame with the panel's title.
		MessageUtil.displayMessage(m_frame, message, m_bundle.getString("NewFlowPanel.Title.txt"), JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
