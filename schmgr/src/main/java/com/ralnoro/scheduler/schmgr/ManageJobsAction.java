package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.schmgr.visuals.ManageJobDialog;

import java.awt.event.ActionEvent;

/**
 * Opens the manage-jobs dialog over the deployed jobs of the repository.
 */
public class ManageJobsAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;

	public ManageJobsAction(ScheduleManager schmgr)
	{
		super(schmgr, "ManageJobsAction", null);
	}

	public void actionPerformed(ActionEvent e)
	{
		new ManageJobDialog(m_schmgr).makeVisible();
	}
}
