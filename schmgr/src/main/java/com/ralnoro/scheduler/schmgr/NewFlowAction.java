/*
 * Opens the new-flow dialog and returns early if the dialog is cancelled or gives no flow.
 * Otherwise it wraps the flow in a ServerFlowInfo bound to the manager's ServerUtilities and adds
 * that flow's node to the root. A RemoteException raised along the way is shown to the user as an
 * error message.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.schmgr.visuals.NewFlowDialog;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.services.user.UserContextInterface;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.JOptionPane;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;

/**
 * Creates a flow through the new-flow dialog and adds its node to the root, unless the
 * repository's creation event has added it already. The user context is not needed.
 */
public class NewFlowAction extends SchedulerAction
{
	private static final long serialVersionUID = 1L;

	public NewFlowAction(ScheduleManager schmgr, UserContextInterface userContext)
	{
		super(schmgr, "NewFlowAction", IconUtil.ACTION_NewFlow);
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			NewFlowDialog dialog = new NewFlowDialog(m_schmgr);
			dialog.makeVisible();
			FlowInfo flow = dialog.getNewFlow();
			if (dialog.getReturnValue() != StandardDialog.OK || flow == null)
				return;
			RootNode root = m_schmgr.getRootNode();
			// The flow is matched by id against the root's existing nodes, and a match returns
			// without adding, so a node already created for the same flow is not added a second
			// time.
			for (FlowNode node : root.getListofFlows())
				if (node.getFlowInfo().getId().equals(flow.getId()))
					return;
			root.addFlowNode(new ServerFlowInfo(flow, m_schmgr.getServerUtilities(), m_schmgr));
		}
		catch (RemoteException ex)
		{
			MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
