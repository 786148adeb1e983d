/*
 * Stand-in for the console host's ConsoleInterface: what a plug-in may ask of the console that
 * loads it. The console holds the signed-on session and its default repository, shows a status
 * line, owns the main window and tells its listeners about changes (ConsoleChangeEvent).
 */
package com.ralnoro.console;

import com.ralnoro.services.session.SessionContextInterface;

import java.awt.Frame;

public interface ConsoleInterface
{
	void addConsoleListener(ConsoleListener listener);

	void removeConsoleListener(ConsoleListener listener);

	/** True while the console is signed on to a metadata server. */
	boolean isConnected();

	/** The repository the console works in, or null when there is none. */
	Object getDefaultRepository();

	/** The signed-on session, or null when not connected. */
	SessionContextInterface getSessionContext();

	void setStatusLineText(String text);

	/** The console's main window, the parent of the plug-in's dialogs. */
	Frame getMainFrame();
}
