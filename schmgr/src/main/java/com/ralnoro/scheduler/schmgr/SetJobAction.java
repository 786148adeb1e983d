package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.schmgr.visuals.SetJobDialog;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.NoSuchElementException;

import javax.swing.JOptionPane;

/**
 * Sets the job that one deployed job (whose node then shows its new state) or several run for.
 */
public class SetJobAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;

	private ServerJobInfo[] m_jobs;
	private JobNode m_node;

	public SetJobAction(ServerJobInfo[] jobs, ScheduleManager schmgr)
	{
		super(schmgr, "SetJobAction", null);
		m_jobs = jobs;
	}

	public SetJobAction(ServerJobInfo job, ScheduleManager schmgr, JobNode node)
	{
		this(new ServerJobInfo[] { job }, schmgr);
		m_node = node;
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			new SetJobDialog(m_schmgr, m_jobs).makeVisible();
			if (m_node != null)
				m_node.refresh();
		}
		catch (NoSuchElementException ex)
		{
			// the user chose not to pick from the jobs already associated
		}
		catch (RemoteException ex)
		{
			MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
