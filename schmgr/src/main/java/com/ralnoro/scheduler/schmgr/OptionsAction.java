package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.schmgr.visuals.GeneralOptionsTab;
import com.ralnoro.scheduler.schmgr.visuals.PlatformComputingOptionsTab;
import com.ralnoro.scheduler.schmgr.visuals.PropertySheetDialog;
import com.ralnoro.scheduler.schmgr.visuals.SASJFSchedulerOptionsTab;

import java.awt.event.ActionEvent;

/**
 * Shows the user options in a sheet of tabs: general, the platform scheduler's and the job flow
 * service scheduler's. OK saves them to the options file.
 */
public class OptionsAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;

	public OptionsAction(ScheduleManager schmgr)
	{
		super(schmgr, "OptionsAction", null);
	}

	public void actionPerformed(ActionEvent e)
	{
		UserOptions options = m_schmgr.getUserOptions();
		PropertySheetDialog sheet = new PropertySheetDialog(m_schmgr.getMainFrame(), getTitle());
		sheet.addTab(new GeneralOptionsTab(options));
		sheet.addTab(new PlatformComputingOptionsTab(options));
		sheet.addTab(new SASJFSchedulerOptionsTab(m_schmgr, options));
		sheet.makeVisible();
	}
}
