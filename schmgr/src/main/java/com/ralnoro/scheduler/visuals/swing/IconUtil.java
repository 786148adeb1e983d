package com.ralnoro.scheduler.visuals.swing;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The plug-in's icons by name. The images are blank placeholders made here, one per name, 16 by
 * 16 pixels; the name is kept as the icon's description.
 */
public final class IconUtil
{
	public static final String NODE_Schmgr = "Schmgr.gif";
	public static final String NODE_Flow = "Flow.gif";
	public static final String ACTION_SchedulerConsole = "SchedulerConsole.gif";
	public static final String ACTION_AddJob = "AddJob.gif";
	public static final String ACTION_DeployJob = "DeployJob.gif";
	public static final String ACTION_Delete = "Delete.gif";
	public static final String ACTION_UnScheduleFlow = "UnScheduleFlow.gif";
	public static final String ACTION_ScheduleFlow = "ScheduleFlow.gif";
	public static final String ACTION_NewFlow = "NewFlow.gif";
	public static final String ACTION_Properties = "Properties.gif";

	private static final Map<String, ImageIcon> m_icons = new HashMap<String, ImageIcon>();

	public static synchronized ImageIcon getImageIcon(String name)
	{
		return m_icons.computeIfAbsent(name,
			n -> new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), n));
	}

	public static Icon getIcon(String name)
	{
		return getImageIcon(name);
	}
}
