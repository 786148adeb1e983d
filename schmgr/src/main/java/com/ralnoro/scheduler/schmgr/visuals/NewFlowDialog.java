/*
 * Modal dialog that gathers a flow name, scheduling server, folder and job list, checks them, and
 * creates the flow through ScheduleManager. On construction it takes the available jobs from a
 * static cache keyed by the manager's root node, and builds a ListOfJobs under a progress
 * indicator only when the cache has no entry. It fills the server choices with a placeholder
 * followed by the manager's servers. Button listeners for new server, job properties and folder
 * browsing update m_mainPanel or m_folder. Once super.onOK() accepts, onOK runs
 * cRunnable_CreateFlow under a progress indicator, which stores the new flow in m_flow for
 * getNewFlow.
 */
package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.schmgr.ListOfJobs;
import com.ralnoro.scheduler.schmgr.NewSchedulingServerAction;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.schmgr.UserOptions;
import com.ralnoro.scheduler.server.ServerJobInfo;
import com.ralnoro.scheduler.visuals.swing.MessageUtil;
import com.ralnoro.scheduler.visuals.swing.NewFlowPanel;
import com.ralnoro.scheduler.visuals.swing.ProgressIndicator;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 *  Dialog for creating a new job flow
 * 
 */
public class NewFlowDialog extends StandardDialog
{
    private static final long serialVersionUID = 1L;
    private static final PluginResourceBundle m_bundle = new PluginResourceBundle(NewFlowDialog.class);
    // Cache job lists by remote session that manages it - ensures that it's only obtained when necessary
    private static Map<String, ListOfJobs> m_cache = Collections.synchronizedMap (new HashMap<String, ListOfJobs>());
    // Private data
    private ScheduleManager m_schmgr;
    private Frame m_frame;
    private NewFlowPanel m_mainPanel;
    /**
     * This is the folder the flow will be created in; validateData rejects the dialog while it is
     * null.
     */
    private SASFolder m_folder;
    // Original folder
    protected String m_initfolder = null;
    /**
     * Null until cRunnable_CreateFlow succeeds, so getNewFlow returns null after a cancel or a
     * failed creation.
     */
    private FlowInfo m_flow = null;

    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------
    // Public methods
    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------
    public NewFlowDialog(ScheduleManager i_plugin) throws RemoteException
    {
        super(i_plugin.getMainFrame(),
                m_bundle.getString("NewFlowDialog.Title.txt"), true);
        m_schmgr = i_plugin;
        m_frame = i_plugin.getMainFrame();
        // __initialize uses m_schmgr and m_frame, so both must be assigned before this call.
        __initialize();
        // Add help
        setHelpProduct("scheduler");
        setHelpTopic("window_newflow");
    }

    @Override
    public void dispose()
    {
        // The panel reference is dropped only after the superclass has disposed of the dialog.
        super.dispose();
        // Release panels
        //
        m_mainPanel = null;
    }

    public static void clearCache()
    {
        // Because the map is static, this empties it for all dialogs, and the next dialog rebuilds
        // the job list under a progress indicator.
        m_cache.clear();
    }

    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------
    // Private methods
    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------
    private void __initialize()
    {
        // Build up metadata cache if necessary
        //
        String key = String.valueOf(m_schmgr.getRootNode().hashCode());
        // The key is the decimal string of the root node's hash code, so dialogs on the same root
        // node reuse one list.
        ListOfJobs jobs = m_cache.get(key);
        if (jobs == null)
        {
            String message = m_bundle.getString("NewFlowDialog.BuildMetadataProgressIndicator.Message.txt");
            String title = m_bundle.getString("NewFlowDialog.BuildMetadataProgressIndicator.Title.txt");
            ProgressIndicator request = new ProgressIndicator(m_frame, message, title);
            jobs = new ListOfJobs(m_schmgr, null);
            request.execute(jobs);
            // Cache the job list - unless an error occurred.
            if (!jobs.isError())
            {
                // A failed list is not cached, so the next dialog tries again instead of reusing
                // the error.
                m_cache.put(key, jobs);
            }
        }
        // The dialog still opens after an error; it reports the message and goes on to use
        // jobs.getList().
        if (jobs.isError())
        {
            MessageUtil.displayMessage(m_frame, jobs.getErrorMessage(), m_bundle.getString("NewFlowDialog.Title.txt"), JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        }
        // Retrieve list of servers
        final List<?> list = m_schmgr.getSchedulerServers(SchedulerServerInfo.ANY_SCHEDULE_SERVER); // SchedulerServerInfo's
        final ArrayList<SchedulerServerInfo> serverList = new ArrayList<SchedulerServerInfo>();
        // This placeholder sits first, with an empty id; validateData rejects a selected server
        // whose name equals this text.
        serverList.add(new SchedulerServerInfo(m_bundle.getString("NewFlowDialog.SelectOne.txt"), ""));
        Iterator<?> i = list.iterator();
        while (i.hasNext())
        {
            // The cast requires every element that getSchedulerServers returns to be a
            // SchedulerServerInfo.
            final SchedulerServerInfo sinfo = (SchedulerServerInfo) i.next();
            serverList.add(sinfo);
        }
        // Build the panels to configure
        m_mainPanel = new NewFlowPanel(m_frame, jobs.getList(), serverList);
        // Add in all the button listeners while we're at it
        m_mainPanel.addNewServerButtonListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                final NewSchedulingServerAction nssa = new NewSchedulingServerAction(m_schmgr);
                nssa.runWizard();
                final SchedulerServerInfo sinfo = nssa.getServerInfo();
                // A null result from the wizard leaves the server list unchanged.
                if (sinfo != null)
                    m_mainPanel.addServer(sinfo);
            }
        });
        m_mainPanel.addJobPropertyButtonListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // Any exception from showing properties is dropped and printed only in debug
                    // mode.
                    btnPropertiesOnclicked();
                }
                catch (Exception ex)
                {
                    if (ScheduleManager.isDebug())
                    {
                        ex.printStackTrace();
                    }
                }
            }
        });
        ActionListener selectFolderListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The browse starts from the initial folder name and the current selection; a
                    // null result keeps the current folder.
                    final SASFolder folder = m_schmgr.selectFolders(m_initfolder, m_folder,
                            m_bundle.getString("NewFlowDialog.BrowseFolder.txt"));
                    if (folder != null)
                    {
                        m_folder = folder;
                        m_mainPanel.setFolder(m_folder.toString());
                    }
                }
                catch (RemoteException ex)
                {
                    if (ScheduleManager.isDebug())
                    {
                        ex.printStackTrace();
                    }
                    // After a remote failure both the folder and the displayed name are cleared,
                    // so validateData will report that no folder is assigned.
                    m_folder = null;
                    m_mainPanel.setFolder("");
                }
            }
        };
        m_mainPanel.addSelectFolderButtonListener(selectFolderListener);
        // Provide a default folder
        if (m_folder == null)
        {
            // This is always true on first build because m_folder starts null; the last folder
            // used for a flow becomes the default.
            final String name = m_schmgr.getLastFlowFolderLocation();
            if (setDefaultFolder(name))
            {
                // setDefaultFolder always returns true, so this always runs; m_initfolder is null
                // here if the lookup found no folder.
                m_mainPanel.setFolder(m_initfolder);
            }
        }
        setMainPanel(m_mainPanel);

    }

    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------
    // Public actions
    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------
    public FlowInfo getNewFlow()
    {
        return m_flow;
    }

    public boolean setDefaultScheduler(String i_id)
    {
        if (i_id != null)
        {
            // This returns the panel's result; a null id changes nothing and counts as success.
            return m_mainPanel.setServer(i_id);
        }
        return true;
    }

    //
    // Set the default folder, or clear it if null 
    //
    public boolean setDefaultFolder(String i_initfolder)
    {
        if (i_initfolder == null)
        {
            // m_initfolder is also cleared below, because m_folder is now null.
            m_folder = null;
        }
        else if (m_initfolder == null || m_initfolder.compareTo(i_initfolder) != 0)
        {
            // A lookup happens only when the name differs from the stored one; calling twice with
            // the same name keeps the folder from the first lookup.
            m_initfolder = i_initfolder;
            //
            // Compare against the My Folder name.
            //
            if (0 == m_initfolder.compareTo("My Folder"))
            {
                // The literal name "My Folder" goes to getMyFolder, and every other name is looked
                // up by path through getFolder.
                m_folder = m_schmgr.getMyFolder();
            }
            else
            {
                m_folder = m_schmgr.getFolder(m_initfolder);
            }
        }
        // No folder found - forget the initial folder name
        if (m_folder == null)
        {
            m_initfolder = null;
        }
        // This returns true even when no folder was found; callers check m_folder or m_initfolder
        // instead.
        return true;
    }

    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------
    // Reimplementations
    // --------------------------------------------------------------------------
    // --------------------------------------------------------------------------

    public boolean validateData()
    {
        // The server is also used in the job loop below to check job names against it.
        String flowname = m_mainPanel.getFlowName();
        SchedulerServerInfo sinfo = m_mainPanel.getServer();
        try
        {
            // Scrub user data
            if (!m_mainPanel.validateData())
                return false;
            // Default name
            if (sinfo.getName().compareTo(m_bundle.getString("NewFlowDialog.SelectOne.txt")) == 0)
            {
                // The selection still holds the placeholder added in __initialize, so no real
                // server has been chosen.
                MessageUtil.displayMessage(
                        m_frame,
                        m_bundle.getString("NewFlowDialog.NoScheduler.Msg.txt"),
                        m_bundle.getString("NewFlowDialog.Title.txt"),
                        JOptionPane.ERROR_MESSAGE,
                        JOptionPane.DEFAULT_OPTION);
                return false;
            }
            // Ensure the flow name is valid for the scheduling server
            if (!m_schmgr.isValidFlowName(flowname, sinfo))
            {
                String errorMessage = m_bundle.getString("NewFlowDialog.InvalidChars.Message.txt");
                MessageUtil.displayMessage(
                        m_frame,
                        errorMessage,
                        m_bundle.getString("NewFlowDialog.Title.txt"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Ensure flow name is unique
            if (!isUniqueName(flowname))
            {
                // The uniqueness check passes an empty second argument to isUniqueFlow.
                MessageUtil.displayMessage(
                        m_frame,
                        m_bundle.messageString("NewFlowDialog.NonUnique.Message.txt"),
                        m_bundle.getString("NewFlowDialog.Title.txt"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Ensure flow folder has been specified. 
            if (m_folder == null)
            {
                String message = m_bundle.getString("NewFlowDialog.ErrorMsg.NoFolderAssignedToFlow.txt");
                MessageUtil.displayMessage(
                        m_frame,
                        message, 
                        m_bundle.getString("NewFlowDialog.Title.txt"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        catch (RemoteException ex)
        {
            // A remote failure during the server or name checks rejects the dialog without showing
            // a message.
            return false;
        }
        // Ensure that all job names are valid and unique
        final ArrayList<String> jobsProcessed = new ArrayList<String>();
        // Jobs are checked in panel order, and the first duplicate stops the check; for jobs named
        // A, B, A, the third reports A.
        final Iterator<?> i = m_mainPanel.getJobs().iterator();
        JobInfo job;
        while (i.hasNext())
        {
            try
            {
                job = (JobInfo) i.next();
                String jobname = job.getName();
                // contains uses String.equals, so names that differ only in case count as
                // distinct.
                if (jobsProcessed.contains(jobname))
                {
                    String errorMessage = m_bundle.messageString("NewFlowDialog.DuplicateJobname.Message.fmt", jobname);
                    MessageUtil.displayMessage(
                            m_frame,
                            errorMessage,
                            m_bundle.getString("NewFlowDialog.Title.txt"),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                jobsProcessed.add(jobname);
                // Ensure that source file has a valid name
                UserOptions userOptions = new UserOptions();
                // Source file checks run only when the user option is on; the job name check
                // further down runs either way.
                if (userOptions.sourceFilenameCheckCharacters())
                {
                    if (m_schmgr.isJobSourceFile(job))
                    {
                        if (!m_schmgr.isValidJobSourceFile(job))
                        {
                            String invalidchars = m_schmgr.getInvalidCharsFile();
                            // In warning mode the bad source name is reported and the loop moves
                            // on; otherwise the dialog is rejected.
                            if (!userOptions.sourceFilenameCheckWarning())
                            {
                                String errorMessage = m_bundle.messageString(
                                        "NewFlowDialog.SourceFile.InvalidChars.Error.Message.fmt",
                                        jobname, invalidchars);
                                MessageUtil.displayMessage(
                                        m_frame,
                                        errorMessage,
                                        m_bundle.getString("NewFlowDialog.Title.txt"),
                                        JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                            else
                            {
                                String errorMessage = m_bundle.messageString(
                                        "NewFlowDialog.SourceFile.InvalidChars.Warning.Message.fmt",
                                        jobname, invalidchars
                                );
                                MessageUtil.displayMessage(
                                        m_frame,
                                        errorMessage,
                                        m_bundle.getString("NewFlowDialog.Title.txt"),
                                        JOptionPane.WARNING_MESSAGE
                                );
                            }
                        }
                    }
                    else if (BatchServerInfo.requiresSourceFile(job.getBatchServer().getClassId()))
                    {
                        // A job with no source file is rejected only when its batch server class
                        // requires one.
                        String errorMessage = m_bundle.messageString("NewFlowDialog.SourceFile.Missing.Error.Message.fmt", jobname);
                        MessageUtil.displayMessage(
                                m_frame,
                                errorMessage,
                                m_bundle.getString("NewFlowDialog.Title.txt"),
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                // Warn about invalid characters in the job name
                if (!m_schmgr.isValidJobName(job, sinfo))
                {
                    // Invalid characters in a job name produce a warning only and never reject the
                    // dialog.
                    String invalidchars = m_schmgr.getInvalidCharsJob(sinfo);
                    String errorMessage = m_bundle.messageString("NewFlowDialog.JobName.InvalidChars.Message.fmt", jobname, invalidchars);
                    MessageUtil.displayMessage(m_frame, errorMessage, m_bundle.getString("NewFlowDialog.Title.txt"),
                            JOptionPane.WARNING_MESSAGE);
                }
            }
            catch (NullPointerException ex)
            {
                // A job that cannot be checked, such as one with no batch server, is let pass;
                // the remaining jobs are still checked.
                continue;
            }
        }
        // Reached only when every job passed, or was skipped by the NullPointerException catch.
        return true;
    }

    public boolean isUniqueName(String i_flowname) throws RemoteException
    {
        return m_schmgr.isUniqueFlow(i_flowname, "");
    }

    public boolean onOK() throws SchedulerException
    {
        // Stays false when super.onOK() declines, so no flow is created.
        boolean rc = false;
        if (super.onOK())
        {
            String msg = m_bundle.getString("NewFlowDialog.CreateMetadataProgressIndicator.Message.txt");
            ProgressIndicator request = new ProgressIndicator(m_frame, msg, m_bundle.getString("NewFlowDialog.Title.txt"));
            request.setDelayBeforeProgressCancelDialog(5);
            // The runnable takes the panel and folder as they are when OK is accepted.
            cRunnable_CreateFlow doit = new cRunnable_CreateFlow(m_mainPanel, m_folder);
            request.execute(doit);
            // The result that run recorded decides what onOK returns.
            rc = doit.getReturncode();
        }
        return rc;
    }

    /**
     * Writes the created flow into the enclosing dialog's m_flow and records success or failure
     * for onOK.
     */
    private class cRunnable_CreateFlow implements Runnable
    {
        private NewFlowPanel mc_panel;
        private SASFolder mc_folder;
        /**
         * Each catch in run sets this to false and success sets it to true; it is false before run
         * completes.
         */
        private boolean mc_rc;

        public cRunnable_CreateFlow(NewFlowPanel i_panel, SASFolder i_folder)
        {
            mc_panel = i_panel;
            mc_folder = i_folder;
        }

        public boolean getReturncode()
        {
            return mc_rc;
        }

        public void run()
        {
            try
            {
                // The panel's jobs are copied into a new list before they are passed to
                // createFlow.
                ArrayList i_list = new ArrayList(mc_panel.getJobs());
                // Create this flow based on information in the panel
                m_flow = m_schmgr.createFlow(
                        mc_panel.getFlowName().trim(),
                        mc_panel.getServer(),
                        mc_folder,
                        i_list);
                mc_rc = true;
            }
            catch (SchedulerException e)
            {
                // A null or empty exception message falls back to toString, so the error dialog
                // never shows blank text.
                String message = e.getMessage();
                if (message == null || message.length() == 0)
                    message = e.toString();
                MessageUtil.displayMessage(m_frame,
                        message,
                        m_bundle.getString("NewFlowDialog.Title.txt"),
                        JOptionPane.ERROR_MESSAGE);
                mc_rc = false;
            }
            catch (Exception ex)
            {
                // Unlike the SchedulerException case, other exceptions also print their stack
                // trace in debug mode.
                if (ScheduleManager.isDebug())
                {
                    ex.printStackTrace();
                }
                String message = ex.getMessage();
                if (message == null || message.length() == 0)
                    message = ex.toString();
                MessageUtil.displayMessage(
                        m_frame,
                        message,
                        m_bundle.getString("NewFlowDialog.Title.txt"),
                        JOptionPane.ERROR_MESSAGE);
                mc_rc = false;
            }

        }
    }

    private void btnPropertiesOnclicked() throws SchedulerException
    {
        // Display properties of an existing job
        final DisplayInfo jinfo = m_mainPanel.getSelectedJob();
        // Stays null when no job is selected, which leads to the "no job selected" message below.
        ServerJobInfo job = null;
        if (jinfo != null)
        {
            job = new ServerJobInfo(jinfo,
                    null,
                    m_schmgr.getServerUtilities());
            job.generateAllInformation(false);
        }
        if (job != null)
            m_schmgr.showJobProperties(m_bundle.getString("NewFlowDialog.Title.txt"), job, null);
        else
        {
            MessageUtil.displayMessage(
                    m_frame,
                    m_bundle.getString("Common.NoJobSelected.txt"),
                    m_bundle.getString("Common.NoJobSelected.Title.txt"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
