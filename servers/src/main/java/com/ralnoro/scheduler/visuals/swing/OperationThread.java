package com.ralnoro.scheduler.visuals.swing;

import javax.swing.SwingUtilities;

/**
 * Runs a long operation on its own named thread, then hands the completion work to the Swing
 * event thread.
 */
public class OperationThread extends Thread
{
	private final Runnable m_operation;
	private final Runnable m_complete;

	public OperationThread(String name, Runnable operation, Runnable complete)
	{
		super(name);
		m_operation = operation;
		m_complete = complete;
		setDaemon(true);
	}

	public void startThread()
	{
		start();
	}

	public void run()
	{
		try
		{
			m_operation.run();
		}
		finally
		{
			if (m_complete != null)
				SwingUtilities.invokeLater(m_complete);
		}
	}
}
