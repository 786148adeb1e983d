/*
 * Stand-in for the console host's console: the ConsoleInterface a host program hands to the
 * plug-ins it loads. It keeps the signed-on session and repository, the status line and
 * the listeners, and tells the listeners when a user signs on (CONNECTED).
 */
package com.ralnoro.console;

import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.workspace.Workspace;

import java.awt.Frame;
import java.rmi.RemoteException;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;

public class Console implements ConsoleInterface
{
	private Frame m_frame;
	private SessionContextInterface m_session;
	private Object m_repository;
	private JLabel m_statusLine = new JLabel(" ");
	private CopyOnWriteArrayList<ConsoleListener> m_listeners = new CopyOnWriteArrayList<ConsoleListener>();

	public Console(Frame frame)
	{
		m_frame = frame;
	}

	/** Signs on: keeps the session and repository, makes its user the workspace's and sends CONNECTED. */
	public void signOn(SessionContextInterface session, Object repository) throws RemoteException
	{
		Workspace.getWorkspace().setUserContext(session.getUserContext());
		m_session = session;
		m_repository = repository;
		fireConsoleChange(ConsoleChangeEvent.CONNECTED);
	}

	public void fireConsoleChange(int type)
	{
		ConsoleChangeEvent event = new ConsoleChangeEvent(this, type);
		for (ConsoleListener l : m_listeners)
			l.consoleChange(event);
	}

	public void addConsoleListener(ConsoleListener listener)
	{
		m_listeners.addIfAbsent(listener);
	}

	public void removeConsoleListener(ConsoleListener listener)
	{
		m_listeners.remove(listener);
	}

	public boolean isConnected()
	{
		return m_session != null;
	}

	public Object getDefaultRepository()
	{
		return m_repository;
	}

	public SessionContextInterface getSessionContext()
	{
		return m_session;
	}

	public void setStatusLineText(String text)
	{
		m_statusLine.setText(text);
	}

	/** The status line, for the host to show below its views. */
	public JLabel getStatusLine()
	{
		return m_statusLine;
	}

	public Frame getMainFrame()
	{
		return m_frame;
	}
}
