/*
 * Gathers a new scheduling server's name, kind, host, port, user and password in a modal dialog,
 * builds a SchedulerServerInfo from them and creates it in the default metadata store and
 * repository through MetaUtilities. The created server is kept in m_server for getServerInfo.
 * runWizard clears it first, so it stays null after a cancel or after a failure that was shown to
 * the user.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.server.ServerUtilities;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Defines a new scheduling server in the repository: its name, kind, host, port and the login to
 * reach it. getServerInfo gives the new server, or null when the wizard was cancelled or failed.
 */
public class NewSchedulingServerAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;
	/**
	 * The kinds the combo offers, in this order. The combo's selected index picks the class id
	 * back out of this array, so the combo's items must be added in the same order.
	 */
	private static final String[] CLASS_IDS = { SchedulerServerInfo.SCH_PIP_Scheduler_ID, SchedulerServerInfo.SCH_IP_Scheduler_ID,
		SchedulerServerInfo.SCH_OS_Scheduler_ID, SchedulerServerInfo.SCH_Platform_ProcessManager_ID,
		SchedulerServerInfo.SCH_Platform_JobScheduler_ID };

	private SchedulerServerInfo m_server = null;

	public NewSchedulingServerAction(ScheduleManager schmgr)
	{
		super(schmgr, "NewSchedulingServerAction", null);
	}

	public void actionPerformed(ActionEvent e)
	{
		runWizard();
	}

	public void runWizard()
	{
		m_server = null;
		JTextField name = new JTextField(25);
		JComboBox<String> kind = new JComboBox<String>();
		for (String id : CLASS_IDS)
			kind.addItem(new SchedulerServerInfo(id).getType());
		JTextField host = new JTextField("localhost");
		JTextField port = new JTextField();
		JTextField user = new JTextField();
		JPasswordField password = new JPasswordField();
		StandardPanel panel = new StandardPanel()
		{
			private static final long serialVersionUID = 1L;

			// Returns false for a name that is empty after trimming, showing an error message
			// first; none of the other fields is checked here.
			public boolean validateData()
			{
				if (name.getText().trim().length() > 0)
					return true;
				MessageUtil.displayMessage(this, m_bundle.getString("NewSchedulingServerAction.NoName.txt"), getTitle(),
					JOptionPane.ERROR_MESSAGE);
				return false;
			}
		};
		panel.setLayout(new GridLayout(0, 2, 5, 5));
		// labels[i] supplies the resource key for the label of fields[i]. The two arrays are
		// walked in step, so they must keep the same length and order.
		String[] labels = { "ServerName", "Kind", "Host", "Port", "User", "Password" };
		javax.swing.JComponent[] fields = { name, kind, host, port, user, password };
		for (int i = 0; i < labels.length; i++)
		{
			panel.add(new JLabel(m_bundle.getString("NewSchedulingServerAction." + labels[i] + ".txt")));
			panel.add(fields[i]);
		}
		StandardDialog dialog = new StandardDialog(m_schmgr.getMainFrame(), getTitle(), true);
		dialog.setMainPanel(panel);
		dialog.setHelpProduct("scheduler");
		dialog.setHelpTopic("window_new_scheduling_server");
		dialog.makeVisible();
		if (dialog.getReturnValue() != StandardDialog.OK)
			return;
		SchedulerServerInfo server = new SchedulerServerInfo(name.getText().trim(), CLASS_IDS[kind.getSelectedIndex()]);
		server.setHostDataBinding(host.getText().trim());
		server.setPortDataBinding(port.getText().trim());
		server.setUsername(user.getText().trim());
		// getPassword returns a char array; String.valueOf turns it into the text the server info
		// takes.
		server.setPassword(String.valueOf(password.getPassword()));
		try
		{
			ServerUtilities util = m_schmgr.getServerUtilities();
			m_server = MetaUtilities.createSchedulingServer(server, util.getDefaultMdStore(), util.getDefaultMdRepository());
		}
		catch (MdException | RemoteException | NumberFormatException ex)
		{
			MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	public SchedulerServerInfo getServerInfo()
	{
		return m_server;
	}
}
