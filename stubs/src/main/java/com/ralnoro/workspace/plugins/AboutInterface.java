/*
 * Stand-in for the console host's AboutInterface: what a plug-in shows in the console's About box.
 */
package com.ralnoro.workspace.plugins;

import java.util.Vector;

import javax.swing.ImageIcon;

public interface AboutInterface
{
	ImageIcon getImage();

	String getFormalName();

	String getVersion();

	String getDescription();

	String getCopyright();

	/** Further lines of text, shown one per line. */
	Vector<?> getAdditionalInfo();
}
