package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;

import java.util.List;

/**
 * Dialog that hosts SchedulerConsolePanel and shows no Cancel or Apply button.
 */
public class SchedulerConsoleDialog extends StandardDialog
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = 
		new PluginResourceBundle (com.ralnoro.scheduler.schmgr.visuals.SchedulerConsoleDialog.class);

	private ScheduleManager m_plugin;
	private SchedulerConsolePanel m_pnlSchedulerConsolePanel;
	List<SchedulerServerInfo> m_schedulers;

	public SchedulerConsoleDialog (
	        ScheduleManager plugin,
	        List<SchedulerServerInfo> schedulers)
	{
		super (
		        plugin.getMainFrame(),
		        m_bundle.getString ("SchedulerConsoleDialog.Title.txt"), 
                        false);
		m_plugin = plugin;
		m_schedulers = schedulers;
		setHelpProduct("scheduler");
		setHelpTopic("");
		init();
	}

	/**
	 * init
	 */
	private void init()
	{
		setCancelButtonVisible(false);
		setApplyButtonVisible(false);
		
		m_pnlSchedulerConsolePanel = 
		        new 
		             SchedulerConsolePanel(
		                m_plugin, 
		                m_schedulers,
		                m_plugin.getLastSchedulingServer());

		setMainPanel (m_pnlSchedulerConsolePanel);
		
	}

	/**
	 * When the panel validates and a scheduler is selected, its name is stored on the plugin. init()
	 * passes that name back in, so the next dialog starts on it.
	 */
	protected boolean validateData()
	{
		// If the input panel has not been initialized, return true.
		if (m_pnlSchedulerConsolePanel == null) return true;
		if (m_pnlSchedulerConsolePanel.validateData())
		{
		    SchedulerServerInfo lastSchedulingServer = 
		        m_pnlSchedulerConsolePanel.getScheduler();
    		if (lastSchedulingServer != null )
    		    m_plugin.setLastSchedulingServer( lastSchedulingServer.getName() );
			return true;
		}
		return false;
	}

	/**
	 * OK button handler. Validates the input panel before closing.
	 */
	protected boolean onOK() throws com.ralnoro.scheduler.model.SchedulerException
	{
		try
		{
			// Validation runs before the base OK handling, so the chosen scheduler is recorded
			// before the dialog closes.
			if (!validateData()) return false;
			if (! super.onOK()) return false;
		} 
		catch (com.ralnoro.scheduler.model.SchedulerException ex)
		{
			throw ex;
		}
		return true;
	}

	public void dispose()
	{
		// The panel is cleaned up before the base dispose; the null guard makes a second dispose
		// call skip it.
		if (m_pnlSchedulerConsolePanel != null) 
			m_pnlSchedulerConsolePanel.saveSettingsAndCleanUp();
		m_pnlSchedulerConsolePanel = null;
		super.dispose();
	}
}
