/*
 * Offers every batch server of the data-step and command-line types in one combo box. On OK it
 * gives the chosen server to each job whose info is a JobInfo. Each such job is committed through
 * commitChangesToOMR. On success its errors are re-evaluated and its icon refreshed. On failure a
 * message shows the job's name and error conditions, and the loop goes on to the next job. onOK
 * returns true even when some jobs could not be saved.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Sets the batch server the jobs run on. OK stores each job with the chosen server; a job that
 * cannot be stored is reported with its error conditions.
 */
public class SetBatchServerDialog extends StandardDialog
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(SetBatchServerDialog.class);

	private ServerJobInfo[] m_jobs;
	private JComboBox<BatchServerInfo> m_servers = new JComboBox<BatchServerInfo>();

	public SetBatchServerDialog(ScheduleManager schmgr, ServerJobInfo[] jobs) throws RemoteException
	{
		super(schmgr.getMainFrame(), m_bundle.getString("SetBatchServerDialog.Title.txt"), true);
		m_jobs = jobs;
		// Data-step servers are listed first, then command-line servers, in the order
		// getBatchServers returns them.
		for (int type : new int[] { BatchServerInfo.DATA_STEP, BatchServerInfo.COMMAND_LINE })
		{
			List<BatchServerInfo> list = schmgr.getServerUtilities().getBatchServers(type, -1);
			// A type whose lookup gives null adds no entries.
			if (list != null)
				for (BatchServerInfo bs : list)
					m_servers.addItem(bs);
		}
		// Clears the selection that adding the first item makes, so the user must pick a server
		// and validateData refuses an untouched box.
		m_servers.setSelectedItem(null);
		StandardPanel panel = new StandardPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(new JLabel(m_bundle.getString("SetBatchServerDialog.Label.txt")), BorderLayout.NORTH);
		panel.add(m_servers, BorderLayout.CENTER);
		setMainPanel(panel);
		setHelpProduct("scheduler");
		setHelpTopic("window_set_batch_server");
	}

	/** A batch server must be chosen. */
	protected boolean validateData()
	{
		if (m_servers.getSelectedItem() != null)
			return true;
		MessageUtil.displayMessage(this, m_bundle.getString("SetBatchServerDialog.NoServer.txt"), getTitle(),
			JOptionPane.ERROR_MESSAGE);
		return false;
	}

	protected boolean onOK() throws SchedulerException
	{
		// Checked again here so that no job is changed while no server is chosen.
		if (!validateData())
			return false;
		BatchServerInfo server = (BatchServerInfo) m_servers.getSelectedItem();
		for (ServerJobInfo job : m_jobs)
		{
			DisplayInfo info = job.getJobInfo();
			// Jobs whose info is not a JobInfo are neither changed nor reported.
			if (!(info instanceof JobInfo))
				continue;
			((JobInfo) info).setBatchServer(server);
			// setBatchServer has already changed the in-memory JobInfo before this commit. The
			// failure branch only reports and does not put the earlier server back.
			if (job.commitChangesToOMR())
			{
				job.reevaluateErrors();
				job.refreshIcon();
			}
			else
				MessageUtil.displayMessage(this, m_bundle.messageString("SetBatchServerDialog.CannotSave.fmt",
					job.getName(), job.errorConditions()), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
		// Reached once every job has been tried, whatever the commits returned.
		return true;
	}
}
