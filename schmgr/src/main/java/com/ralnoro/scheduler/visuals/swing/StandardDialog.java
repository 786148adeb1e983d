package com.ralnoro.scheduler.visuals.swing;

import com.ralnoro.scheduler.model.SchedulerException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A dialog around one StandardPanel with OK, Cancel, Apply and Help buttons. OK runs onOK, which
 * validates the data and lets the panel store it; the dialog closes when onOK returns true.
 * getReturnValue is OK (1) after OK and CANCEL (2) otherwise.
 */
public class StandardDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	public static final int OK = 1;
	public static final int CANCEL = 2;

	private StandardPanel m_mainPanel;
	private int m_returnValue = CANCEL;
	private String m_helpProduct;
	private String m_helpTopic;
	private JButton m_btnOK = new JButton("OK");
	private JButton m_btnCancel = new JButton("Cancel");
	private JButton m_btnApply = new JButton("Apply");
	private JButton m_btnHelp = new JButton("Help");

	public StandardDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_btnOK);
		buttons.add(m_btnCancel);
		buttons.add(m_btnApply);
		buttons.add(m_btnHelp);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(m_btnOK);
		m_btnOK.addActionListener(e -> pressOK());
		m_btnCancel.addActionListener(e -> pressCancel());
		m_btnApply.addActionListener(e -> {
			try
			{
				if (validateData() && m_mainPanel != null)
					m_mainPanel.onParentOK();
			}
			catch (SchedulerException ex)
			{
				showError(ex);
			}
		});
		m_btnHelp.addActionListener(e -> JOptionPane.showMessageDialog(this,
			m_helpProduct + ": " + m_helpTopic, getTitle(), JOptionPane.INFORMATION_MESSAGE));
		m_btnApply.setVisible(false);
		m_btnHelp.setVisible(false);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				pressCancel();
			}
		});
	}

	public void setMainPanel(StandardPanel panel)
	{
		if (m_mainPanel != null)
			getContentPane().remove(m_mainPanel);
		m_mainPanel = panel;
		if (panel != null)
		{
			getContentPane().add(panel, BorderLayout.CENTER);
			panel.moveDataToView();
		}
	}

	public void setHelpProduct(String product)
	{
		m_helpProduct = product;
		m_btnHelp.setVisible(m_helpTopic != null && m_helpTopic.length() > 0);
	}

	public void setHelpTopic(String topic)
	{
		m_helpTopic = topic;
		m_btnHelp.setVisible(topic != null && topic.length() > 0);
	}

	public void setHelpButtonVisible(boolean visible)
	{
		m_btnHelp.setVisible(visible);
	}

	public void setCancelButtonVisible(boolean visible)
	{
		m_btnCancel.setVisible(visible);
	}

	public void setApplyButtonVisible(boolean visible)
	{
		m_btnApply.setVisible(visible);
	}

	/** Sizes the dialog, centres it on its owner and shows it; a modal one returns once closed. */
	public void makeVisible()
	{
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	public int getReturnValue()
	{
		return m_returnValue;
	}

	protected boolean validateData() throws SchedulerException
	{
		return m_mainPanel == null || m_mainPanel.validateData();
	}

	protected boolean onOK() throws SchedulerException
	{
		return validateData() && (m_mainPanel == null || m_mainPanel.onParentOK());
	}

	protected boolean onCancel()
	{
		return m_mainPanel == null || m_mainPanel.onParentCancel();
	}

	/** What the OK button does; also for code that fills the dialog and confirms it. */
	public void pressOK()
	{
		try
		{
			if (!onOK())
				return;
		}
		catch (SchedulerException ex)
		{
			showError(ex);
			return;
		}
		m_returnValue = OK;
		dispose();
	}

	/** What the Cancel button and closing the window do. */
	public void pressCancel()
	{
		if (!onCancel())
			return;
		m_returnValue = CANCEL;
		dispose();
	}

	public void dispose()
	{
		if (m_mainPanel != null)
			m_mainPanel.saveSettingsAndCleanUp();
		super.dispose();
	}

	private void showError(Exception ex)
	{
		MessageUtil.displayMessage(this, ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
	}
}
