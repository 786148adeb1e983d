/*
 * Menu action that adds jobs to a flow and mirrors the additions in the tree. When triggered, it
 * collects the flow's current jobs as strings and hands them, with the flow, to a modal
 * AddJobDialog. For each job the dialog reports as added, it adds a job node under the selected
 * FlowNode. If the flow is submitted and auto-reschedule is on, it resubmits interactively and
 * warns when that fails. It then refreshes the flow list when the node's custom view is a
 * FlowPFDScrollView. Any failure is shown in an error dialog under the action's title.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.schmgr.visuals.AddJobDialog;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * AddJobAction.java
 *
 */
public class AddJobAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	
    private static final PluginResourceBundle m_bundle = new PluginResourceBundle(AddJobAction.class);
	
	/**
	 * Flow whose jobs are listed and extended.
	 */
	private ServerFlowInfo m_info;
	private ScheduleManager m_schmgr;
	/**
	 * Tree node that receives one child job node per added job.
	 */
	private FlowNode m_node;
	
	/**
	 * AddJobAction
	 * @param flow
	 * @param plugin
	 * @param selectedNode
	 */
	public AddJobAction (ServerFlowInfo flow, ScheduleManager plugin, FlowNode selectedNode)
	{
		m_info = flow;
		m_schmgr = plugin;
		m_node = selectedNode;

		// show the SAS Mnemonic character in the menu text
		String nameText = m_bundle.getString("AddJobAction.Name.txt");
		
		// The bundle text carries a mnemonic marker. The label and the mnemonic key are both
		// derived from that one string, so the underlined letter always matches the shown name.
		putValue(NAME, Util.getLabelWithoutMnemonic(nameText));
		putValue(MNEMONIC_KEY, Util.getDisplayedMnemonic(nameText));
		putValue(SMALL_ICON, IconUtil.getIcon(IconUtil.ACTION_AddJob));
		putValue(SHORT_DESCRIPTION, m_bundle.getString("AddJobAction.ShortDescription.txt"));
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae)
	{
		try {
			// Get list of existing jobs
			List jobs = m_info.getJobs();
			// Job names are taken with toString, so the dialog gets display strings rather than
			// the job objects.
			List<String> list = new ArrayList();
			int nodeCount = jobs.size();
			for (int i=0; i<nodeCount; i++)
			{
				list.add(jobs.get(i).toString());
			}

			// Call the Add Job Dialog
			AddJobDialog dlg = new AddJobDialog(m_schmgr, m_info, list);
			// The dialog is modal, so this call blocks until it closes. The added-job list read
			// next is therefore final.
			dlg.makeVisible(); // modal           
			List addedJobs = dlg.getAddedJobs();
			// Nothing happens when the dialog reports no addition, or when its list is null or
			// empty.
			if (dlg.isJobAdded() && addedJobs != null && addedJobs.size() > 0)
			{
				// Add a job node for each added job
				for (int i=0; i < addedJobs.size(); i++)
				{
					// Assumes every added element is a ServerJobInfo. Any other type raises
					// ClassCastException, which the general catch at the end reports.
					ServerJobInfo job = (ServerJobInfo) addedJobs.get(i);
					m_node.addJobNode(job);
				}

				// auto reschedule of flow jobs depends on auto submit option and
				// only be done if flow is submitted
				if (m_info.isFlowSubmitted() && m_schmgr.isAutoReschedule()) {
					// Resubmission is attempted only for a flow that is already submitted and only
					// with auto-reschedule on. A false result produces a warning naming the flow
					// rather than an error.
					if (!m_schmgr.interactiveAutoSubmit(m_info)) {
                        MessageUtil.displayMessage(m_schmgr.getMainFrame(), m_bundle.messageString("AddJobAction.ReSubmitFlowFailed.msg.fmt", new String[] {m_info.getName()}), m_bundle.getString("AddJobAction.Title.txt"), JOptionPane.WARNING_MESSAGE);
					}
				}
				
				// updated schedule list
                FlowPFDScrollView flowNodeView = m_node.getCustomView() instanceof FlowPFDScrollView ? (FlowPFDScrollView)m_node.getCustomView() : null;
                // Views of any other type, or no custom view, get no list refresh.
                if (flowNodeView != null) {
                	flowNodeView.updateFlowList();
                }
			}
		} catch (SchedulerException sex) {
            Workspace.getDefaultLogger().debug(sex.getMessage());
            MessageUtil.displayMessage(m_schmgr.getMainFrame(), sex.getLocalizedMessage(), m_bundle.getString("AddJobAction.Title.txt"), JOptionPane.ERROR_MESSAGE);
		} catch (RemoteException ex) {
			// Remote failures go to the workspace handler first and are then shown to the user.
			Workspace.handleRemoteException(ex);
            MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), m_bundle.getString("AddJobAction.Title.txt"), JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			Workspace.getDefaultLogger().debug(ex.getMessage());
			// This catch takes whatever the two specific catches above do not, including a cast
			// failure in the loop.
			MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), m_bundle.getString("AddJobAction.Title.txt"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
