/*
 * Deletes one or more scheduler flows after the user confirms. It sorts them into flows reported
 * as submitted and flows that are not, then removes both groups through a progress indicator.
 * deleteFlows makes every decision first and only then hands the two lists to
 * CRunnable_deleteFlows, so an exception thrown while sorting stops it before any delete is
 * started. The prompt flags carried through the loop let a checkbox in one dialog turn off the
 * dialogs for the remaining flows. When the action was built for a single flow whose node sits
 * under a FlowNode, that flow is instead removed from the parent flow through DeleteJobDialog.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.console.filter.visuals.FilterTableView;
import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.schmgr.visuals.DeleteJobDialog;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.ProgressIndicator;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import com.ralnoro.scheduler.server.ServerUtilities;

public class DeleteFlowAction extends AbstractAction
{
	private static final long                serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle  = new PluginResourceBundle(DeleteFlowAction.class);
	
	/**
	 * Flows to delete. deleteFlows casts each entry to ServerFlowInfo, so every element must be
	 * one.
	 */
	private Object[] m_elementList;
	private ScheduleManager m_schmgr;
	/**
	 * Only the one-flow constructor sets this, so it stays null for list deletes. Its parent
	 * decides both the subflow branch and the RootNode refresh after deletion.
	 */
	private AbstractNode  m_node;
	
	public DeleteFlowAction( ServerFlowInfo flow, ScheduleManager plugin, AbstractNode node)
	{
		m_elementList = new Object[1];
		m_elementList[0] = flow;
		m_schmgr = plugin;
		m_node = node;
		setMenuItem();
	}
	
	public DeleteFlowAction( Object[] flowList, ScheduleManager plugin)
	{
		m_elementList = flowList;
		m_schmgr = plugin;
		setMenuItem();
	}
	

	/**
	 * Display name and mnemonic both come from the one bundle string, split by Util.
	 */
	private void setMenuItem() 
	{
		String nameText = m_bundle.getString("DeleteFlowAction.Name.txt");
		putValue(Action.NAME,Util.getLabelWithoutMnemonic(nameText));
		putValue(Action.MNEMONIC_KEY,Util.getDisplayedMnemonic(nameText));
		putValue(Action.SMALL_ICON,IconUtil.getIcon(IconUtil.ACTION_Delete));
		putValue(Action.SHORT_DESCRIPTION,m_bundle.getString("DeleteFlowAction.ShortDescription.txt"));
	}

	/**
	 * A RemoteException is shown with its own localized text. Any other failure, including the
	 * SchedulerException wrapped in deleteFlows, goes through the metadata error display.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		Frame frame = m_schmgr.getMainFrame();
		try
		{
			deleteFlows(frame);
		}
		catch(RemoteException re)
		{
			MessageUtil.displayMessage(frame,  re.getLocalizedMessage(),  m_bundle.getString("DeleteFlowAction.Title.txt"), JOptionPane.PLAIN_MESSAGE);
		}
		catch(Exception mde)
		{
			MessageUtil.displayMetadataExceptionMessage( mde, m_bundle.getString("DeleteFlowAction.Title.txt"),  4);
		}
		
	}


	private void deleteFlows(Frame frame) throws RemoteException, SchedulerException {
		List<ServerFlowInfo> scheduledFlows = new ArrayList<ServerFlowInfo>();
		List<ServerFlowInfo> unscheduledFlows = new ArrayList<ServerFlowInfo>();

		String title = m_bundle.getString("DeleteFlowAction.Title.txt");
		int response;
		ConfirmationCheckboxPanel panel;
		StandardDialog dialog;
		String message;
		boolean prompt = true;
		String checkbox2;
	
		int flows = m_elementList.length;
		
		checkbox2 = null;
		// A single flow skips this summary dialog. With three flows the user sees a count of 3 and
		// a checkbox, and ticking it sets prompt to false so no per-flow dialog appears. Any
		// return other than 1 cancels the whole action before a flow is collected.
		if (flows > 1 ) 
	    {
			panel = new ConfirmationCheckboxPanel(
				m_bundle.messageString("DeleteFlowAction.ConfirmationMessage.fmt", String.valueOf(flows)),
				m_bundle.getString("DeleteFlowAction.Checkbox.txt"));
			
			dialog = new StandardDialog(frame, title, true);
			dialog.setMainPanel(panel);
			dialog.setHelpProduct("scheduler");
			dialog.setHelpTopic("window_delete_flow");
			dialog.makeVisible();
			
			response = dialog.getReturnValue();
		    
			if (response != 1) 
		      return;
			
			prompt = !panel.checkboxSelected();
			// Per-flow dialogs offer their own checkbox only in multi-flow mode; for one flow
			// checkbox2 stays null.
			checkbox2 = m_bundle.getString("DeleteFlowAction.Checkbox2.txt");
		}
		
		boolean prompt2 = true;
	    
	    for (int index = 0; index < flows; index++)
	    {
	    	
	        message = null;
	        
	        // The last flow's dialog has no checkbox, since no later dialogs are left to turn off.
	        // With three flows, flows 0 and 1 offer it and flow 2 does not.
	        if ((index + 1) >= flows)
	        {
	          checkbox2 = null;
	        }
	        
	        ServerFlowInfo flow = (ServerFlowInfo)m_elementList[index];

	        // m_node is only set by the single-flow constructor, so this branch runs with a
	        // one-element list. The parent's model is changed only when DeleteJobDialog returns OK
	        // and reports isRemoved.
	        if(m_node != null && m_node.getParent() instanceof FlowNode)
	        {
		        FlowNode parent = (FlowNode)m_node.getParent();
		        DeleteJobDialog dialog1 = new DeleteJobDialog(m_schmgr, m_elementList,  parent);
		        dialog1.makeVisible();
		        if ((dialog1.getReturnValue() == StandardDialog.OK) && dialog1.isRemoved()) {
		          		
	        		ServerFlowInfo pInfo = parent.getFlowInfo();
	        		
	        		if(pInfo != null)
	        		{
	        			FlowInfo p = pInfo.getInfo();
	        			// The removed flow is dropped from the parent's FlowInfo, and resetInfo
	        			// hands the changed model back to pInfo.
	        			p.removeJob(flow.getInfo());
	        			pInfo.resetInfo(p);
	        		}
	        		
					try
					{
						// A submitted parent is resubmitted only when auto-reschedule is on. A
						// false result brings a warning, not an error.
						if(m_schmgr.isAutoReschedule() && pInfo != null && pInfo.isFlowSubmitted() )
						{
				            if ( !m_schmgr.interactiveAutoSubmit(pInfo))
				            {
				            	MessageUtil.displayMessage(m_schmgr.getMainFrame(),
								m_bundle.messageString("DeleteJobAction.ReSubmitFlowFailed.msg.fmt",pInfo.getName()),
								m_bundle.getString("DeleteJobAction.Title.txt"),
								JOptionPane.WARNING_MESSAGE);				
						
				            }
						}
		
				        CustomViewInterface view = parent.getCustomView();
				        // A process-flow view is reset in place, while a filter table view is
				        // cleared from the parent before it is redrawn.
				        if(view instanceof FlowPFDScrollView)
				        {
				        	FlowPFDScrollView pfdview = (FlowPFDScrollView)view;
				        	pfdview.resetView();
				        }
				        else if(view instanceof FilterTableView)
				        {
				        	parent.setCustomView(null);
				        	parent.refreshUI();
				        }
					} catch (Exception ex) {
						if(ScheduleManager.isDebug()){
							ex.printStackTrace();
						}
						MessageUtil.displayMetadataExceptionMessage( ex, m_bundle.getString("DeleteJobAction.Title.txt"),  4);
	                }

		          	parent.refreshUI();
		        }
	        }
	        else   
	        {
		        // If the submitted state cannot be read, the flow is treated as submitted. It then
		        // takes the scheduling-server path rather than the unscheduled one.
		        boolean scheduled = false;
		        boolean submitted = true;
		        try
		        {
		        	submitted = flow.isFlowSubmitted();		        	
		        }
		        catch(Exception e)
		        {
		        	submitted = true;
		        }
				        
		        if (submitted)
		        {
		          panel = new ConfirmationCheckboxPanel(m_bundle.messageString(
		            "DeleteFlowAction.Resubmission.fmt", 
		            flow.getName()), checkbox2);
		          scheduled = true;
		        }
		        else
		        {
		          panel = new ConfirmationCheckboxPanel(m_bundle.messageString(
		            "DeleteFlowAction.ConfirmDelete.fmt", 
		            flow.getName()), checkbox2);
		        }
	
			    // With prompting off, response stays 1 and the flow is accepted without a dialog.
			    // A cancelled dialog maps to 2, which skips only this flow and not the rest.
			    response = 1;
			    if (prompt) 
			    {
			    	dialog = new StandardDialog(frame, title, true);
			    	dialog.setHelpButtonVisible(false);
			    	dialog.setMainPanel(panel);
			    	dialog.makeVisible();
			
			    	response = dialog.getReturnValue();
			    	if (response == 1) 
			    	{
			      		// Ticking this flow's checkbox turns off the dialogs for all later flows.
			      		prompt = !panel.checkboxSelected();
			    	} 
			    	else 
			    	{
			    		response = 2;
			    	}
			    }
		        	    
		        if (response == 1)
		        {
	
		          if (scheduled) 
		          {
		            try
		            {
		            	// A reachable scheduling server queues the flow at once. Otherwise the
		            	// user may still choose to delete it from metadata, and ticking that
		            	// dialog's checkbox sets prompt2 false so later unreachable flows are
		            	// queued without asking.
		            	if (m_schmgr.connectToSchedulingServer(flow)) 
		              	{
		                  scheduledFlows.add(flow);
			            } 
		              	else if (prompt2) 
		              	{
			                ConfirmationCheckboxPanel panel2 = new ConfirmationCheckboxPanel(m_bundle.messageString(
			                  "DeleteFlowAction.DeleteFromMetadataAnyhow.fmt", 
			                  flow.getName()), checkbox2);
			
			                dialog = new StandardDialog(frame, title, true);
			                dialog.setMainPanel(panel2);
			                dialog.setHelpButtonVisible(false);
			                dialog.makeVisible();
			
			                if (dialog.getReturnValue() == StandardDialog.OK) 
			                {
			                  prompt2 = !panel2.checkboxSelected();
			                  scheduledFlows.add(flow);
			                } 
			                else 
			                {
			          	        // Cancelling here leaves this flow out of both lists.
			          	        message = m_bundle.messageString("DeleteFlowAction.UnableToDelete.UserCancel.fmt", 
			                      flow.getName());
			
			                	MessageUtil.displayMessage(frame, message, 
	 		                        m_bundle.getString("DeleteFlowAction.Title.txt"), 
	 		                        JOptionPane.WARNING_MESSAGE);
			                }
			            }
			            else
			            {
			            	scheduledFlows.add(flow);
			            }
		            }
		            catch(Exception e) 
		            {
		            	// Any exception here, unchecked ones included, is wrapped in a
		            	// SchedulerException. It ends deleteFlows before the progress indicator
		            	// starts, so none of the collected flows is deleted.
		            	SchedulerException ex = new SchedulerException();
		            	ex.initCause(e);
		            	throw ex;
		            }
		          }
		          else
		          {
		            unscheduledFlows.add(flow);
				  }
	
				}
	        }
	    }
	    
	    String messageText = m_bundle.getString("DeleteFlowAction.ProgressIndicator.Message.txt");
	    String titleText = m_bundle.getString("DeleteFlowAction.ProgressIndicator.Title.txt");
	    
	    // Deletion runs through the progress indicator, with a delay of 100 before its cancel
	    // dialog. The runnable is started even when both lists are empty.
	    ProgressIndicator request = new ProgressIndicator(frame, messageText, titleText);
	    request.setDelayBeforeProgressCancelDialog(100);

	    CRunnable_deleteFlows doDeletes = new CRunnable_deleteFlows(frame, unscheduledFlows, scheduledFlows, request);
	    request.execute(doDeletes);
	    
	    // Only a flow opened from a node under the root refreshes the root's flow list; list
	    // deletes leave the tree unrefreshed.
	    if(m_node != null && m_node.getParent() instanceof RootNode)
	    {
	    	RootNode rootNode = (RootNode)m_node.getParent();
	    	rootNode.refreshFlows();
	    }
	    
	}

	/**
	 * Deletes unscheduled flows first, then scheduled ones. Each failure is reported in its own
	 * dialog before the next flow is tried. Return codes the switches do not name produce no
	 * message.
	 */
	private class CRunnable_deleteFlows implements Runnable
	{
		Frame mc_frame;
		List<ServerFlowInfo> mc_unscheduledFlows;
		List<ServerFlowInfo> mc_scheduledFlows;
		ProgressIndicator mc_parent;
		
		public CRunnable_deleteFlows(Frame frame,
									List<ServerFlowInfo> unscheduledFlows,
									List<ServerFlowInfo> scheduledFlows,
       								ProgressIndicator parent)
		{
			mc_frame = frame;
			mc_unscheduledFlows = unscheduledFlows;
			mc_scheduledFlows = scheduledFlows;
			mc_parent = parent;
		}
		
		public void run()
		{
		    Iterator<ServerFlowInfo> i = mc_unscheduledFlows.iterator();
		    while (i.hasNext()){
		    	ServerFlowInfo flow = i.next();
		    	try{
		    		// Progress text is best effort: a failure to set it is swallowed so it cannot
		    		// stop the deletes.
		    		mc_parent.setMessage(m_bundle.messageString("DeleteFlowAction.ProgressIndicator.Message.fmt",flow.getName()));
		    	}catch(Exception e){}
		    	
		    	int rc = m_schmgr.deleteUnscheduledFlow(flow);
		    	String message  = null;
		    	switch(rc){
		    	
		    	// A metadata failure is reported, then fixUnableToDelete is called for the flow.
		    	case ServerUtilities.NOT_REMOVED_FROM_METADATA:
		    			message = m_bundle.messageString("DeleteFlowAction.UnableToDelete.fmt", 
	    									flow.getName());
	    		        MessageUtil.displayMessage(mc_frame, message, 
					        m_bundle.getString("DeleteFlowAction.Title.txt"), 
					        	JOptionPane.ERROR_MESSAGE);
	    		        
	    		        m_schmgr.fixUnableToDelete(flow);		    			
			    		break;
		    	}
		    }
		    
		    i = mc_scheduledFlows.iterator();
		    while (i.hasNext()){
		    	ServerFlowInfo flow = i.next();
		    	try{
		    		mc_parent.setMessage(m_bundle.messageString("DeleteFlowAction.ProgressIndicator.Message.fmt",flow.getName()));
		    	}catch(Exception e){}
		    	
		    	int rc = m_schmgr.deleteScheduledFlow(flow);
		    	String message  = null;
		    	switch(rc){
		    	
		    	case ServerUtilities.NOT_REMOVED_FROM_METADATA:
		    			message = m_bundle.messageString("DeleteFlowAction.UnableToDelete.fmt", 
	    									flow.getName());
	    		        MessageUtil.displayMessage(mc_frame, message, 
					        m_bundle.getString("DeleteFlowAction.Title.txt"), 
					        	JOptionPane.ERROR_MESSAGE);
	    		        
	    		        m_schmgr.fixUnableToDelete(flow);
		    			
			    		break;
		    	// Here the flow stayed on the scheduling server. After reporting that, the code
		    	// still tries to remove its metadata and shows a second error if that also fails.
		    	case ServerUtilities.NOT_REMOVED_FROM_SCHEDULER:
	    				message = m_bundle.messageString("DeleteFlowAction.UnableToRemoveFromScheduler.fmt", 
	    							flow.getName());
	    		        MessageUtil.displayMessage(mc_frame, message, 
					        m_bundle.getString("DeleteFlowAction.Title.txt"), 
					        	JOptionPane.ERROR_MESSAGE);
	    		        if (!m_schmgr.deleteFlowFromMetadata(flow)) 
	    		        {
	    		        	message = m_bundle.messageString("DeleteFlowAction.UnableToDelete.fmt", flow.getName());
	    		        	MessageUtil.displayMessage(mc_frame, message, 
								m_bundle.getString("DeleteFlowAction.Title.txt"), 
								JOptionPane.ERROR_MESSAGE);
	    		        }		    			
		    		
		    		break;		    	
		    	}
		    }

		}
	}	
	
		/**
		 * Dialog body with a message label and an optional checkbox below it. Null checkbox text
		 * gives a label only.
		 */
		private class ConfirmationCheckboxPanel extends StandardPanel
	{
	  private static final long serialVersionUID = 1L;
	  private JCheckBox m_checkbox = null;
	
	  public ConfirmationCheckboxPanel(String text, String checkbox)
	  {
	    __layoutWidgets(text, checkbox);
	  }
	
	  public void saveSettingsAndCleanUp()
	  {
	  }
	
	  /**
	   * Without a checkbox this returns false, so callers keep prompting.
	   */
	  public boolean checkboxSelected()
	  {
	    return 
	      (m_checkbox != null) ? m_checkbox.isSelected() : 
	      false;
	  }
	
	  private void __layoutWidgets(String text, String checkbox)
	  {
	    JLabel label = new JLabel(text);
	    GridBagLayout gridBagLayout = new GridBagLayout();
	    setLayout(gridBagLayout);
	
	    int gridy = 0;
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = gridy;
	    // 17 is GridBagConstraints.WEST and 2 is HORIZONTAL, so the label is left-aligned and
	    // stretched across its cell.
	    gbc.anchor = 17;
	    gbc.fill = 2;
	    gbc.insets = new Insets(12, 12, 0, 0);
	    gridBagLayout.setConstraints(label, gbc);
	    add(label);
	
	    if (checkbox != null)
	    {
	      m_checkbox = new JCheckBox(checkbox);
	
	      gridy++;
	      gbc = new GridBagConstraints();
	      gbc.gridx = 0;
	      gbc.gridy = gridy;
	      // The checkbox goes one row below the label and spans two columns.
	      gbc.gridwidth = 2;
	      gbc.anchor = 17;
	      gbc.fill = 2;
	      gbc.insets = new Insets(12, 12, 0, 0);
	      gridBagLayout.setConstraints(m_checkbox, gbc);
	      add(m_checkbox);
	    }
	  }
	}
}
