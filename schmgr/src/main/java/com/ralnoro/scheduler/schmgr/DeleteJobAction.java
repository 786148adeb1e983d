/*
 * Removes jobs or subflows from their parent flow through DeleteJobDialog. Once the dialog reports
 * a removal, it resubmits the parent if needed and refreshes its view. The two one-element
 * constructors derive the parent from the given JobNode, while the list constructor takes the
 * parent directly. actionPerformed runs the dialog, the optional resubmission and the view refresh
 * in that order, all against m_parentNode.
 */
package com.ralnoro.scheduler.schmgr;

import com.ralnoro.console.filter.visuals.FilterTableView;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.schmgr.visuals.DeleteJobDialog;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.IconUtil;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;

public class DeleteJobAction extends AbstractAction
{
	private static final long                serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle  = new PluginResourceBundle(DeleteJobAction.class);
	
	private Object[] m_elementList;
	private ScheduleManager m_schmgr;
	/**
	 * Set only by the one-element constructors; the list constructor leaves it null.
	 */
	private JobNode m_node;
	/**
	 * Parent of the elements. It is cast to FlowNode after a removal, so whenever it is non-null
	 * it is expected to be one.
	 */
	private NodeInterface m_parentNode;
	
	public DeleteJobAction( ServerJobInfo job, ScheduleManager plugin, JobNode node)
	{
		m_elementList = new Object[1];
		m_elementList[0] = job;
		m_schmgr = plugin;
		m_node = node;
		if(m_node != null)
			m_parentNode = (NodeInterface)m_node.getParent();
		
		setMenuItem();
	}
	
	public DeleteJobAction( ServerFlowInfo subflow, ScheduleManager plugin, JobNode node)
	{
		m_elementList = new Object[1];
		m_elementList[0] = subflow;
		m_schmgr = plugin;
		m_node = node;
		if(m_node != null)
			m_parentNode = (NodeInterface)m_node.getParent();
		
		setMenuItem();
	}
	
	/**
	 * Takes the parent directly; with m_node null, actionPerformed never looks it up again.
	 */
	public DeleteJobAction( Object[] jobList, ScheduleManager plugin, NodeInterface node)
	{
		m_elementList = jobList;
		m_schmgr = plugin;
		m_node = null;
		m_parentNode = node;
		setMenuItem();
	}
	

	private void setMenuItem() 
	{
		String nameText = m_bundle.getString("DeleteJobAction.Name.txt");
		
		putValue(Action.NAME,Util.getLabelWithoutMnemonic(nameText));
		putValue(Action.MNEMONIC_KEY,Util.getDisplayedMnemonic(nameText));
		putValue(Action.SMALL_ICON,IconUtil.getIcon(IconUtil.ACTION_Delete));
		putValue(Action.SHORT_DESCRIPTION,m_bundle.getString("DeleteJobAction.ShortDescription.txt"));
	}
	  
	public void actionPerformed(ActionEvent ae) 
	  {
		  // Retries the parent lookup when getParent returned null at construction time.
		  if(m_node != null && m_parentNode == null)
			  m_parentNode = (NodeInterface)m_node.getParent();
		  
	      DeleteJobDialog dialog = new DeleteJobDialog(m_schmgr, m_elementList,  m_parentNode);
	      dialog.makeVisible();
	      
	      // Nothing else happens unless the user confirmed and the dialog reports that elements
	      // were removed.
	      if ((dialog.getReturnValue() == StandardDialog.OK) && dialog.isRemoved()) {
	    	  
				ServerFlowInfo parent_info = null;
				
				if(m_parentNode != null)
				{
					
		            FlowNode parent = (FlowNode)m_parentNode;
			        parent_info = parent.getFlowInfo();
			        
	        		try
	        		{
	        			
			            // Resubmission needs a parent model, a flow that is already submitted and
			            // auto-reschedule turned on. A failed resubmission only brings a warning.
			            if((parent_info != null) && parent_info.isFlowSubmitted() && m_schmgr.isAutoReschedule() )
			            {
				            if ( !m_schmgr.interactiveAutoSubmit(parent_info))
				            {
				            	MessageUtil.displayMessage(m_schmgr.getMainFrame(),
				        		m_bundle.messageString("DeleteJobAction.ReSubmitFlowFailed.msg.fmt",parent_info.getName()),
				        		m_bundle.getString("DeleteJobAction.Title.txt"),
				        		JOptionPane.WARNING_MESSAGE);				
				            }
			            }
	
			            CustomViewInterface view = m_parentNode.getCustomView();
			            if(view instanceof FlowPFDScrollView)
			            {
			            	FlowPFDScrollView pfdview = (FlowPFDScrollView)view;
			            	pfdview.resetView();
			            }
			            else if(view instanceof FilterTableView)
			            {
			            	// For a filter table the parent model is refreshed first, then the
			            	// view is cleared and the node redrawn.
			            	if(parent_info != null)
				            	parent_info.refresh();
				            
			            	parent.setCustomView(null);
			            	parent.refreshUI();
			            }
	        		
		        	}
	        		catch(SchedulerException | RemoteException ex)
	        		{
	        			// Errors while resubmitting or refreshing are printed and reported to the
	        			// user. The removal itself has already happened.
	        			ex.printStackTrace();        			
	        			MessageUtil.displayMessage(m_schmgr.getMainFrame(),
	        				ex.toString(),
	        				m_bundle.getString("DeleteJobAction.Title.txt"),
	        				JOptionPane.WARNING_MESSAGE);
	        		} 
	        		catch(Exception ex)
	        		{
	        			// Any other failure is only printed, and the user sees no message.
	        			ex.printStackTrace();
	        		}
			
	          	}
	        
	        
	      }
	}
	

}
