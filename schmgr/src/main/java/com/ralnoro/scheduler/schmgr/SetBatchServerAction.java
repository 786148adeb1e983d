/*
 * Opens the batch-server dialog for the jobs this action was built with and shows a
 * RemoteException as an error message titled with the action's name. When the action is built for
 * a single job together with its tree node, that node is refreshed after the dialog closes.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.schmgr.visuals.SetBatchServerDialog;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;

/**
 * Sets the batch server of one job (whose node then shows its new state) or of several.
 */
public class SetBatchServerAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;

	private ServerJobInfo[] m_jobs;
	/**
	 * Stays null when the several-jobs constructor is used, so only the single-job path refreshes
	 * a node.
	 */
	private JobNode m_node;

	public SetBatchServerAction(ServerJobInfo[] jobs, ScheduleManager schmgr)
	{
		super(schmgr, "SetBatchServerAction", null);
		m_jobs = jobs;
	}

	public SetBatchServerAction(ServerJobInfo job, ScheduleManager schmgr, JobNode node)
	{
		this(new ServerJobInfo[] { job }, schmgr);
		m_node = node;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			new SetBatchServerDialog(m_schmgr, m_jobs).makeVisible();
			if (m_node != null)
				m_node.refresh();
		}
		catch (RemoteException ex)
		{
			MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
