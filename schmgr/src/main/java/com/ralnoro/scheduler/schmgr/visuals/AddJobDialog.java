/*
 * A modal dialog built around a folder panel whose properties listener shows a picked item as a
 * ServerJobInfo of this flow. On OK the panel moves its view into the data, and the picked names
 * are checked against the names passed in. The flow is then stored, and only after that are the
 * items wrapped into the list that isJobAdded and getAddedJobs report.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Adds jobs and subflows of a folder to a flow. OK puts the chosen items in the flow and stores
 * the flow; a chosen item named like a job already in the flow is refused.
 */
public class AddJobDialog extends StandardDialog
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(AddJobDialog.class);

	private ScheduleManager m_schmgr;
	private ServerFlowInfo m_flow;
	private List<String> m_existingNames;
	private AddItemByFolderPanel m_panel;
	private List<ServerJobInfo> m_added = new ArrayList<ServerJobInfo>();

	public AddJobDialog(ScheduleManager schmgr, ServerFlowInfo flow, List<String> existingNames)
		throws RemoteException, SchedulerException
	{
		super(schmgr.getMainFrame(), m_bundle.messageString("AddJobDialog.Title.fmt", flow.getName()), true);
		m_schmgr = schmgr;
		m_flow = flow;
		m_existingNames = existingNames;
		m_panel = new AddItemByFolderPanel(schmgr, flow.getInfo());
		m_panel.setPropertiesListener(e -> {
			try
			{
				m_schmgr.showJobProperties(getTitle(),
					new ServerJobInfo((JobInfo) e.getSource(), m_flow, m_schmgr.getServerUtilities()), null);
			}
			catch (SchedulerException ex)
			{
				MessageUtil.displayMessage(this, ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		});
		setMainPanel(m_panel);
		setHelpProduct("scheduler");
		setHelpTopic("window_add_job");
	}

	protected boolean onOK() throws SchedulerException
	{
		if (!validateData())
			return false;
		// When the panel reports nothing moved, OK still closes the dialog, but m_added stays
		// empty, so isJobAdded returns false.
		if (!m_panel.moveViewToData())
			return true;
		List<JobInfo> items = m_panel.getAddedItems();
		for (JobInfo item : items)
		{
			// One duplicate rejects the whole choice: with A and B picked and B already in the
			// flow, both A and B are removed from the flow's info, and the dialog stays open.
			if (m_existingNames.contains(item.getName()))
			{
				for (JobInfo added : items)
					m_flow.getInfo().removeJob(added);
				MessageUtil.displayMessage(this, m_bundle.messageString("AddJobDialog.Duplicate.fmt", item.getName()),
					getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// A failed store throws before m_added is filled, so callers never see jobs from an
		// unsaved flow.
		if (!m_flow.commitChangesToOMR())
			throw new SchedulerException(m_bundle.messageString("AddJobDialog.CannotSave.fmt", m_flow.getName()));
		for (JobInfo item : items)
			m_added.add(new ServerJobInfo(item, m_flow, m_schmgr.getServerUtilities()));
		return true;
	}

	public boolean isJobAdded()
	{
		return !m_added.isEmpty();
	}

	/** The jobs added, as ServerJobInfo. */
	public List<ServerJobInfo> getAddedJobs()
	{
		return m_added;
	}
}
