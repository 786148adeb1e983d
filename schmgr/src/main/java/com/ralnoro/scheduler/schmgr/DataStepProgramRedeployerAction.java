/*
 * Action that redeploys one or more jobs. It is built either from a single ServerJobInfo with its
 * tree JobNode, wrapped into a one-element array, or from an array of selected objects with no
 * node. With one element whose job info is a JobInfo, it redeploys that job and, on return 1,
 * refreshes the parent FlowNode; any other job info produces a warning. With several elements, it
 * gathers the job info of each ServerJobInfo, warns for each element that is not one, then
 * redeploys the gathered list in one call. A busy cursor covers the work, and errors appear as
 * dialogs.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.server.ServerInfoInterface;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * DataStepProgramRedeployerAction.java
 */
public class DataStepProgramRedeployerAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = new PluginResourceBundle(DataStepProgramRedeployerAction.class);
    private ScheduleManager m_schmgr;
	private JobNode m_node;
	private Object[] m_elementList; // jobs to redeploy
		
	public DataStepProgramRedeployerAction(ServerJobInfo info, ScheduleManager plugin, JobNode node)
	{
		// The delegated constructor call must come first, so the single job is wrapped by a static
		// helper. The node can only be cached after that call returns.
		this(DataStepProgramRedeployerAction.makeSingleIntoList(info), plugin);
		m_node = node; // cache
	}

	/**
	 * Service method; turn a user supplied server object into an array
	 * @param info
	 * @return Object[len == 1]
	 */
	private static Object[] makeSingleIntoList(ServerJobInfo info)
	{
		// Always exactly one slot, so actionPerformed takes its single-job branch.
		Object[] elementList = new Object[1]; 
		elementList[0] = info;
		return elementList;
	}
	
	/**
	 * Leaves m_node null, so a single-job redeploy built through this constructor never refreshes
	 * a parent flow node.
	 */
	public DataStepProgramRedeployerAction(Object[] joblist, ScheduleManager plugin)
	{
		m_elementList = joblist;
		m_schmgr = plugin;

		// show the SAS Mnemonic character in the menu text
		String nameText = m_bundle.getString("DataStepProgramRedeployerAction.Name.txt"); 
		putValue(NAME, Util.getLabelWithoutMnemonic(nameText));
		putValue(MNEMONIC_KEY, Util.getDisplayedMnemonic(nameText));
		
		putValue(SMALL_ICON, IconUtil.getIcon(IconUtil.ACTION_DeployJob));
		putValue(SHORT_DESCRIPTION, m_bundle.getString("DataStepProgramRedeployerAction.Description.txt"));
	}
	
	/**
	 * Clears every reference, so actionPerformed must not run after this.
	 */
	public void dispose()
	{
		// clean up
		m_elementList = null;
		m_schmgr = null;
		m_node = null;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent ae)
	{
		Frame frame = m_schmgr.getMainFrame();

		frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try
		{
			// An empty array returns early and restores the cursor itself, because the return
			// skips the reset at the end of the method.
			if (m_elementList.length <= 0)
			{
				// nothing selected
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
			
			if (m_elementList.length == 1)
			{
				// Assumes the sole element is a ServerJobInfo. Any other type raises
				// ClassCastException, which the general catch reports as a warning.
				ServerJobInfo info = (ServerJobInfo)m_elementList[0];
				DisplayInfo jinfo = info.getJobInfo();
				if (jinfo instanceof JobInfo)
				{
					// Only return code 1 triggers the parent refresh; other codes leave the tree
					// untouched.
					if (m_schmgr.redeploy(info, jinfo, null) == 1)
					{
						// refresh the parent flow node
						if (m_node != null) {
							TreeNode parent = m_node.getParent();
							// The refresh happens only when the job node sits directly under a
							// FlowNode.
							if (parent instanceof FlowNode) {
								((FlowNode)parent).refresh();
							}
						}
					}
				}
				else
				{
					// The warning names the job taken from its display info.
					MessageUtil.displayMessage(
					    frame, 
					    m_bundle.messageString("DataStepProgramRedeployerAction.ErrorMsg.UnableToExecute.fmt", new String[]{jinfo.getName()}), 
					    m_bundle.getString("DataStepProgramRedeployerAction.Title.txt"),
					    JOptionPane.WARNING_MESSAGE,
                        JOptionPane.DEFAULT_OPTION
		            );
				}
			}
			else if (m_elementList.length > 1)
			{
				// The capacity equals the element count, but the list ends shorter when elements
				// are skipped. For example, three elements with two jobs give one warning and a
				// list of two.
				List<DisplayInfo> djobs = new ArrayList<DisplayInfo>(m_elementList.length);
				for (int x=0; x<m_elementList.length; x++)
				{
				   // Every element must implement ServerInfoInterface. A failed cast leaves the
				   // loop through the general catch, and then no redeploy takes place.
				   ServerInfoInterface info = (ServerInfoInterface)m_elementList[x];
				   if (info instanceof ServerJobInfo)
				   {
					   DisplayInfo jinfo = ((ServerJobInfo)info).getJobInfo();
					   djobs.add(jinfo);
				   }
				   else
				   {
					   // One warning per skipped element, named from its metadata object. The loop
					   // carries on with the remaining elements.
					   MessageUtil.displayMessage(
						    frame, 
						    m_bundle.messageString("DataStepProgramRedeployerAction.ErrorMsg.UnableToRedeploy.fmt", new String[]{info.getMetadataObject(m_schmgr.getServerUtilities()).getName()}), 
						    m_bundle.getString("DataStepProgramRedeployerAction.Title.txt"),
						    JOptionPane.WARNING_MESSAGE,
	                        JOptionPane.DEFAULT_OPTION
			            );
				   }
				}
				// Called even when every element was skipped, in which case it receives an empty
				// list.
				m_schmgr.redeploy(djobs, null);
			}
			else
			{
				MessageUtil.displayMessage(
				    frame, 
				    m_bundle.messageString("DataStepProgramRedeployerAction.ErrorMsg.UnableToExecute.fmt", new String[]{""}), 
				    m_bundle.getString("DataStepProgramRedeployerAction.Title.txt"),
				    JOptionPane.WARNING_MESSAGE,
                    JOptionPane.DEFAULT_OPTION
		        );
			}
		} 

		catch (SchedulerException se)
		{
			// Scheduler errors show their own message as an error. Other exceptions are wrapped in
			// the formatted text and shown as warnings.
			MessageUtil.displayMessage(
		        frame, 
		        se.getMessage(), 
		        m_bundle.getString("DataStepProgramRedeployerAction.Title.txt"),
		        JOptionPane.ERROR_MESSAGE,
                JOptionPane.DEFAULT_OPTION
            );
		}
		catch (Exception ex) 
		{
            ex.printStackTrace(); // debug
            String message = ex.getLocalizedMessage();
            if (message == null || message.length() == 0)
            {
                // Falls back to toString when the exception has no usable message, so the
                // formatted text never gets an empty name.
                message = ex.toString();
            }
			MessageUtil.displayMessage(
			    frame, 
			    m_bundle.messageString("DataStepProgramRedeployerAction.ErrorMsg.UnableToExecute.fmt", new String[]{message}), 
			    m_bundle.getString("DataStepProgramRedeployerAction.Title.txt"),
			    JOptionPane.WARNING_MESSAGE,
                JOptionPane.DEFAULT_OPTION
            );
		} 

		// clear the busy cursor
		frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
