package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.AssociatedJobPanel;
import com.ralnoro.scheduler.visuals.swing.ConfirmCheckboxDialog;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedSet;

import javax.swing.JOptionPane;

/**
 This class defines a dialog used to collect the information necessary to 
 associate a job to a ServerJobInfo object.
 */
public class SetJobDialog extends StandardDialog {
    private static final long serialVersionUID = 1L;
    private static final PluginResourceBundle m_bundle = new PluginResourceBundle(SetJobDialog.class);
    
    private ScheduleManager m_schmgr;
    private Object [] m_elementList;
    private AssociatedJobPanel m_mainPanel;
    
    /**
     Create a properties dialog for a ServerJobInfo instance.
     
     @param plugin the Plugin object for which the Properties dialog is being displayed.
     @param elementList the list of ServerJobInfo objects
     whose properties are being updated.
     */
    public SetJobDialog(ScheduleManager plugin, Object[] elementList) throws RemoteException {
        // The title is fetched through the static bundle because instance fields cannot be used
        // before the superclass constructor runs.
        super(plugin.getMainFrame(), m_bundle.getString("SetJobDialog.Title.txt"), true);
        m_schmgr = plugin;
        m_elementList = elementList;
        __initialize();
        setHelpProduct("scheduler");
        setHelpTopic("window_set_associated_job");
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.scheduler.visuals.swing.StandardDialog#dispose()
     */
    public void dispose() {
        super.dispose();
        m_elementList = null;
        m_mainPanel = null;
    }
    
    /*
     Initialize the contents of the m_mainPanel instance variable.
     */
    private void __initialize() {
        try {
            // Normally only jobs not yet associated with any flow are offered; an empty set falls
            // back to the full job list if the user agrees.
            SortedSet<?> list = m_schmgr.getNonAssociatedJobsFromRepository();
            if (list.size() < 1) {
                int response = JOptionPane.showConfirmDialog(m_schmgr.getMainFrame(), m_bundle.getString("SetJobDialog.NoJobsNotAssociated.Msg.txt"), m_bundle.getString("SetJobDialog.Title.txt"), JOptionPane.YES_NO_OPTION);
                if (JOptionPane.YES_OPTION != response) {
                    // Declining ends construction: this exception passes through the catch below
                    // and out of the constructor, so no dialog is built.
                    throw new NoSuchElementException();
                } else {
                    list = m_schmgr.getJobObjectsFromRepository();
                }
            }
            
            ArrayList<?> jobList = new ArrayList<Object>(list);
            JobInfo defaultjob = null;
            // A default job is preselected only when exactly one element is being changed and its
            // current entry is a JobInfo.
            if (m_elementList.length == 1) {
                DisplayInfo info = ((ServerJobInfo)m_elementList[0]).getJobInfo();
                if (info instanceof JobInfo) {
                    defaultjob = (JobInfo)info;
                }
            }
            
            m_mainPanel = new AssociatedJobPanel(m_schmgr.getMainFrame(), (List)jobList, defaultjob);
            
        } catch (RemoteException ex) {
            MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), m_bundle.getString("SetJobDialog.Title.txt"), JOptionPane.ERROR_MESSAGE);
        } catch (SchedulerException ex) {
            MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), m_bundle.getString("SetJobDialog.Title.txt"), JOptionPane.ERROR_MESSAGE);
        } catch (NoSuchElementException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), m_bundle.getString("SetJobDialog.Title.txt"), JOptionPane.ERROR_MESSAGE);
        }

        // After a RemoteException, SchedulerException or other runtime error has been reported,
        // m_mainPanel is still null, and no dialog is built, as when the user declines above.
        if (m_mainPanel == null)
            throw new NoSuchElementException();
        setMainPanel(m_mainPanel);
    }
    
    /**
     Validate the data that has been collected on this dialog. This method
     should be called within the onOK method,
     before actually committing any of the changes that have been collected
     and after the onOK method has been called on the parent class.
     <p>
     This method simply validates that the associated job field
     has been set. 
     
     @return true if the state of the fields on the associated job panel
     is valid, false otherwise.
     */
    public boolean validateData() {
        return m_mainPanel.validateData();
    }
    
    /**
     Handle the OK event on the dialog.
     */
    public boolean onOK() throws SchedulerException {
        boolean rc = false;
        
        if (super.onOK()) {
            if (validateData()) {
                try {
                    // Every element gets its own confirmation until the dialog's checkbox clears
                    // stillConfirm; from then on the rest are changed without asking.
                    boolean confirm = true;
                    int jobs = m_elementList.length;
                    for (int index=0; index<jobs; index++) {
                        ServerJobInfo jobinfo = (ServerJobInfo)m_elementList[index];
                        // The same selected job is applied to every element in the list.
                        DisplayInfo info = m_mainPanel.getSelectedJob();

                        if (confirm) {
                            ConfirmCheckboxDialog dia = new ConfirmCheckboxDialog(m_schmgr.getMainFrame(), m_bundle.getString("SetJobDialog.Title.txt"),
                                    m_bundle.messageString("SetJobDialog.Confirmation.Msg.fmt", jobinfo.getName(), info.getName()));
                            dia.makeVisible();
                            confirm = dia.stillConfirm();
                            // With a return value of 2, the element is skipped while confirmations
                            // continue, or the whole loop stops, returning the previous element's
                            // result (false if none).
                            if (2 == dia.getReturnValue()) {
                                if (confirm) {
                                    continue;
                                } else {
                                    return rc;
                                }
                            }
                        }

                        // The change is committed only if setJob accepted it, and the icon and
                        // errors are refreshed only after a successful commit.
                        rc = jobinfo.setJob(info);
                        if (rc) {
                            rc = jobinfo.commitChangesToOMR();
                        }
                        
                        if (rc) {
                            // Refresh the icon and reevaluate the job's errors
                            // after the change has been committed.
                            jobinfo.refreshIcon();
                            jobinfo.reevaluateErrors();
                        }

                        // A failure is reported for this element only, and the loop moves on to
                        // the next one.
                        if (!rc) {
                            MessageUtil.displayMessage(
                                    m_schmgr.getMainFrame(),
                                    m_bundle.messageString("SetJobDialog.UnableToSaveChange.Msg.fmt", jobinfo.errorConditions()),
                                    m_bundle.getString("SetJobDialog.Title.txt"),
                                    JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
                            
                        }
                    }
                } catch (RuntimeException ex) {
                    rc = false;
                    MessageUtil.displayMessage(m_schmgr.getMainFrame(), ex.getLocalizedMessage(), m_bundle.getString("SetJobDialog.Title.txt"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        // rc holds the outcome of the last element processed, not of the whole list.
        return rc;
    }
}
