/*
 * Action that removes flows from their scheduling server. One constructor takes a single flow and
 * its tree node, the other an array of flows without a node. For each flow, actionPerformed checks
 * whether it is submitted. A submitted flow is connected to its server, removed, and reported
 * according to the return code. A flow that is not submitted is reported as complete without
 * contacting a server. Icons are then refreshed through the node, or through the flow itself when
 * no node was given. Each flow's errors are reported on their own, so one failure does not stop
 * the rest.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;

import javax.swing.JOptionPane;
import com.ralnoro.scheduler.server.ServerUtilities;

public class UnScheduleFlowAction extends javax.swing.AbstractAction
{
	private static final long serialVersionUID = 1L;

	private static final com.ralnoro.plugins.PluginResourceBundle m_bundle = 
		new com.ralnoro.plugins.PluginResourceBundle(UnScheduleFlowAction.class);
	/**
	 * Every element must be a ServerFlowInfo. Any other type fails the cast in actionPerformed and
	 * is reported by the last catch.
	 */
	private Object[] m_elementList;
	private ScheduleManager m_schmgr;
	/**
	 * Set only by the single-flow constructor; null for the array form.
	 */
	private FlowNode m_node;

    public UnScheduleFlowAction(ServerFlowInfo info, ScheduleManager plugin,
    	FlowNode node)
    {
		m_elementList = new Object[1];
		m_elementList[0] = (Object)info;
		m_schmgr = plugin;
		m_node = node;
    	setMenuItem();
    }
    
    public UnScheduleFlowAction(Object[] flowList, ScheduleManager plugin)
    {
		m_elementList = flowList;
		m_schmgr = plugin;
    	setMenuItem();
    }
    
    private void setMenuItem()
    {
		String nameText = m_bundle.getString("UnScheduleFlowAction.Name.txt");
		putValue(NAME, com.ralnoro.swing.visuals.util.Util.getLabelWithoutMnemonic(nameText));
		putValue(MNEMONIC_KEY, com.ralnoro.swing.visuals.util.Util.getDisplayedMnemonic(nameText));
		putValue(SMALL_ICON, IconUtil.getIcon(IconUtil.ACTION_UnScheduleFlow));
		putValue(SHORT_DESCRIPTION, m_bundle.getString(
			"UnScheduleFlowAction.ShortDescription.txt"));
    }

    public void actionPerformed(java.awt.event.ActionEvent ae)
	{
    	// One message per flow: with 3 flows where the second throws, the user sees a result for
    	// the first, an error for the second, then a result for the third.
    	int flows = m_elementList.length;
    	for (int index = 0; index < flows; index++)
    	{
			try 
			{
				ServerFlowInfo info = (ServerFlowInfo)m_elementList[index];
				// A flow that is not submitted gets the same completion message as a successful
				// removal.
				if (info.isFlowSubmitted())
				{
					// A failed connection is reported as "cannot remove" and skips removal.
					if (m_schmgr.connectToSchedulingServer(info))
					{
						int rc = info.removeFromScheduler(); 
						String message = "";
						// OKAY gives an information message, NOT_REMOVED_FROM_METADATA reports
						// that the metadata was not updated, and any other code reports that the
						// schedule could not be removed.
						switch (rc)
						{
							case ServerUtilities.OKAY:
								message = m_bundle.messageString(
									"UnScheduleFlowAction.Complete.fmt",
									info.getName());
								MessageUtil.displayMessage(m_schmgr.getMainFrame()
									, message,
									m_bundle.getString("UnScheduleFlowAction.Title.txt")
									, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
								break;
							case ServerUtilities.NOT_REMOVED_FROM_METADATA:
								message = m_bundle.messageString(
									"UnScheduleFlowAction.CannotUpdateMetadata.Msg.fmt"
									, info.getName());
								MessageUtil.displayMessage(m_schmgr.getMainFrame(), 
									message, m_bundle.getString("UnScheduleFlowAction.Title.txt")
									, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
								break;
							default:
								message = m_bundle.messageString(
									"UnScheduleFlowAction.CannotRemoveSchedule.Msg.fmt"
									, info.getName());
								MessageUtil.displayMessage(m_schmgr.getMainFrame(), 
									message, m_bundle.getString("UnScheduleFlowAction.Title.txt")
									, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
								break;
						}
					}
					else
					{
						String message = m_bundle.messageString(
							"UnScheduleFlowAction.CannotRemoveSchedule.Msg.fmt"
							, info.getName());
						MessageUtil.displayMessage(m_schmgr.getMainFrame(), 
							message, m_bundle.getString("UnScheduleFlowAction.Title.txt")
							, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
					}
				}
				else
				{
					String message = m_bundle.messageString(
						"UnScheduleFlowAction.Complete.fmt", info.getName());
					MessageUtil.displayMessage(m_schmgr.getMainFrame()
						, message, m_bundle.getString("UnScheduleFlowAction.Title.txt")
						, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
				}
                // Runs after every outcome that did not throw, including a failed connection; its
                // own errors are printed only in debug mode.
                try 
                {
                	if (m_node != null)
                		m_node.refreshIcons();
                	else
                		info.refreshIcon();
                } 
				catch (Exception ex) 
                {
					if (ScheduleManager.isDebug())
						ex.printStackTrace();
				}
			} 
            catch (SchedulerException ex)
            {
				// The exception message takes the place where the other messages put the flow
				// name.
				String message = m_bundle.messageString(
					"UnScheduleFlowAction.CannotRemoveSchedule.Msg.fmt", 
					ex.getMessage());
				MessageUtil.displayMessage(m_schmgr.getMainFrame(), 
					message, 
					m_bundle.getString("UnScheduleFlowAction.Title.txt"), 
					JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
			} 
			catch (NullPointerException ex)
            {
            	ex.printStackTrace();
				// A fixed message without the flow name, after printing the stack trace.
				String message = m_bundle.getString(
					"UnScheduleFlowAction.CannotRemoveSchedule.Msg.txt");
				MessageUtil.displayMessage(m_schmgr.getMainFrame(), 
					message, m_bundle.getString("UnScheduleFlowAction.Title.txt")
					, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
			}
			catch (Exception ex)
			{
				String message = m_bundle.messageString(
					"UnScheduleFlowAction.CannotRemoveSchedule.Msg.fmt",
					ex.getMessage());
				MessageUtil.displayMessage(m_schmgr.getMainFrame(), 
					message, m_bundle.getString("UnScheduleFlowAction.Title.txt")
					, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
			}
    	}
	}
}
