package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.schmgr.NewSchedulingServerAction;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.server.ServerFlowInfo;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.SchedulerServerPanel;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import com.ralnoro.scheduler.server.ServerUtilities;

/**
 This class defines a dialog used to collect the information necessary
 to identify a SchedulerServerInfo for a ServerFlowInfo object.
 */
public class SetSchedulerServerDialog extends StandardDialog {
    private static final long serialVersionUID = 1L;
    private static final PluginResourceBundle m_bundle = new PluginResourceBundle(SetSchedulerServerDialog.class);
    
    private ScheduleManager m_schmgr;
    private Object [] m_elementList;
    private SchedulerServerPanel m_mainPanel;
    private SchedulerServerInfo m_scheduler;
    
    /**
     Create a properties dialog for a ServerFlowInfo instance.
     
     @param plugin the Plugin object for which the Properties dialog is being displayed.
     @param elementList the list of ServerFlowInfo objects
     whose properties are being updated.
     */
    public SetSchedulerServerDialog(final ScheduleManager plugin, Object[] elementList) throws RemoteException {
        super(plugin.getMainFrame(), m_bundle.getString("SetSchedulerServerDialog.Title.txt"), true);
        m_schmgr = plugin;
        m_elementList = elementList;
        __initialize();
        setHelpProduct("scheduler");
        setHelpTopic("window_scheduling_server");
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.scheduler.visuals.swing.StandardDialog#dispose()
     */
    public void dispose() {
        super.dispose();
        m_schmgr = null;
        m_elementList = null;
        m_mainPanel = null;
        m_scheduler = null;
    }
    
    /*
     Initialize the contents of the m_mainPanel instance variable.
     */
    private void __initialize() {
        ArrayList<SchedulerServerInfo> serverList = new ArrayList<SchedulerServerInfo>();
        List<SchedulerServerInfo> list = null;

        // A warning is shown when VA Designer flows are included, and getSchedulerServers is then
        // called with a different argument.
        if (hasVADesignerFlows(m_elementList)) {
            MessageUtil.displayMessage(m_schmgr.getMainFrame(),
                    m_bundle.getString("SetSchedulerServerDialog.VADesigner.Msg.txt"),
                    m_bundle.getString("SetSchedulerServerDialog.Title.txt"),
                    JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
            
            list = m_schmgr.getSchedulerServers(SchedulerServerInfo.PIP_SCHEDULE_SERVER);
        } else {
            list = m_schmgr.getSchedulerServers(SchedulerServerInfo.ANY_SCHEDULE_SERVER);
        }
        
        // If no server list is returned, the placeholder entry is the only choice.
        if (list != null) {
            serverList.addAll(list);
        }
        // The placeholder always sits at index 0. validateData rejects it by comparing names, so a
        // real server with the same name as this text would also be rejected.
        serverList.add(0, new SchedulerServerInfo(m_bundle.getString("SetSchedulerServerDialog.SelectOne.txt"), ""));
        
        SchedulerServerInfo defaultsch = null;
        // The flow's current scheduler is preselected only when a single flow is being changed.
        if (m_elementList.length == 1) {
            defaultsch = ((ServerFlowInfo)m_elementList[0]).getInfo().getScheduler();
        }
        
        m_mainPanel = new SchedulerServerPanel(serverList, defaultsch);
        
        // The New button runs the server wizard and adds its result to the panel only when the
        // wizard returns a server.
        m_mainPanel.addNewButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                NewSchedulingServerAction nssa = new NewSchedulingServerAction(m_schmgr);
                
                nssa.runWizard();
                SchedulerServerInfo sinfo = nssa.getServerInfo();
                
                if (sinfo != null) {
                    m_mainPanel.addServer(sinfo);
                }
            }
        });

        setMainPanel(m_mainPanel);
    }
    
    /**
     * Check to see if the flows that are now getting associated
     * with a scheduling server include any SAS VA Designer flows. If any
     * VA Designer flows are included return true, if not return
     * false.
     * 
     * @param elementList the list of flows that will be scheduled.
     * @return true if any of the flows are SAS VA Designer elements,
     * otherwise return false.
     */
    private boolean hasVADesignerFlows(Object[] elementList) {
        for (int i=0; i<elementList.length; i++) {
            FlowInfo info = ((ServerFlowInfo)m_elementList[i]).getInfo();
            SchedulerServerInfo ssi = info.getScheduler();
            
            // Only flows whose current scheduler has this class id are inspected further; a flow
            // with no scheduler yet is skipped.
            if (ssi != null && ssi.getClassId().equals("c8b4baf0-5f9f-488e-ba76-1201e1e81aef")) {
                List<DisplayInfo> jobs = info.getJobs();
                // A flow counts only when it has exactly one job, that job is a JobInfo, and its
                // batch server has type 2 and subtype 26; the first match ends the scan.
                if (jobs.size() == 1) {
                    DisplayInfo jinfo = jobs.get(0);
                    if (jinfo instanceof JobInfo) {
                        JobInfo j = (JobInfo)jinfo;
                        BatchServerInfo bsi = j.getBatchServer();
                        if (bsi != null && bsi.getType() == BatchServerInfo.COMMAND_LINE && bsi.getSubType() == 26) {
                            return true;
                        }
                    }
                }                
            }
        }
        return false;
    }
    
    /**
     Validate the data that has been collected on this dialog. This method
     should be called within the onOK method,
     before actually committing any of the changes that have been collected
     and after the onOK method has been called on the parent class.

     <p>
     This method simply validates that the associated scheduling server field
     has been set. 
     
     @return true if the state of the fields on the associated scheduling server 
     panel is valid, false otherwise.
     */
    public boolean validateData() throws SchedulerException {
        if (!m_mainPanel.validateData())
            return false;
        
        // m_scheduler is set here as a side effect, and onOK relies on it, so validateData must
        // succeed before the commit loop runs.
        m_scheduler = m_mainPanel.getSelectedServer();
        if (m_scheduler.getName().compareTo(m_bundle.getString("SetSchedulerServerDialog.SelectOne.txt")) == 0) {
            MessageUtil.displayMessage(m_schmgr.getMainFrame(), m_bundle.getString("SetSchedulerServerDialog.NoScheduler.Msg.txt"), m_bundle.getString("SetSchedulerServerDialog.Title.txt"), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
            return false;
        }
        // The checks run in order: panel validation, then the placeholder, then isValidScheduler,
        // and each failure reports its own message.
        if (!m_schmgr.isValidScheduler(m_scheduler)) {
            MessageUtil.displayMessage(m_schmgr.getMainFrame(), m_bundle.getString("SetSchedulerServerDialog.InvalidScheduler.Msg.txt"), m_bundle.getString("SetSchedulerServerDialog.Title.txt"), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
            return false;
        }
                
        return true;
    }
    
    /**
     Handle the OK event on the dialog.
     */
    public boolean onOK() throws SchedulerException {
        boolean rc = false;
        
        if (super.onOK()) {
            if (validateData()) {
                try {
                    int flows = m_elementList.length;
                    for (int index=0; index<flows; index++) {
                        ServerFlowInfo info = (ServerFlowInfo)m_elementList[index];
                        
                        // A submitted flow is removed from its current scheduling server before
                        // the server is changed.
                        if (info.isFlowSubmitted()) {
                            // Removal is attempted only after a successful connection, and any
                            // nonzero result from removeScheduledFlow counts as a failure.
                            if (!m_schmgr.connectToSchedulingServer(info) || 
                                    m_schmgr.getServerUtilities().removeScheduledFlow(info) != ServerUtilities.OKAY)
                            {
                                // A failed removal only warns; the new scheduler is still set and
                                // committed for this flow.
                                MessageUtil.displayMessage(m_schmgr.getMainFrame(), 
                                        m_bundle.getString("FlowPropertiesAttributesTab.UnableToRemoveFromScheduler.txt"), 
                                        m_bundle.getString("SetSchedulerServerDialog.Title.txt"), 
                                        JOptionPane.WARNING_MESSAGE);
                            }
                        }
                        
                        info.setScheduler(m_scheduler);
                        // rc is overwritten for each flow, so the return value reflects only the
                        // last flow; earlier commit failures are not reported.
                        rc = info.commitChangesToOMR();
                        if (rc) {
                            m_schmgr.refreshNodeFromInfo(info);
                        }
                    }
                } catch (RuntimeException ex) {
                    // A runtime error stops processing of the remaining flows and reports failure.
                    rc = false;
                }
            }
        }
        
        return rc;
    }
}
