package com.ralnoro.scheduler.schmgr;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.swing.visuals.util.Util;

import javax.swing.AbstractAction;

/**
 * The menu entry of an action of this package: its name (with mnemonic), icon and description
 * come from the package bundle under "<key>.Name.txt" and "<key>.ShortDescription.txt".
 */
abstract class SchedulerAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	protected static final PluginResourceBundle m_bundle = new PluginResourceBundle(SchedulerAction.class);

	protected ScheduleManager m_schmgr;

	protected SchedulerAction(ScheduleManager schmgr, String key, String icon)
	{
		m_schmgr = schmgr;
		String nameText = m_bundle.getString(key + ".Name.txt");
		putValue(NAME, Util.getLabelWithoutMnemonic(nameText));
		putValue(MNEMONIC_KEY, Util.getDisplayedMnemonic(nameText));
		putValue(SHORT_DESCRIPTION, m_bundle.getString(key + ".ShortDescription.txt"));
		if (icon != null)
			putValue(SMALL_ICON, IconUtil.getIcon(icon));
	}

	/** The text of the action's name, without the mnemonic marker, for message titles. */
	protected String getTitle()
	{
		return (String) getValue(NAME);
	}
}
