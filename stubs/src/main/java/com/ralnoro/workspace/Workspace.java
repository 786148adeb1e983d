/*
 * Stand-in for the console host's Workspace: the running console's workspace, holding the user
 * signed on to it, its default logger (java.util.logging, logger "com.ralnoro.workspace") and
 * the console's handling of a lost server connection.
 */
package com.ralnoro.workspace;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.logging.Level;

public class Workspace
{
	private static final Workspace m_workspace = new Workspace();
	private static final Logger m_logger = new Logger(java.util.logging.Logger.getLogger("com.ralnoro.workspace"));

	private UserContextInterface m_userContext;

	public static Workspace getWorkspace()
	{
		return m_workspace;
	}

	public static Logger getDefaultLogger()
	{
		return m_logger;
	}

	/** Reports a failed call to a remote server; the caller tells the user. */
	public static void handleRemoteException(RemoteException ex)
	{
		m_logger.m_log.log(Level.WARNING, "Remote call failed: " + ex.getMessage(), ex);
	}

	/** The user signed on to the console, or null before sign-on. */
	public UserContextInterface getUserContext()
	{
		return m_userContext;
	}

	/** Called by the console when a user signs on (null when signing off). */
	public void setUserContext(UserContextInterface userContext)
	{
		m_userContext = userContext;
	}

	/** The console's logger as the plug-ins call it. */
	public static class Logger
	{
		private java.util.logging.Logger m_log;

		Logger(java.util.logging.Logger log)
		{
			m_log = log;
		}

		public void debug(String message)
		{
			m_log.fine(message);
		}
	}
}
