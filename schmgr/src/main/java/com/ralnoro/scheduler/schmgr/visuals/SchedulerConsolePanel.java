package com.ralnoro.scheduler.schmgr.visuals;

import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.plugins.PluginResourceBundle;
import com.ralnoro.scheduler.api.servers.IConsole;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.FlowHistory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.schmgr.ScheduleManager;
import com.ralnoro.scheduler.server.ServerUtilities;
import com.ralnoro.scheduler.visuals.swing.LoginDialog;
import com.ralnoro.scheduler.visuals.swing.ProgressIndicator;
import com.ralnoro.scheduler.visuals.swing.SchedulerServerPanel;
import com.ralnoro.scheduler.visuals.swing.StandardPanel;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import com.ralnoro.scheduler.visuals.swing.StandardDialog;

/**
 * Panel with several areas, each for display a category of information,
 * such as flows, flow instances, running jobs, and renderers for running
 * flow instances.  Here is a sketch of the layout:
 * <p>+-------- Scheduling server list --------------------------------+
 * <br>+-- Scheduled flows --+-- Flow histories --+-- Running jobs ---+
 * <br>|                     |                    +-- Renderers ------+
 */

public class SchedulerConsolePanel extends StandardPanel {

    /**
     * Serialization version identifier.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Localized message strings
     */
    private static final PluginResourceBundle m_bundle = new PluginResourceBundle(SchedulerConsolePanel.class);
    /*
     * State Members
     *************************************************************** 
     */
    /**
     * Scheduling plugin that owns this panel
     **/
    private ScheduleManager m_schmgr;
    /**
     * API wrapper to a single scheduling server
     **/
    private Scheduler m_scheduler;
    /**
     * Scheduling server that m_scheduler is connected to
     **/
    private SchedulerServerInfo m_schedulerInfo;
    /**
     * Currently selected scheduling server
     **/
    private SchedulerServerInfo m_ssi;

    /*
     *********************************************************************
     * Panel members
     *********************************************************************
     */

    /**
     * Panel displaying the schedulers available.
     **/
    private SchedulerServerPanel m_pnlSchedulerServerPanel;
    private ScheduledFlowInfo m_selectedFlow;

    /**
     * Panel displaying the scheduled flows.
     **/
    private ScheduledFlowsPanel m_pnlScheduledFlowsPanel;

    /**
     * Panel displaying the flow histories of scheduled flows.
     **/
    private FlowHistoriesPanel m_pnlFlowHistoryPanel;

    /**
     * Panel displaying the running jobs of scheduled flows.
     **/
    private RunningJobsPanel m_pnlRunningJobsPanel;

    /**
     * Panel displaying the job renderers of running jobs of runnning flows.
     **/
    private JobRenderersPanel m_pnlJobRenderersPanel;

    /**
     * Could contain an error message.
     **/
    private String m_message = "";

    /**
     * Initialize the console display.
     *
     * @param plugin the scheduling plugin that opened the console
     * @param serverList a list of servers that can be queried
     * @param defaultSch the name of the server to query initially
     */
    public SchedulerConsolePanel( ScheduleManager plugin,
            List<SchedulerServerInfo> serverList,
            String defaultSch )
    {
        // m_schmgr must be set before _initialize, which uses it for connections, dialogs and the
        // cursor.
        m_schmgr = plugin;
        _initialize( serverList, defaultSch );
        // Layout runs after _initialize because it adds the subpanels that _initialize creates.
        _layout();
    }

    /**
     * Initialize internal structures
     * @param serverList the list of servers that can be queried
     * @param defaultSch the name of the default scheduler to query
     */
    private void _initialize( List<SchedulerServerInfo> serverList, String defaultSch )
    {
        m_ssi = null;
        // The server panel gets its own copy, so later changes to the caller's list do not reach
        // it. The default lookup below reads the caller's list.
        List<SchedulerServerInfo> myList = new ArrayList<SchedulerServerInfo>( serverList );

        // Process the default scheduler
        try {
            // The first server whose name matches ignoring case becomes the default. With no
            // match, or a null name, m_ssi stays null until the server panel's choice is taken below.
            if(defaultSch != null){
                for(SchedulerServerInfo sinfo:serverList)
                {
                    // Look for a match
                    if(defaultSch.equalsIgnoreCase(sinfo.getName()))
                    {
                        m_ssi = sinfo;
                        break;
                    }
                }
            }
        } catch(RuntimeException ex) {
            // A runtime failure while matching leaves m_ssi as it was and records a message.
            // toString is the fallback because getLocalizedMessage can return null.
            ex.printStackTrace();
            m_message = ex.getLocalizedMessage();
            if(m_message == null) m_message = ex.toString();
        }

        // Create the listeners
        ActionListener triggerListener = new myTriggerListener();
        ActionListener deleteListener = new myDeleteListener();
        ActionListener holdListener = new myHoldListener();
        ActionListener releaseListener = new myReleaseListener();
        ActionListener killListener = new myKillListener();
        ActionListener stdoutListener = new myStdoutListener();
        ActionListener stderrListener = new myStderrListener();

        // Create the scheduler panel with the default scheduler selected.
        m_pnlSchedulerServerPanel = new SchedulerServerPanel( myList, m_ssi );
        // Without a default the panel shows its first server chosen: that one's lists are read.
        m_ssi = m_pnlSchedulerServerPanel.getSelectedServer();

        // Collect information about the selected server
        List<ScheduledFlowInfo> flows = null;
        List<RunHistory> jobs = null;
        List<JobRendererInfo> renderers = null;

        // Each fetch goes through getConsole, so a login dialog can appear while this panel is
        // still being constructed. A failed fetch leaves flows or jobs null, and that null is
        // handed to the panels as-is.
        if(m_ssi != null){
            flows = getFlows(m_ssi);
            jobs = getRunningJobs(m_ssi);
            // Renderers are fetched only for servers that report them. Otherwise renderers stays
            // null and the renderer panel is disabled below.
            if( m_ssi.hasJobRenderers() ){
                renderers = getRenderers(m_ssi);
            }
        } else {
            // No server was found, produce an empty list
            flows = new ArrayList<ScheduledFlowInfo>();
            jobs = new ArrayList<RunHistory>();
        }

        // Create the panels with this basic information
        m_pnlScheduledFlowsPanel =
                new ScheduledFlowsPanel( flows,
                                         triggerListener,
                                         holdListener,
                                         releaseListener,
                                         deleteListener );

        // No flow is selected yet, so the history panel starts with null. It is filled by
        // flowListener when a flow is chosen.
        List<FlowHistory> histories = null;
        m_pnlFlowHistoryPanel =
                new FlowHistoriesPanel( histories,
                                        new myHistoryListener( triggerListener, true, false ),
                                        new myHistoryListener( killListener, false, false ),
                                        new myHistoryListener( stdoutListener, false, true ),
                                        new myHistoryListener( stderrListener, false, true ) );

        m_pnlRunningJobsPanel =
                new RunningJobsPanel( jobs );

        m_pnlJobRenderersPanel =
                new JobRenderersPanel( renderers );

        if( (m_ssi == null) || !m_ssi.hasJobRenderers() )
        {
            m_pnlJobRenderersPanel.setEnabled( false );
        }

        else
        {
            m_pnlJobRenderersPanel.setEnabled( true );
        } 

        // The combo listener is attached only after every subpanel exists, because a selection
        // change refreshes all of them.
        ActionListener schedulerListener = new myComboListener();
        m_pnlSchedulerServerPanel.addComboListener( schedulerListener );

        // New flow has been selected
        ActionListener flowListener = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The event source carries the selected flow, and a null source is ignored.
                // getHistories resets the cursor in its own finally block, and a null result
                // leaves the previously shown histories in place.
                ScheduledFlowInfo flow = (ScheduledFlowInfo)e.getSource();
                m_selectedFlow = flow;
                if(flow != null){
                    m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    List<FlowHistory> histories = getHistories(flow);
                    if(histories != null)
                        m_pnlFlowHistoryPanel.setHistories(histories);
                    m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        };

        m_pnlScheduledFlowsPanel.setListener( flowListener );
    }

    //*******************************************************************************************
    // Method: _layout()
    //
    // Description: Put all subpanels on the frame
    //*******************************************************************************************
    private void _layout()
    {
        // Set up grid bag layout
        setLayout( new GridBagLayout() );

        // Add scheduler JComboBox panel
        add( m_pnlSchedulerServerPanel,
                new GridBagConstraints( 0, 0, // top left
                        3, 1, // one row, three columns
                        1.0, 1.0, // resize horizontally and vertically
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets( 0, 0, 5, 0 ), // empty space on bottom
                        0, 0 ) ); // 0 pad horizontally and vertically

        // Add scheduled flows panel
        add( m_pnlScheduledFlowsPanel,
                new GridBagConstraints( 0, 1, // left at the second row
                        1, 3, // one column, three rows
                        1.0, 1.0, // resize horizontally and vertically
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), // no padding
                        0, 0 ) ); // 0 pad horizontally and vertically

        // Add running flows histories panel
        add( m_pnlFlowHistoryPanel,
                new GridBagConstraints( 1, 1, // second column second row
                        1, 3, // one column, three rows
                        1.0, 1.0, // resize horizontally and vertically
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), // no padding
                        0, 0 ) ); // 0 pad horizontally and vertically

        // Add running jobs panel
        add( m_pnlRunningJobsPanel,
                new GridBagConstraints( 2, 1, // third column second row
                        1, 2, // one column, two rows
                        1.0, 1.0, // resize horizontally and vertically
                        GridBagConstraints.SOUTHWEST,
                        GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), // no padding
                        0, 0 ) ); // 0 pad horizontally and vertically

        // Add renderers panel
        add( m_pnlJobRenderersPanel,
                new GridBagConstraints( 2, 3, // third column fourth row
                        1, 1, // one column, one row
                        1.0, 1.0, // resize horizontally and vertically
                        GridBagConstraints.SOUTHWEST,
                        GridBagConstraints.HORIZONTAL,
                        new Insets( 0, 0, 0, 0 ), // no padding
                        0, 0 ) ); // 0 pad horizontally and vertically
    }

    /**
     * Returns the currently selected scheduling server, if any.
     *
     * @return the currently selected scheduling server, if any.
     */
    public SchedulerServerInfo getScheduler()
    {
        // The selection comes from the server panel, which exists once the constructor has run.
        // Null is returned before that or when nothing is selected.
        if( m_pnlSchedulerServerPanel != null )
        {
            return m_pnlSchedulerServerPanel.getSelectedServer();
        }

        return null;
    }

    /*
     *********************************************************************
     * Overrides
     *********************************************************************
     */
    /**
     * @description Verify the data in the panels
     * @return true if the panel's data is valid
     */
    public boolean validateData()
    {
        // The result is the server panel's own validation. Without a server panel the data counts
        // as valid.
        if( m_pnlSchedulerServerPanel != null )
        {
            if( m_pnlSchedulerServerPanel.validateData() )
            {
                return true;
            }

            else
            {
                return false;
            }
        }

        return true;
    }

    /**
     * @description Handle the parent's OK action
     * @return true if default processing succeeds
     */
    public boolean onParentOK()
    {
        if( super.onParentOK() )
        {
            return true;
        }

        return false;
    }

    /**
     * Retrieve (or create or restore) the communication path to the scheduling server.
     *
     * @param sch a description of the scheduling server
     * @return a communication path to the schedule
     */
    private IConsole getConsole( SchedulerServerInfo sch )
    {
        // A connection cached in m_scheduler is returned only for the server it was made to. The
        // connect-and-login path below runs for any other server.
        if(m_scheduler != null && (sch == null || sch == m_schedulerInfo)){
            // Convert as needed
            IConsole console = (IConsole)m_scheduler;
            return console;
        }

        // Attempt to find a scheduler connection
        boolean keepTrying = true;
        String user = sch.getUsername();
        SealedString pass = new SealedString(sch.getPassword());
        // The loop ends only when a connection is made (keepTrying is cleared before the lookup)
        // or the dialog returns 2. Any other return value retries the connection with the same
        // credentials, without asking again.
        while(keepTrying){
            if(m_schmgr.connectToSchedulingServer( sch, user, pass )){
                // keepTrying is cleared before the lookup. If getSchedulingServer throws, the
                // continue below re-tests the loop condition, which is now false, so the method
                // returns null without showing the login dialog.
                keepTrying = false;
                try {
                    ServerUtilities serverUtil = m_schmgr.getServerUtilities();
                    m_scheduler = serverUtil.getSchedulingServer(sch);
                    m_schedulerInfo = sch;
                    // Convert as needed
                    IConsole console = (IConsole)m_scheduler;
                    return console;
                } catch(SchedulerException e){
                    if(ScheduleManager.isDebug())
                        System.err.println("ERROR: getFlows: "+e.toString());
                    showError(sch, e);
                }
                continue;
            }

            // Connection has failed
            String loginTitle=m_bundle.messageString("SchedulerConsolePanel.Logon.title.fmt",sch.getName());
            LoginDialog dialog = new LoginDialog(m_schmgr.getMainFrame(), loginTitle);
            dialog.setUserName(sch.getUsername());
            dialog.setPasswordSealedString(pass);
            dialog.makeVisible();
            // Return value 1 means the user confirmed new credentials. They are used for the next
            // connection attempt whether or not they are cached on sch.
            if(dialog.getReturnValue() == StandardDialog.OK){
                // Update stored credentials
                user = dialog.getUserName();
                pass = dialog.getPasswordSealedString();
                // Credentials are written back to the server description only when the plugin
                // allows password caching. Otherwise they live only for this loop. A null sealed
                // password is stored as a null password.
                if( m_schmgr.isAllowPasswordCache() ) {
                    sch.setUsername(user);
                    sch.setPassword(pass!=null?String.valueOf(pass.getCharacters()):null);
                }
                continue; // Goes to the top
            }

            // Cancelled
            if(dialog.getReturnValue() == StandardDialog.CANCEL){
                keepTrying = false;
            }
        }

        return null;
    }

    /**
     * Shows an error message for a scheduling server.
     */
    private void showError( SchedulerServerInfo sch, Exception e )
    {
        String msg = e.getLocalizedMessage();
        if(msg == null) msg = e.toString();
        JOptionPane.showMessageDialog( m_schmgr.getMainFrame(), msg, sch != null ? sch.getName() : null, JOptionPane.ERROR_MESSAGE );
    }

    /**
     * Retrieve the list of ScheduledFlows from the targeted schedule server.
     * @param sch the schedule server information containing user and id information
     * @return the list of scheduled flows on the server
     */
    private List<ScheduledFlowInfo> getFlows( SchedulerServerInfo sch )
    {
        // Null is returned both when no console is available and when the server call fails. The
        // cursor is restored in finally on every path, including the early returns.
        IConsole console = getConsole(sch);

        // Execute the task
        m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if(console != null){
                List<ScheduledFlowInfo> scheduledFlows = console.getScheduledFlows(sch.getId(), sch.getUsername());
                return scheduledFlows;
            }
        } catch(Exception e){
            return null;
        } finally {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        return null;
    }

    /**
     * Retrieve the list of FlowHistory items for a particular ScheduledFlow
     * @param flow the reference ScheduledFlow
     * @return the list of histories for the reference flow.
     */
    private List<FlowHistory> getHistories( ScheduledFlowInfo flow )
    {
        // The result is an empty list when the server has no matching histories. It is null when
        // no console is available or any call fails, and callers treat null as "keep what is
        // shown".
        List<FlowHistory> list = new ArrayList<FlowHistory>();
        SchedulerServerInfo sch = getScheduler();
        IConsole console = getConsole(sch);

        // Execute the task
        m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if(console != null){
                List<com.ralnoro.scheduler.api.servers.FlowHistory> histories = console.getFlowHistoryList(flow.getScheduledUserIdDataBinding(),0);
                if(histories != null && histories.size()>0){
                    for(com.ralnoro.scheduler.api.servers.FlowHistory hist : histories ){
                        // The server may return histories for other flows under the same scheduled
                        // user binding. Only entries whose flow name exactly matches this flow's
                        // name (case-sensitive) are kept. A null flow name from the server throws
                        // here, and the catch below turns that into a null result.
                        if(!hist.getFlowName().equals(flow.getName())) continue;
                        FlowHistory history = new FlowHistory();
                        history.setFlowNameDataBinding(hist.getFlowName());
                        history.setErrorCodeDataBinding(hist.getErrorCode());
                        history.setInstanceNameDataBinding(hist.getInstanceName());
                        history.setSchedulerFlowNameDataBinding(hist.getSchedulerFlowName());
                        history.setStateDataBinding(hist.getState());
                        history.setStatusDataBinding(hist.getStatus());
                        history.setIdDataBinding(hist.getID());
                        if(hist.getStartTime() != null){
                            // The new calendar starts at the current time in the default zone and
                            // locale. setTime then replaces the instant, so only the zone and
                            // locale of "today" remain.
                            Calendar time = new GregorianCalendar(); // Today
                            time.setTime(hist.getStartTime());
                            history.setStartTimeDataBinding(time);
                        }

                        if(hist.getFinishTime() != null){
                            Calendar time = new GregorianCalendar(); // Today
                            time.setTime(hist.getFinishTime());
                            history.setFinishTimeDataBinding(time);
                        }
                        list.add(history);
                    }
                }
                return list;
            }
        } catch(Exception e){
            return null;
        } finally {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        return null;
    }

    /**
     * Retrieve additional information from a particular ScheduledFlow
     * @param flow the reference ScheduledFlow
     * @return the flow information, or null if it could not be retrieved.
     */
    private FlowInfo getInfo( ScheduledFlowInfo flow )
    {
        // Execute the task
        m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            return m_schmgr.getFlowByName(flow.getName());
        } catch(Exception e){
            return null;
        } finally {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Retrieve the list of Jobs running on the targeted schedule server.
     * @param sch the schedule server information containing user and id information
     * @return the list of jobs on the server
     */
    private List<RunHistory> getRunningJobs( SchedulerServerInfo sch )
    {
        // Same contract as getFlows: null on a missing console or any failure, and the cursor is
        // always reset.
        IConsole console = getConsole(sch);

        // Execute the task
        m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if(console != null){
                List<RunHistory> jobs = console.getRunningJobs(sch.getId(), sch.getUsername());
                return jobs;
            }
        } catch(Exception e){
            return null;
        } finally {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        return null;
    }

    /**
     * Retrieve the list of Renderers on the targeted schedule server.
     * @param sch the schedule server information containing user and id information
     * @return the list of renderers on the server
     */
    private List<JobRendererInfo> getRenderers( SchedulerServerInfo sch )
    {
        List<JobRendererInfo> retValue = null;
        IConsole console = getConsole(sch);

        // Execute the task
        m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            if(console != null){
                // Unlike getFlows and getRunningJobs, a missing console yields an empty list here
                // rather than null. Only an exception from the server call gives null.
                retValue = console.getJobRenderers(sch.getId());
            } else {
                retValue = new ArrayList<JobRendererInfo>();
            }
        } catch(Exception e){
            return null;
        } finally {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        return retValue;
    }

    /*
     *********************************************************************
     * Action Listener implementations
     *********************************************************************
     */

    /**
     * Action listener for JComboBox
     *
     * @see ActionListener
     *
     */
    private class myComboListener implements ActionListener
    {
        /**
         * @description action listener on the items for the scheduling
         * server, upon selection, the appropriate list of scheduled flows
         * and running flows are updated
         */
        public void actionPerformed( ActionEvent e )
        {
            SchedulerServerInfo sch = m_pnlSchedulerServerPanel.getSelectedServer();
            // Reselecting the current server, or clearing the selection, returns without
            // contacting any server or reloading the panels.
            if(sch == null || sch == m_ssi){
                if(ScheduleManager.isDebug())
                    System.out.println("Failed to connect to scheduler.");
                return;
            }

            // Change the selected scheduler
            m_ssi = sch;

            // Get the console for this scheduler
            IConsole console = getConsole(sch);

            // m_ssi was switched before the console was requested. When no console is obtained,
            // the panels keep the previous server's data, and choosing this same server again is
            // ignored by the check above.
            if(console != null){
                // Prepare a progress request
                String message = m_bundle.getString("SchedulerConsolePanel.UpdateUIProgressIndicator.Message.txt");
                String title = m_bundle.getString("SchedulerConsolePanel.UpdateUIProgressIndicator.Title.txt");
                // The progress dialog appears only if the task outlasts the delay set below, so
                // quick refreshes show no dialog.
                ProgressIndicator request = 
                        new ProgressIndicator(m_schmgr.getMainFrame(),
                                message,
                                title);
                // Short delay before the progress dialog appears
                request.setDelayBeforeProgressCancelDialog(100);

                // Execute the task
                Runnable updateUI = new CRunnable_UpdateUI();

                // CRunnable_UpdateUI reads m_ssi when it runs rather than taking a copy. m_ssi
                // must therefore be assigned before this call.
                request.execute(updateUI);
            }
        }
    }

    /**
     * Action listener for 'trigger flow definition' command
     *
     * @see ActionListener
     *
     */
    private class myTriggerListener implements ActionListener
    {
        /**
         * @description Response to 'trigger flow' command, by calling the
         * scheduler to handle the command
         * @param ae - ActionEvent whose source is the flow
         */
        public void actionPerformed( ActionEvent ae )
        {
            // The cursor is set before the try, so the finally always pairs it with a reset, even
            // when the call throws an unchecked exception.
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                ScheduledFlowInfo flow = (ScheduledFlowInfo)ae.getSource();
                IConsole console = getConsole( m_pnlSchedulerServerPanel.getSelectedServer() );
                // No SchedulerException is caught here, so any exception from getConsole or
                // triggerFlow propagates to the caller after the cursor is reset.
                console.triggerFlow( flow.getFlowDefinitionIdDataBinding());
            }
            finally
            {
                m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Action listener for 'delete flow definition' command
     *
     * @see ActionListener
     *
     */
    private class myDeleteListener implements ActionListener
    {
        /**
         * @description Response to 'delete flow' command, by calling the
         * scheduler to handle the command
         * @param ae - ActionEvent whose source is the flow
         */
        public void actionPerformed( ActionEvent ae )
        {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                ScheduledFlowInfo flow = (ScheduledFlowInfo)ae.getSource();
                IConsole console = getConsole( m_pnlSchedulerServerPanel.getSelectedServer() );
                // As with trigger, exceptions propagate to the caller after the finally resets the
                // cursor.
                console.deleteFlow( flow.getFlowDefinitionIdDataBinding());
            }
            finally
            {
                m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Action listener for 'hold flow instance' command
     *
     * @see ActionListener
     *
     */
    private class myHoldListener implements ActionListener
    {
        /**
         * @description Response to 'hold flow' command, by calling the
         * scheduler to handle the command
         * @param ae - ActionEvent whose source is the flow
         */
        public void actionPerformed( ActionEvent ae )
        {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                ScheduledFlowInfo flow = (ScheduledFlowInfo)ae.getSource();
                IConsole console = getConsole( m_pnlSchedulerServerPanel.getSelectedServer() );
                // The inner try handles only SchedulerException from the pause call. The outer
                // finally restores the cursor whatever happens.
                try {
                    console.pauseFlowInstance( flow.getScheduleIdDataBinding());
                } catch (SchedulerException e) {
                    e.printStackTrace();
                    showError(getScheduler(), e);
                }
            }
            finally
            {
                m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Action listener for 'resume flow instance' command
     *
     * @see ActionListener
     *
     */
    private class myReleaseListener implements ActionListener
    {
        /**
         * @description Response to 'release flow' command, by calling the
         * scheduler to handle the command
         * @param ae - ActionEvent whose source is the flow
         */
        public void actionPerformed( ActionEvent ae )
        {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                ScheduledFlowInfo flow = (ScheduledFlowInfo)ae.getSource();
                IConsole console = getConsole( m_pnlSchedulerServerPanel.getSelectedServer() );
                console.resumeFlowInstance( flow.getScheduleIdDataBinding());
            }
            catch (SchedulerException e)
            {
                e.printStackTrace();
                showError(getScheduler(), e);
            }
            finally
            {
                m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Shows a job's output in a window titled with the job.
     */
    private void showOutput( StringBuffer text, String jobInstance )
    {
        JTextArea area = new JTextArea( text == null ? "" : text.toString(), 20, 70 );
        area.setEditable( false );
        JOptionPane.showMessageDialog( m_schmgr.getMainFrame(), new JScrollPane( area ), jobInstance, JOptionPane.PLAIN_MESSAGE );
    }

    /**
     * Passes a history menu command on to the flow listeners, which act on a ScheduledFlowInfo:
     * trigger gets the scheduled flow selected above the histories; the other commands get the
     * history's flow instance, and stdout and stderr the job instance, asked of the user, as the
     * action command.
     */
    private class myHistoryListener implements ActionListener
    {
        private ActionListener mc_target;
        private boolean mc_selectedFlow;
        private boolean mc_forJob;

        myHistoryListener( ActionListener target, boolean selectedFlow, boolean forJob )
        {
            mc_target = target;
            mc_selectedFlow = selectedFlow;
            mc_forJob = forJob;
        }

        public void actionPerformed( ActionEvent ae )
        {
            FlowHistory hist = (FlowHistory)ae.getSource();
            String job = null;
            if( mc_forJob ){
                job = JOptionPane.showInputDialog( m_schmgr.getMainFrame(), m_bundle.getString("SchedulerConsolePanel.JobInstance.txt") );
                if( job == null )
                    return;
            }
            Object flow = mc_selectedFlow ? m_selectedFlow
                : new ScheduledFlowInfo( hist.getFlowNameDataBinding(), hist.getInstanceNameDataBinding(), null, null );
            if( flow != null )
                mc_target.actionPerformed( new ActionEvent( flow, ActionEvent.ACTION_PERFORMED, job ) );
        }
    }

    /**
     * Action listener for 'kill flow instance' command
     *
     * @see ActionListener
     *
     */
    private class myKillListener implements ActionListener
    {
        /**
         * @description Response to 'kill flow' command, by calling the
         * scheduler to handle the command
         * @param ae - ActionEvent whose source is the flow
         */
        public void actionPerformed( ActionEvent ae )
        {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                ScheduledFlowInfo flow = (ScheduledFlowInfo)ae.getSource();
                IConsole console = getConsole( m_pnlSchedulerServerPanel.getSelectedServer() );
                console.killFlowInstance( flow.getScheduleIdDataBinding());
            }
            catch (SchedulerException e)
            {
                e.printStackTrace();
                showError(getScheduler(), e);
            }
            finally
            {
                m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Action listener for 'view standard out' command
     *
     * @see ActionListener
     *
     */
    private class myStdoutListener implements ActionListener
    {
        /**
         * @description Response to 'stdout' command, by calling the
         * scheduler to handle the command
         * @param ae - ActionEvent whose source is the flow and whose command is the job instance
         */
        public void actionPerformed( ActionEvent ae )
        {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                ScheduledFlowInfo flow = (ScheduledFlowInfo)ae.getSource();
                // The action command carries the job instance whose output is requested, and the
                // source carries the flow.
                String jobInstance = ae.getActionCommand();
                IConsole console = getConsole( m_pnlSchedulerServerPanel.getSelectedServer() );
                showOutput( console.getStandardOut( flow.getScheduleIdDataBinding(), jobInstance), jobInstance);
            }
            catch (SchedulerException e)
            {
                e.printStackTrace();
                showError(getScheduler(), e);
            }
            finally
            {
                m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Action listener for 'view standard error' command
     *
     * @see ActionListener
     *
     */
    private class myStderrListener implements ActionListener
    {
        /**
         * @description Response to 'stderr' command, by calling the
         * scheduler to handle the command
         * @param ae - ActionEvent whose source is the flow and whose command is the job instance
         */
        public void actionPerformed( ActionEvent ae )
        {
            m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                ScheduledFlowInfo flow = (ScheduledFlowInfo)ae.getSource();
                // As for stdout, the action command names the job instance and the source is the
                // flow.
                String jobInstance = ae.getActionCommand();
                IConsole console = getConsole( m_pnlSchedulerServerPanel.getSelectedServer() );
                showOutput( console.getStandardError( flow.getScheduleIdDataBinding(), jobInstance), jobInstance);
            }
            catch (SchedulerException e)
            {
                e.printStackTrace();
                showError(getScheduler(), e);
            }
            finally
            {
                m_schmgr.getMainFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Runnable class constructed to update the display of the server panel
     */
    private class CRunnable_UpdateUI implements Runnable
    {
        /**
         * Constructor for UpdateUI runnable
         */
        public CRunnable_UpdateUI()
        {
        }

        /**
         * Update the UI after the connection to a new scheduler.
         */
        public void run()
        {
            // Ask for all the scheduled flows
            List<ScheduledFlowInfo> flows = getFlows(m_ssi);
            // A null result means the fetch failed, so the current flows and histories stay on
            // screen. Histories are cleared only when a new flow list arrives, because the old
            // histories belong to a flow of the previous server.
            if(flows != null){
                m_pnlScheduledFlowsPanel.setFlows(flows);

                // Also clear the flow histories
                m_pnlFlowHistoryPanel.setHistories( null );
            }
            List<RunHistory> jobs = getRunningJobs(m_ssi);
            // As with flows, a failed fetch (null) leaves the previous running jobs displayed.
            if(jobs != null){
                m_pnlRunningJobsPanel.setJobs(jobs);
            }
            // m_ssi is non-null here because the combo listener only starts this task after
            // assigning a non-null server. When renderers fail to load, the old list stays but the
            // panel is still enabled.
            if( m_ssi.hasJobRenderers() ){
                List<JobRendererInfo> renderers = getRenderers(m_ssi);
                if(renderers != null){
                    m_pnlJobRenderersPanel.setJobRenderers(renderers);
                }
                m_pnlJobRenderersPanel.setEnabled( true );
            }
            else {
                m_pnlJobRenderersPanel.setEnabled( false );
            }
        }
    }

}
