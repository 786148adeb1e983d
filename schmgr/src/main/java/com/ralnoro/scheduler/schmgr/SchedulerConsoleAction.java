/*
 * Menu action that opens the scheduler console dialog. Only scheduling servers that report console
 * support are passed to the dialog. User options are saved once the dialog closes.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.schmgr.visuals.SchedulerConsoleDialog;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;

public class SchedulerConsoleAction extends javax.swing.AbstractAction
{
	private static final com.ralnoro.plugins.PluginResourceBundle m_bundle = 
		new com.ralnoro.plugins.PluginResourceBundle(SchedulerConsoleAction.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Parent for error messages; dispose sets it to null, after which errors are shown without a
	 * parent frame.
	 */
	private Frame m_frame = null;
	private ScheduleManager m_plugin;

    public SchedulerConsoleAction(ScheduleManager plugin
    	, com.ralnoro.services.user.UserContextInterface userContext)
    {
    	m_frame = plugin.getMainFrame();
    	m_plugin = plugin;

		String nameText = m_bundle.getString("SchedulerConsoleAction.Name.txt");
		// The bundle text carries a mnemonic marker: the label is shown without it and the
		// mnemonic key is taken from it.
		putValue(NAME, com.ralnoro.swing.visuals.util.Util.getLabelWithoutMnemonic(nameText));
		putValue(MNEMONIC_KEY, com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonic(nameText));
		putValue(SMALL_ICON, IconUtil.getIcon(IconUtil.ACTION_SchedulerConsole));
		putValue(SHORT_DESCRIPTION, m_bundle.getString(
			"SchedulerConsoleAction.ShortDescription.txt"));
    }

    public void dispose() 
    {
    	m_frame = null;
    }

    public void actionPerformed(java.awt.event.ActionEvent ae)
	{
		try
		{
			// A null server list leaves this empty, and the dialog still opens with no servers.
			ArrayList<SchedulerServerInfo> schedulers = new ArrayList<SchedulerServerInfo>();
			List<SchedulerServerInfo> list = 
					m_plugin.getSchedulerServers(SchedulerServerInfo.ANY_SCHEDULE_SERVER);
			if (list != null)
			{
				Iterator<SchedulerServerInfo> it = list.iterator();
				while (it.hasNext())
				{
					SchedulerServerInfo ssi = it.next();
					if (ssi.isConsoleSupported())
					{
						schedulers.add(ssi);
					}
				}
			}
			SchedulerConsoleDialog dlg =
				new SchedulerConsoleDialog(m_plugin, schedulers);

			dlg.makeVisible();

			if (dlg.getReturnValue() == StandardDialog.OK)
			{
			}

			// Options are saved whatever the dialog returned.
			m_plugin.saveUserOptions();
		} 
		catch (Exception e)
		{
			// Any failure is shown with its localized message; the stack trace is printed only in
			// debug mode.
			if (ScheduleManager.isDebug())
				e.printStackTrace();
			MessageUtil.displayMessage(m_frame, 
				e.getLocalizedMessage(), 
				m_bundle.getString("SchedulerConsoleAction.Title.txt"), 
				JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
		}
    }
}
