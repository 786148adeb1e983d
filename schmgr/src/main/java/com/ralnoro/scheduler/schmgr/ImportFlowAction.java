package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.SASAppServer;
import com.ralnoro.scheduler.server.ServerUtilities;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Imports a flow from a file on an application server: an XML, CSV or program flow
 * description, told apart by the file's extension. The new flow is added to the root.
 */
public class ImportFlowAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;

	public ImportFlowAction(RootNode root, ScheduleManager schmgr)
	{
		super(schmgr, "ImportFlowAction", null);
	}

	public void actionPerformed(ActionEvent e)
	{
		ServerUtilities util = m_schmgr.getServerUtilities();
		try
		{
			List<?> servers = util.getAppServersWithDeployedDirectories();
			JComboBox<Object> serverBox = new JComboBox<Object>(servers == null ? new Object[0] : servers.toArray());
			JTextField file = new JTextField(35);
			StandardPanel panel = new StandardPanel();
			panel.setLayout(new GridLayout(0, 2, 5, 5));
			panel.add(new JLabel(m_bundle.getString("ImportFlowAction.Server.txt")));
			panel.add(serverBox);
			panel.add(new JLabel(m_bundle.getString("ImportFlowAction.File.txt")));
			panel.add(file);
			StandardDialog dialog = new StandardDialog(m_schmgr.getMainFrame(), getTitle(), true);
			dialog.setMainPanel(panel);
			dialog.makeVisible();
			String path = file.getText().trim();
			if (dialog.getReturnValue() != StandardDialog.OK || path.length() == 0 || serverBox.getSelectedItem() == null)
				return;
			int maxPreds = m_schmgr.getUserOptions().getMaximumPredecessorsPerJob();
			var workspace = util.checkConnectionToWorkspaceServer((SASAppServer) serverBox.getSelectedItem());
			String lower = path.toLowerCase();
			FlowInfo flow = lower.endsWith(".xml") ? util.XMLImport(workspace, path, maxPreds)
				: lower.endsWith(".csv") ? util.CSVImport(workspace, path, maxPreds) : util.SASImport(workspace, path, maxPreds);
			if (flow == null)
				MessageUtil.displayMessage(m_schmgr.getMainFrame(), m_bundle.messageString("ImportFlowAction.Failed.fmt", path),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			else
			{
				// The import builds the flow; it is stored in the default folder, on its server when
				// the repository defines it. The root, told of the new flow, adds its node.
				SchedulerServerInfo server = flow.getScheduler() == null || flow.getScheduler().getId() == null ? null : flow.getScheduler();
				m_schmgr.createFlow(flow.getName(), server, m_schmgr.getFolder(ScheduleManager.getDefaultFolder()),
					new ArrayList<Object>(flow.getJobs()));
			}
		}
		catch (Exception ex)
		{
			MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
