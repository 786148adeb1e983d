/*
 * Stand-in for the console host's listener type: what the console calls when its connection,
 * session or repository changes. Plug-in nodes register themselves through
 * ConsoleInterface.addConsoleListener.
 */
package com.ralnoro.console;

import java.util.EventListener;

public interface ConsoleListener extends EventListener
{
	void consoleChange(ConsoleChangeEvent event);
}
