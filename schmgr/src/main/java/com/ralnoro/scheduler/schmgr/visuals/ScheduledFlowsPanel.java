/*
 * Shows scheduled flows in a titled scroll pane and passes user actions on them to listeners
 * supplied by the caller. The constructor stores the flow list and four action listeners, then
 * initialize builds the list model, fills it through setFlows and wraps it in a single-selection
 * JList. Selecting an entry sends the selected flow, as the source of an ActionEvent, to the
 * listener set by setListener. Releasing the right button while a row is selected opens a popup
 * whose four items each wrap one stored listener and pass the flow as the event source.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.console.visuals.ToolTipStrippingJPopupMenu;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;
import com.ralnoro.swing.visuals.util.Util;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScheduledFlowsPanel extends StandardPanel 
   {
	
	private static final long serialVersionUID = 1L;
	private static final PluginResourceBundle m_bundle = 
   	    new PluginResourceBundle(ScheduledFlowsPanel.class);
   private JList				m_list;
   private DefaultListModel	m_model;
   private JScrollPane 		m_pane = null;
   private ActionListener	m_callback = null;
   /**
    * Built lazily by getContextMenuActions in trigger, hold, release, delete order; it stays null
    * until first requested.
    */
   private ArrayList<ActionListener> m_actionList = null;
   private ActionListener	m_actionTrigger = null;
   private ActionListener	m_actionHold    = null;
   private ActionListener	m_actionRelease = null;
   private ActionListener	m_actionDelete  = null;
   
   private List<ScheduledFlowInfo> m_flows;

   
   public ScheduledFlowsPanel(List<ScheduledFlowInfo> flows, 
                           ActionListener triggerAL, 
                           ActionListener holdAL,
                           ActionListener releaseAL,
                           ActionListener deleteAL)
      {
      m_flows = flows;
      m_actionTrigger = triggerAL;
      m_actionHold  = holdAL;
      m_actionRelease = releaseAL;
      m_actionDelete = deleteAL;
      // initialize must run after the fields are assigned, because it calls setFlows with m_flows.
      initialize();
      }
   
   public List<ActionListener>  getContextMenuActions() 
      {
      // Only the first call builds the list. Later calls return the same instance, so it keeps the
      // listener references it was built with even after saveSettingsAndCleanUp nulls the fields.
      if (m_actionList == null)
         {
         m_actionList = new ArrayList<ActionListener>();
         m_actionList.add(m_actionTrigger);
         m_actionList.add(m_actionHold);
         m_actionList.add(m_actionRelease);
         m_actionList.add(m_actionDelete);
         }
      return m_actionList;
      }
   
   public void saveSettingsAndCleanUp()
      {
      super.saveSettingsAndCleanUp();
      // Drops the references to the flows and the four listeners, so popup items built after this
      // call hold null listeners; call it only when the panel is being discarded.
      m_flows = null;
      m_actionTrigger = null;
      m_actionHold  = null;
      m_actionRelease = null;
      m_actionDelete = null;
      }
   
   public boolean setFlows(List<ScheduledFlowInfo> flows)
      {
      // The model is cleared and refilled in list order, so the JList shows exactly the given
      // flows; a null list fails at iterator().
      m_flows = flows;
      m_model.clear();
      Iterator<ScheduledFlowInfo> it = m_flows.iterator();
      while (it.hasNext())
         {
    	 ScheduledFlowInfo info = it.next();
    	 
         m_model.addElement(info);
         }
      // Repacks the enclosing window to fit the new content. Returns true in every case.
      resizeWindow();
      return true;
      }
   
   public void resizeWindow()
      {
      // getTopLevelAncestor returns null until the panel is placed in a window, so during
      // construction no pack happens.
      Window parentWindow = (Window) getTopLevelAncestor();
      if(parentWindow != null)
         {
         parentWindow.pack();
         }
      }
   
   public void setListener(ActionListener acl) 
      {
      m_callback = acl; 
      }
   public void removeListener() { m_callback = null; }
   
   private void initialize()
      {
      JPanel topPanel = new JPanel();
      TitledBorder border = new TitledBorder(
    		  m_bundle.getString("ScheduledFlowsPanel.BorderTitle.txt"));
      topPanel.setBorder(border);
      
      m_model = new DefaultListModel<>();
      setDataChanged(false);
      // Runs before m_list exists. It touches only the model, and resizeWindow finds no ancestor
      // at this point.
      setFlows(m_flows);
      m_list = new JList<>(m_model);
      m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_list.addMouseListener(new cMouseListener());
      m_pane = new JScrollPane(m_list,
                     JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                     JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      
      m_pane.setPreferredSize(new Dimension(350, 350));
      // No getValueIsAdjusting check is made, so the callback can run more than once for one user
      // selection. A cleared selection gives null and is skipped.
      m_list.addListSelectionListener(new ListSelectionListener() {
		
		@Override
		public void valueChanged(ListSelectionEvent e) {
			
				if(m_callback != null)
				{
					Object obj = m_list.getSelectedValue();
					if(obj != null)
					{
						// The selected flow becomes the event source and the command string is
						// null, so the receiver can identify the flow only through getSource.
						ActionEvent ae = new ActionEvent(
								obj,ActionEvent.ACTION_PERFORMED,null);
						m_callback.actionPerformed(ae);
					}
				}
			}
	});
      
      topPanel.add(m_pane);
      topPanel.setPreferredSize(new Dimension(350,350));
      this.add(topPanel);
      }
   
   public boolean validateData()
      {
      return true;
      }

   public boolean moveDataToView()
      {
      return true;
      }

   /**
    * Passes through the parent's result unchanged.
    */
   public boolean onParentOK()
      {
      if(super.onParentOK())
         return true;
      return false;
      }

   public boolean onParentCancel()
      {
      if (super.onParentCancel()) return true;
      return false;
      }
 
   /**
    * Shows the context menu for the selected flow on a right-button release.
    */
   private class cMouseListener implements MouseListener 
      {
	   
	  public void mousePressed(MouseEvent e){}
      public void mouseExited(MouseEvent e) {}
      public void mouseClicked(MouseEvent e) {}
      public void mouseEntered(MouseEvent e) {}
      public void mouseReleased(MouseEvent e)
         {
         // Tests the release event's modifiers for the right button. The popup acts on the current
         // list selection, not on the row under the pointer.
         if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
            {
            int selectedRow = m_list.getSelectedIndex();
            if (selectedRow != -1)
               {
               ScheduledFlowInfo flow 
                   = (ScheduledFlowInfo) m_list.getSelectedValue();
               JPopupMenu popMenu = _buildPopupMenu(flow);
               // Coordinates are relative to the list that received the event.
               popMenu.show(e.getComponent(), e.getX(), e.getY());
               }
            }
         }
      
      protected JPopupMenu _buildPopupMenu(ScheduledFlowInfo flow)
         {
         JPopupMenu popMenu = new ToolTipStrippingJPopupMenu();
         // A null flow yields an empty menu.
         if (flow == null) return popMenu;
         
         // Items are added in trigger, hold, release, delete order, and each binds the same flow
         // to one listener.
         Action triggerAction
            = new SetMyAction(flow, m_actionTrigger, 
            		m_bundle.getString("ScheduledFlowsPanel.Action.Trigger.txt"));
         popMenu.add(triggerAction);
           
         Action holdAction
            = new SetMyAction(flow, m_actionHold, 
            		m_bundle.getString("ScheduledFlowsPanel.Action.Hold.txt"));
         popMenu.add(holdAction);
         
         Action releaseAction
         	= new SetMyAction(flow, m_actionRelease,
         			m_bundle.getString("ScheduledFlowsPanel.Action.Release.txt"));
         popMenu.add(releaseAction);
         
         Action deleteAction = new SetMyAction( flow, m_actionDelete, 
        		 m_bundle.getString("ScheduledFlowsPanel.Action.Delete.txt"));
         popMenu.add(deleteAction);
         return popMenu;
         }
      }
	
	private class SetMyAction extends AbstractAction 
    	{
		private static final long serialVersionUID = 1L;
		/**
		 * Fixed at construction, so a menu keeps acting on the flow that was selected when the
		 * menu was built.
		 */
		ActionListener m_action;
		ScheduledFlowInfo m_flow;
		
	    public SetMyAction(ScheduledFlowInfo flow, ActionListener action, String title)
	    	{
	        m_action = action;
	        m_flow  = flow;
	    	setMenuItem(title);
	        }
	    
		private void setMenuItem(String title)
			{
		    // Util splits the bundle title into the label text and its mnemonic key.
		    putValue(NAME, Util.getLabelWithoutMnemonic(title));
	        putValue(MNEMONIC_KEY, Util.getDisplayedMnemonic(title));
			}
		
		public void actionPerformed(ActionEvent ae)
			{
			// Builds a new event whose source is the stored flow, so listeners receive the flow
			// rather than the menu item.
			ActionEvent e = new ActionEvent(m_flow,ActionEvent.ACTION_PERFORMED,
					null);
			m_action.actionPerformed(e);
	        }
		}
   
   
   }
