package com.ralnoro.scheduler.schmgr;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that clears the scheduler server caches.
 */
public class ClearSchedulerCacheAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(ClearSchedulerCacheAction.class);
	private ScheduleManager m_schmgr;

	/**
	 * Only the name, mnemonic and tooltip are set; this action has no SMALL_ICON.
	 */
	public ClearSchedulerCacheAction(ScheduleManager plugin)
	{
		m_schmgr = plugin; // cache 

		setMenuItem(); // set menu properties
	}

	private void setMenuItem()
	{
		// The bundle text carries the mnemonic marker. It is split into the shown label and the
		// mnemonic key below.
		String nameText = m_bundle.getString("ClearSchedulerCacheAction.Name.txt");

		// show the SAS Mnemonic character in the menu text
		putValue(NAME, Util.getLabelWithoutMnemonic(nameText));
		putValue(MNEMONIC_KEY, Util.getDisplayedMnemonic(nameText));

		putValue(SHORT_DESCRIPTION, m_bundle.getString("ClearSchedulerCacheAction.ShortDescription.txt"));
	}

	// interface methods
	public void actionPerformed(ActionEvent ae)
	{
		// rebuild a fresh set of server caches
		m_schmgr.clearServerCaches();
	}
}
