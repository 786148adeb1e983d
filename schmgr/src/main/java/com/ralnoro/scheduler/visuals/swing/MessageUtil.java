package com.ralnoro.scheduler.visuals.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows messages to the user. The message type is one of JOptionPane's; the option type, when
 * given, is one of JOptionPane's option types (-1 or DEFAULT_OPTION for a plain OK).
 */
public final class MessageUtil
{
	public static int displayMessage(Component parent, String message, String title, int messageType)
	{
		return displayMessage(parent, message, title, messageType, JOptionPane.DEFAULT_OPTION);
	}

	/** Returns the JOptionPane value of the button pressed (CLOSED_OPTION when closed). */
	public static int displayMessage(Component parent, String message, String title, int messageType,
		int option)
	{
		return JOptionPane.showOptionDialog(parent, message, title, option, messageType, null, null, null);
	}

	/** Shows the failure of a metadata call: its message, and its cause's when there is one. */
	public static int displayMetadataExceptionMessage(Exception ex, String title, int option)
	{
		String message = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
		if (ex.getCause() != null && ex.getCause().getLocalizedMessage() != null)
			message += "\n" + ex.getCause().getLocalizedMessage();
		return displayMessage(null, message, title, JOptionPane.ERROR_MESSAGE,
			option == JOptionPane.OK_CANCEL_OPTION ? option : JOptionPane.DEFAULT_OPTION);
	}
}
