package com.ralnoro.scheduler.visuals.swing;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs a piece of work and returns when it is done. Called on the event thread, the work runs on
 * a thread of its own while the window stays live, and a window with the message and a moving
 * bar appears when the work takes longer than the delay. A runtime failure of the work is thrown
 * on to the caller.
 */
public class ProgressIndicator
{
	private Frame m_frame;
	private String m_title;
	private JLabel m_message;
	private int m_delay = 500;

	public ProgressIndicator(Frame frame, String message, String title)
	{
		m_frame = frame;
		m_title = title;
		m_message = new JLabel(message);
	}

	/** How long the work may run, in milliseconds, before the window appears. */
	public void setDelayBeforeProgressCancelDialog(int ms)
	{
		m_delay = ms;
	}

	public void setMessage(String message)
	{
		SwingUtilities.invokeLater(() -> m_message.setText(message));
	}

	public void execute(Runnable work)
	{
		if (!EventQueue.isDispatchThread())
		{
			work.run();
			return;
		}
		SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		JDialog window = new JDialog(m_frame, m_title, false);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		m_message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		window.getContentPane().add(m_message, BorderLayout.CENTER);
		window.getContentPane().add(bar, BorderLayout.SOUTH);
		boolean[] done = new boolean[1];
		Timer timer = new Timer(m_delay, e -> {
			if (done[0])
				return;
			window.pack();
			window.setLocationRelativeTo(m_frame);
			window.setVisible(true);
		});
		timer.setRepeats(false);
		timer.start();
		RuntimeException[] failure = new RuntimeException[1];
		Thread worker = new Thread(() -> {
			try
			{
				work.run();
			}
			catch (RuntimeException ex)
			{
				failure[0] = ex;
			}
			finally
			{
				SwingUtilities.invokeLater(loop::exit);
			}
		}, m_title);
		worker.start();
		loop.enter();
		done[0] = true;
		timer.stop();
		window.dispose();
		if (failure[0] != null)
			throw failure[0];
	}
}
