package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionItem;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.FileAgeDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.FileDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.FileExistsDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.FileSizeDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.Flow;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.RunCondition;
import com.ralnoro.scheduler.api.servers.ip.engine.RunConditions;
import com.ralnoro.scheduler.api.servers.ip.engine.TimeDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.model.AbstractEventInterface;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.Timezone;
import com.ralnoro.scheduler.model.TriggerEventInfo;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 * This class defines a scheduler API for SAS IP scheduler.
 */
public class IPScheduler extends SchedulerIMPL implements Scheduler {

    private static final Logger LOGGER = Logger.getLogger(IPScheduler.class);

    private static ClientLogger mLogger = null;
    private static Level mDefaultLogLevel = Level.WARNING;

    private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSSS"); 
    /**
     * Resource bundle for internationalization.
     */
    private static final ResourceBundle m_bundle;
    static {
        String strClassName = IPScheduler.class.getName();
        // The bundle is named after this class's package. Here that gives
        // "com.ralnoro.scheduler.api.servers.ip.PropertyBundle".
        String strPackageName = strClassName.substring(0, strClassName.lastIndexOf('.'));
        String strBundlePath = strPackageName + ".PropertyBundle";
        // A missing bundle throws MissingResourceException during class initialization, so the
        // class cannot load.
        m_bundle = ResourceBundle.getBundle(strBundlePath, Locale.getDefault());
    }

    /**
     * AbstractUserSession per client.
     */
    protected AbstractUserSession mSession;

    /**
     * Contains flow manager(s). The map is static and created with the class. Every instance for
     * the same server name shares one FlowManager.
     */ 
    protected static Map<String, FlowManager> mFlowManagerMap = Collections.synchronizedMap(new HashMap<String, FlowManager>());

    /**
     * Constructor.
     * 
     * @param si
     *            The scheduling server info, which contains the
     *            connectivity info
     */
    public IPScheduler(SchedulerServerInfo si) {

        super(si);
        mSession = null;

    }

    public void redeployAllFlows(final SchedulerInitializationCallback initCallback) {
        Thread schedulerInitializer = new Thread(new Runnable() {
                public void run() {
                     try {
                        // Runs on its own thread so initialization returns at once. Each flow
                        // connects with its own credentials, and the connection is closed after
                        // each one.
                        List flows = getDeployedFlowsForServerComponent (initCallback.getJomaStore());
                        IPScheduler worker = createRedeployWorker();
                        Iterator iter = flows.iterator();
                        while (iter.hasNext()) {
                            FlowInfo flow = (FlowInfo) iter.next();
                            // Failures for one flow are swallowed (printed only in debug mode) so
                            // the remaining flows are still redeployed.
                            try{
                                String[] credentials = initCallback.getSchedulerCredentials(flow);
                                try {
                                    int rc = worker.makeConnection (credentials[0], credentials[1]);
                                    // Only a return code of 1 is treated as connected. Any other
                                    // code skips the flow without closing a connection.
                                    if ( rc == 1) {
                                        try {
                                            synchronized (worker.mSession) {
                                                boolean executeIfRunNow = false;
                                                // executeIfRunNow is false so redeploying does not
                                                // run flows again. redeployment is true so existing
                                                // definitions are left as they are.
                                                worker.scheduleFlowInternal(flow, false, executeIfRunNow, true);
                                            }
                                        } finally {
                                            worker.closeConnection();
                                        }
                                    }
                                } catch (SchedulerException e) {
                                    if (isDebug()) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                 if (isDebug()) {
                                     e.printStackTrace();
                                 }
                            }
                        }
                    } catch (Exception e) {
                        if (isDebug()) {
                            e.printStackTrace();
                        }
                    } finally {
                        // The callback is told initialization is complete in every case, including
                        // when the flow list cannot be read.
                        initCallback.schedulerInitializationCompleted();
                    }
                }
            });
            schedulerInitializer.start();
    }

    /**
     * A scheduler of this one's kind for the same server, through which the redeploy thread
     * connects, schedules and closes, so that this object's session is left alone.
     */
    protected IPScheduler createRedeployWorker() {
        return new IPScheduler(m_schedulingServer);
    }

    /**
     * Method to initialize scheduler
     * 
     * @param serviceProvider
     *            provides a job execution mechanism to functions
     * @param logger
     *            provides logging functionality to the scheduler
     * @param initCallback
     *            if not null, used to redeploy all flows
     * @throws SecurityException
     */
    public void initializeScheduler( ExecutionProvider serviceProvider, ClientLogger logger, SchedulerInitializationCallback initCallback) throws SecurityException {

        // The flow manager is shared per server name in a static map. A second call for the same
        // server keeps the first provider and logger and does not redeploy again.
        synchronized (mFlowManagerMap) {
        if (mFlowManagerMap.containsKey(m_schedulingServer.getName())) {
            return;
        }
        if (isDebug()) {
            FlowManager.setDefaultLogLevel(Level.FINEST);
        }
        FlowManager f = FlowManager.createFlowManager(serviceProvider, logger);
        mFlowManagerMap.put(m_schedulingServer.getName(), f);
        }
        if (initCallback != null) {
            redeployAllFlows(initCallback);
        }
    }

    /**
     * The name is ignored; a new empty calendar is returned each time.
     */
    public Calendar getCalendar(String schedulerCalenderName) {
        Calendar cal = new IPCalendar();
        return cal;
    }

    public Calendar getCalendar(IRecurrenceInfo info) {

        IPCalendar cal = new IPCalendar(info);
        cal.setDays(info);
        cal.setDescription(info.toXML());
        return cal;
    }

    public Calendar createCalendar(IRecurrenceInfo info) {
        return (getCalendar(info));
    }

    public List getCalendars() {
        return null;
    }

    public boolean removeCalendar(Calendar cal) {
        return true;
    }

    public boolean addCalendar(Calendar cal) {
        // Only IPCalendar instances are accepted. Nothing is stored.
        if (cal instanceof IPCalendar) {
            return true;
        }
        return false;
    }

    public String getCalAdminID() {
        String admin = getCurrentUserID();
        return admin;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.scheduler.api.servers.Scheduler#getClassId()
     */
    public String getClassId() { 
        return "c8b4baf0-5f9f-471e-ba76-1201e1e81aef";
    } 

    /**
     * Schedules the job flow referred by the supplied flow parameter.
     * 
     * @param flow
     *            The flow definition to schedule.
     */
     public boolean scheduleFlow(FlowInfo flow) throws SchedulerException, UnsupportedOperationException,
            InvalidParameterException {

        // Requires an open session; synchronizing on a null mSession throws NullPointerException.
        synchronized (mSession) {
            return scheduleFlowInternal(flow, false, true, false);
        }
    }

     public boolean scheduleFlowNow (FlowInfo flow) throws SchedulerException, UnsupportedOperationException,
     InvalidParameterException {

         synchronized (mSession) {
             return scheduleFlowInternal(flow, true, true, false);
         }
     }

    /**
     * Reschedules a flow; same call as scheduleFlow.
     * 
     * @param flow
     *            The flow definition to reschedule.
     * @param errorOnDelete
     *            Not used.
     * 
     * @return 0 if flow scheduled successfully, 2 if flow was not scheduled
     */
    public int rescheduleFlow (FlowInfo flow, boolean errorOnDelete) throws SchedulerException,
            UnsupportedOperationException {
        // Returns 0 when scheduled and 2 otherwise. errorOnDelete is ignored.
        if (scheduleFlow(flow)) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Runs with a RuntimeException wrapper, and InvalidParameterException extends
     * IllegalArgumentException, a RuntimeException. So a circular-dependency error from
     * processFlow reaches callers as a SchedulerException, with the original as its cause.
     */
    private boolean scheduleFlowInternal (FlowInfo flow, boolean runNowOverride, boolean executeIfRunNow, boolean redeployment) throws SchedulerException, 
                                                                              UnsupportedOperationException, 
                                                                              InvalidParameterException {

       boolean success = true;
       try {

           // initially force flow scheduleID to something we like.
           flow.setScheduleID(-2L);

           // processFlow builds a TopLevelFlow when topLevel is true, so this cast holds.
           TopLevelFlow topFlow = (TopLevelFlow)processFlow(flow, true); // returns the toplevelflow of this flow
           TriggerEventInfo trigger = flow.getTriggerEvent();

           String triggerType = flow.getTriggerType();
           // A null, RunNow or Manual trigger type drops the trigger event.
           if (triggerType == null || triggerType.equals("RunNow") || triggerType.equals("Manual")) //$NON-NLS-1$ //$NON-NLS-2$
           {
              trigger = null;
           }
           String flowID = flow.getScheduleDefinitionId();
           // A null definition ID is treated like an empty one, meaning a new flow.
           if (flowID == null) {
               flowID = "";
           }
           TopLevelFlow[] existingFlows = new TopLevelFlow[0];
           // Rules for an existing ID. If it is known and this is a redeployment, nothing is
           // touched and true is returned. If it is known otherwise, the stored definition is
           // updated under the same ID. If it is unknown on a normal call, the ID is cleared so
           // the flow is added as new.
           if (flowID.length() > 0) {
               existingFlows = mSession.getFlowDefinitions(new String[] { flowID });
               if (existingFlows.length > 0) {
                   if (redeployment){
                       return true;
                   } else {
                       topFlow.setID(flowID);
                   }
               }
               else {
                   if (redeployment) {
                       topFlow.setID(flowID);
                   } else {
                       flowID = "";
                   }
               }
           }
                  
           topFlow.setPublicHistory(true);
           // Nothing to attach: run-now, manual or trigger-less flows carry no trigger conditions.
           if (runNowOverride || trigger == null || trigger.getEvent() == null ) { 
           } else {
               RunCondition condition = getTriggeringEvent(trigger);
               // A trigger whose event converts to no condition makes the whole call return false
               // before anything is sent to the scheduler.
               if (condition != null) {
                   topFlow.setTriggerConditions(condition);
               } else {
                   success = false;
               }
           }
           
           if (success) {
               boolean pushedToScheduler = false; 
	       if (flowID.length() > 0 && existingFlows.length > 0) {
                     if (runNowOverride) {
                         // A run-now push would otherwise replace the stored trigger conditions
                         // with none. The conditions already held by the scheduler are copied onto
                         // the new definition before updating.
                         topFlow.setTriggerConditions(existingFlows[0].getTriggerConditions().copy());
                         pushedToScheduler = mSession.updateFlow(topFlow);
                     } else {
                         pushedToScheduler = mSession.updateFlow(topFlow);
                     }
               } else {
                   topFlow.clearID();
                   // addFlows returns IDs by position. A null at index 0 means the flow was not
                   // stored.
                   String[] ids = mSession.addFlows(new TopLevelFlow[] { topFlow });
                   pushedToScheduler = ids[0] != null;
                   if (pushedToScheduler) {
                       flowID = ids[0];
                       // The new ID is written back so the next schedule call updates this
                       // definition instead of adding a duplicate.
                       flow.setScheduleDefinitionId(flowID);
                   }
               }
               if (pushedToScheduler) {
                   flow.setFlowSubmitted(true, getCurrentUserID());
                   // if run now override or if executeIfRunNow == true and trigger type is runnow
                   if (runNowOverride || (executeIfRunNow &&  (triggerType == null || triggerType.equals("RunNow")))) { //$NON-NLS-1$
                       String[] createdInstanceIDs = mSession.runFlows(new String[] {
                           flowID } );
                       // The flow has already been stored and marked submitted at this point. A
                       // failed run still leaves it in the scheduler, but the call returns false.
                       if (createdInstanceIDs[0] == null) {
                           success = false;
                       }
                   } 
               } else {
                   success = false;
               }
           }
           
           return success;
       } catch (RuntimeException ioe) {
           SchedulerException ex = new SchedulerException(ioe.getLocalizedMessage());
           ex.initCause(ioe);
           throw ex;
       }
    }

    /**
     * Removes the provided flow if it can be matched on one of the flows
     * registered in the scheduler
     * 
     * @param flow
     *            The flow definition to remove.
     * @param triggerType
     *            Needed to identify the flow type, not used here
     * 
     * @return true if the flow is no longer present in the scheduler false flow
     *         if is it not able to be found.
     * 
     */
    public boolean removeFlow(FlowInfo flow, String triggerType) throws UnsupportedOperationException, SchedulerException {

       if (mSession == null) {
           return false;
       }
       String flowID = flow.getScheduleDefinitionId();
       /*
        * If no schedule definition id is available, look the flow up by its
        * generated name.
        */
       if (flowID == null || flowID.length() == 0) {
           String flowName = genFlowName(flow);
           flowID = mSession.getFlowID(flowName);
       }
       boolean rc = removeFlowByID(flowID);
       if (rc) {
           // The flow's submitted state and ID are reset only when the scheduler confirms the
           // delete.
           flow.setFlowSubmitted(false);
           flow.setScheduleDefinitionId("");
       }
       return rc;
    }

    /**
     * Removes the provided flow if it can be matched on one of the flows
     * registered in the scheduler
     * 
     * @param flowname
     *            Removes flow from scheduler if it can find a flow matching the
     *            supplied name.
     * 
     * @return true if the flow is no longer present in the scheduler false flow
     *         if is it not able to be found.
     * 
     */
    public boolean removeFlow(String flowname) throws UnsupportedOperationException {
        if (mSession == null) {
            return false;
        }
        String flowID = mSession.getFlowID(flowname);
        if (flowID == null) {
            return false;
        }
        return removeFlowByID(flowID);
    }

     private boolean removeFlowByID(String flowID) {
         if (mSession == null) {
              return false;
         }
         String[] failedItems = mSession.deleteFlows(new String[] { flowID } );
         // deleteFlows returns the IDs it could not delete, so an empty array means success.
         return failedItems.length == 0;
     }
    /* Contains the map of instance IDs to FlowHistory Objects instantiated */
    private Map<Long, FlowHistory> mInstanceMap = new HashMap<Long, FlowHistory>();

    private static final String GenFlowNameSeparator = ":";

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.scheduler.api.servers.Scheduler#getFlowInstance(com.ralnoro.scheduler.model.FlowInfo)
     */
    public long getFlowInstance(FlowInfo flow) {
        FlowHistory history = getFlowHistory(flow);
        if (history != null) {
            long instanceID = history.getID();
            if (instanceID >= 0L) {
               // Only non-negative IDs are cached. The ID getters below answer only for IDs this
               // instance has returned from here.
               mInstanceMap.put(new Long(instanceID), history);
            } 
            
            return instanceID;
        } else {
            /*
             * if no flow history object is returned then return ID that the flow cannot be found for.
             */
            return -2L;
        }

    }

    /**
     * Looks up only IDs cached by getFlowInstance on this object. Any other ID yields null.
     */
    private FlowHistory getHistoryFromInstanceID(long instanceID) {
        FlowHistory history = mInstanceMap.get(new Long(instanceID));
        if (history != null) {
            return history;
        } else {
            return null;
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.scheduler.api.servers.Scheduler#getFinishTime(long)
     */
    public Date getFinishTime(long id) {
        FlowHistory history = getHistoryFromInstanceID(id);
        
        if(history == null){
            return null;
        }
        
        return history.getFinishTime();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.scheduler.api.servers.Scheduler#getStartTime(long)
     */
    public Date getStartTime(long id) {
        FlowHistory history = getHistoryFromInstanceID(id);
        if (history == null) {
            return null;
        }
        return history.getStartTime();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.scheduler.api.servers.Scheduler#getState(long)
     */
    public int getState(long id) {
        FlowHistory history = getHistoryFromInstanceID(id);
        if (history == null) {
            // -1 marks an instance ID unknown to this object.
            return -1;
        }
        return history.getState();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.scheduler.api.servers.Scheduler#getStatus(long)
     */
    public int getStatus(long id) {

      FlowHistory history = getHistoryFromInstanceID(id);
      if (history == null) {
          // -1 marks an instance ID unknown to this object.
          return -1;
      }
      return history.getStatus();
    }

    /**
     * Retrieves the max history entries kept by the scheduler for a given flow
     * 
     * @return count The max number of flow history records kept per flow
     *         contained within the scheduler.
     * 
     * @throws SchedulerException
     */
    public int getMaxFlowHistoryCount() throws SchedulerException {
        FlowManager manager = mFlowManagerMap.get(m_schedulingServer.getName());
        if (manager != null) {
            return  manager.getMaxHistoryRecordsPerFlow();
        } else {
            // Without a flow manager for this server, the limit comes from a temporary provider's
            // default.
            SimpleProcessProvider epb = new SimpleProcessProvider(getLogger(),null, 1);
            return epb.getMaxHistoryRecordsPerFlow();
        }
    }
    
    /**
     * Gets the flow history for the supplied flow
     * 
     * @param flow
     *            The flow that the history will be retrieved for.
     * @return the most recent history record, or null if there is none
     */
    public FlowHistory getFlowHistory(FlowInfo flow) {

        // A count of 1 asks for only the most recent record. An empty result maps to null.
        List flowHistories = getFlowHistoryList(flow, 1);
        if (flowHistories.size() == 0) {
            return null;
        }
        return (FlowHistory)flowHistories.get(0);
    }

    /**
     * Gets the flow history records of the flows owned by the supplied user.
     * 
     * @param userid
     *            The owner of the flows
     * @param count
     *            The maximum number of records per flow to return
     */
    public List getFlowHistoryList(String userid, int count) {

        List<FlowHistory> flowHistories = new ArrayList<FlowHistory>();
        if (mSession == null) {
            return flowHistories;
        }
        // A negative count returns an empty list without querying. Zero is passed through as
        // given.
        if (count < 0) {
            return flowHistories;
        }

        HistorySearchOptions searchOptions = new HistorySearchOptions();
        searchOptions.setCountPerFlow(count);
        searchOptions.setOwner(userid);
        com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory[] histories = mSession.getFlowHistory(searchOptions);
        for (int i=0;i<histories.length;i++) {
           FlowHistory history = new IPFlowHistory(histories[i].getItemName(), histories[i]);
           flowHistories.add(history);
        }
        return flowHistories;
    }

    /**
     * Gets the up to the supplied count of flow history records for the
     * indicated flow
     * 
     * @param flow
     *            The flow to get the flow history for
     * @param count
     *            The maximum number of records to return
     */
    public List getFlowHistoryList(FlowInfo flow, int count) {

        List<FlowHistory> flowHistories = new ArrayList<FlowHistory>();
        if (mSession == null) {
            return flowHistories;
        }
        if (count < 0) {
            return flowHistories;
        }

        String flowID = flow.getScheduleDefinitionId();
        // An empty ID falls back to a lookup by generated name. If that also fails, the list stays
        // empty.
        if (flowID.length() == 0) {
            String flowGenName = genFlowName(flow);
            flowID = mSession.getFlowID(flowGenName);
        }
        if (flowID != null) {
           com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory[] histories = mSession.getFlowHistory(new String[] { flowID },
                   count);
               for (int i=0;i<histories.length;i++) {
                   FlowHistory history = new IPFlowHistory(flow.getName(), histories[i]);
                   flowHistories.add(history);
               }
        }

        return flowHistories;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.scheduler.api.servers.Scheduler#getAllFlowHistory()
     */
    public List getAllFlowHistory() {

        List<FlowHistory> flowHistories = new ArrayList<FlowHistory>();
        if (mSession == null) {
            return flowHistories;
        }
        HistorySearchOptions searchOptions = new HistorySearchOptions();
        com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory[] histories = mSession.getFlowHistory(searchOptions);
        for (int i = 0; i < histories.length; i++) {
            FlowHistory history = new IPFlowHistory(histories[i].getItemName(), histories[i]);
            flowHistories.add(history);
        }
        return flowHistories;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.scheduler.api.servers.Scheduler#getFlowHistoryList(java.lang.String,java.util.List,
     *      int)
     */
    public List getFlowHistoryList(String userid, List flowList, int count) {
        List<FlowHistory> flowHistories = new ArrayList<FlowHistory>();
        if (count < 0) {
            return flowHistories;
        }

        if (mSession == null) {
            return flowHistories;
        }
        List<String> flowIDs = new ArrayList<String>();
        Iterator flowListI = flowList.iterator();
        while (flowListI.hasNext()) {
            FlowInfo flow = (FlowInfo)flowListI.next();
            String flowID = flow.getScheduleDefinitionId();
            if (flowID.length() == 0) {
                String flowName = genFlowName(flow);
                flowID = mSession.getFlowID(flowName);
            }
            flowIDs.add(flowID);
        }
        com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory[] histories = mSession.getFlowHistory(flowIDs.toArray(new String[0]), count);
        for (int i = 0; i < histories.length; i++) {

            String flowName = histories[i].getItemName();
            // History item names carry the owner prefix joined by ":". Only the text after the
            // first colon is kept, so "user1:Daily:A" becomes "Daily:A".
            int firstColon = flowName.indexOf(':');
            if (firstColon >= 0) {
                flowName = flowName.substring(firstColon+1);
            }
            FlowHistory history = new IPFlowHistory(flowName, histories[i]);
            flowHistories.add(history);
        }
        return flowHistories;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.scheduler.api.servers.Scheduler#getFlowHistoryList(com.ralnoro.scheduler.model.FlowInfo)
     */
    public List getFlowHistoryList(FlowInfo flow) {
        // Passes a count of 0 to the session as is.
        return getFlowHistoryList(flow, 0);
    }

    /**
     * Returns true if the flow can be located in the current scheduler.
     * 
     * @param flowName
     *            The flow name to look for in the scheduler
     */
    public boolean isFlowScheduled(String flowName) {
        if (mSession == null) {
            return false;
        }
        String flowID = mSession.getFlowID(flowName);
        if (flowID != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the flow can be located in the scheduler.
     * 
     * @param flow
     *            The flow to look for in the supplied scheduler
     */
    public boolean isFlowScheduled(FlowInfo flow) {

        if (mSession == null) {
            // With no session, the answer falls back to the flow's own submitted flag instead of
            // asking the scheduler.
            return flow.isFlowSubmitted();
        }
        String flowName = genFlowName(flow);
        return isFlowScheduled(flowName);
    }

    public boolean verifyFlowScheduled(FlowInfo flow) throws SchedulerException {
        if (mSession == null) {
            // Unlike isFlowScheduled, a missing session is an error here rather than a false
            // result.
            throw new SchedulerException();
        }
            String flowName = genFlowName(flow);
            return isFlowScheduled(flowName);
    }
    /**
     * Returns true if the name contains valid characters for flows.
     * 
     * @param name
     *            The name used represent a flow
     */
    public boolean isValidFlowName(String name) {

        // Only an empty name is rejected.
        int namelen = name.length();
        if (namelen == 0) {
            return false;
        }
        return true;

    }

    /**
     * Returns true if the name contains valid values for use when represent a
     * job
     * 
     * @param name
     *            The name of the job
     */
    public boolean isValidJobName(String name) {
        return IPJob.isValidName(name);
    }

    /**
     * Returns a String containing the flow characters that are not valid. Not
     * used in IP
     * 
     * @param isFlow
     * 
     * @return An empty string, all characters are valid
     */
    public String getInvalidChars(boolean isFlow) {

        return ""; //$NON-NLS-1$
    }

    /**
     * Closes the current client connection to the scheduler
     * 
     * @return true if the connection was closed successfully false otherwise.
     */
    public boolean closeConnection() {
        if (mSession == null) {
            return false;
        }
        super.closeConnection();
        mSession.terminateSession();
        mSession = null;
        return true;
    }

    /**
     * Initialize connection
     */
    protected boolean maketheConnection(String user, String pass) {

        // No session can be made before initializeScheduler has registered a flow manager under
        // this server's name.
        if (m_schedulingServer == null) {
            return false;
        }
        boolean connected = false;
        FlowManager manager = mFlowManagerMap.get(m_schedulingServer.getName());
        if (manager == null) {
            return false;
        }
        /*
         * A user ID must be set to create the session.
         */ 
        if (user == null) {
            // The session needs some user ID, so a null user gets this placeholder.
            user = "TempUserID";
        }
        // A failed session creation still overwrites mSession with null. The methods that check
        // for a null session then return their empty results.
        AbstractUserSession session = manager.createSession(user, pass);
        connected = session != null;
        mSession = session;
        return connected;
    }

    /**
     * Indicates whether or not this implementation tracks flow history.
     * 
     * @return true if the history is available through this implementation,
     *         false otherwise.
     * 
     * @throws InvalidParameterException
     *             if no scheduling server information is available
     */
    public boolean isHistorySupported() throws InvalidParameterException {

        if (m_schedulingServer == null) {
            throw new InvalidParameterException();
        }
        return true;
    }

    /**
     * Indicates whether or not job dependencies are supported, i.e. /dependant
     * upon one or more jobs running prior to themselves. This should be
     * interpreted to mean that events outside of a single flow are supported in
     * addition to within flows
     * 
     * @return true if the job dependencies are supported false otherwise.
     * @throws InvalidParameterException
     */
    public boolean isJobDependenciesEnabled() throws InvalidParameterException {
        return true;
    }

    /*
     * This section of code converts DIP-like flows into a scheduler engine flow.
     *  Methods herein are called from scheduleFlowInternal().
     */
    private Flow processFlow(FlowInfo flow, boolean topLevel) throws InvalidParameterException,
            SchedulerException {
        Flow newFlow = null;
        String flowname = genFlowName(flow);

        if (topLevel) {
            // The instance limit is 1 when the flow has exclusive set, otherwise 0.
            newFlow = new TopLevelFlow(getLogger());
            ((TopLevelFlow)newFlow).setInstanceLimit( (flow.hasExclusive())?1:0 );
        }
        else {
            newFlow = new Flow(getLogger());
        }

        try {
            // Checked before any conversion, so a cyclic flow never reaches the scheduler. The
            // message is rebuilt to name the flow.
            flow.checkCircularDependencies();
        } catch (InvalidParameterException ex) {
            InvalidParameterException e = new InvalidParameterException(createCircularDependencyMessage(null,  ex.getMessage(), flow));
            throw e;
        }
        newFlow.setDescription(flow.getDescription());
        newFlow.setName(flowname);

        List<DisplayInfo> jobs = flow.getJobs();
        List<ExecutionItem> jfjobs = new ArrayList<ExecutionItem>();
        Map<String, ExecutionItem> jobMap = new HashMap<String, ExecutionItem>();

        // process the jobs
        for (int i = 0; i < jobs.size(); i++) {
            DisplayInfo job = jobs.get(i);
            if (job instanceof JobInfo) {
                Job j = processJob((JobInfo)job);
                jfjobs.add(j);
                jobMap.put(job.getId(), j);
            }
            else if (job instanceof FlowInfo){
                Flow f = processSubflow((FlowInfo)job);
                jfjobs.add(f);
                jobMap.put(job.getId(), f);
            }
        }

        // mapping jfjobs to iteration of jobs in order to get the matching
        // job from the dip flow.
        for (int i = 0; i < jobs.size(); i++) {
            DisplayInfo job = jobs.get(i);
            ExecutionItem obj = jfjobs.get(i);
            if (obj instanceof Job) {
                processJobEvents(newFlow, flow, (Job)obj, job, jobMap);
            }
            else if (obj instanceof Flow){
                processSubflowEvents(newFlow, flow, (Flow)obj, job, jobMap);
            }
        }

        Integer completionType = flow.getCompletionLevelDataBinding();
        // Unboxes the binding, so a null completion level throws NullPointerException. Type 1
        // passes no list, types 2 and 3 pass the selected jobs with true and false, and anything
        // else passes an empty list.
        switch (completionType) {
        case 1:
            newFlow.setCompletionCondition(null, true);
            break;
        case 2:
            // getJobIDList reads newFlow's sub-items, which are only added during the event pass
            // above. The completion condition must therefore be set after that loop.
            newFlow.setCompletionCondition(getJobIDList(newFlow, flow.getCompletionSelectedJobNamesDataBinding()), true);
            break;
        case 3:
            newFlow.setCompletionCondition(getJobIDList(newFlow, flow.getCompletionSelectedJobNamesDataBinding()), false);
            break;
        default:
            newFlow.setCompletionCondition(new ArrayList(), true);
        }
               newFlow.setKillRunningItemsWhenComplete(false);

        /*
         * Map the default job priority of the flow (0-4) onto the scheduler
         * priority: 0 -> 100, 1 -> 75, 2 -> 50, 3 -> 25, 4 -> 0.
         */
        int defaultPriority = flow.getJobDefaultPriority();
        // Values outside 0-4 keep this default of 50.
        int ipPriority = ExecutionItem.Priority_Medium;
        switch (defaultPriority) {

        case 0:
            ipPriority = ExecutionItem.Priority_VeryHigh;
            break;
        case 1:
            ipPriority = ExecutionItem.Priority_High;
            break;
        case 2:
            ipPriority = ExecutionItem.Priority_Medium;
            break;
        case 3:
            ipPriority = ExecutionItem.Priority_Low;
            break;
        case 4:
            ipPriority = ExecutionItem.Priority_VeryLow;
            break;
        default:
            break;
        }
        newFlow.setPriority(ipPriority, true);
        return newFlow;
    }

    /**
     * Maps names to IDs over direct sub-items only. Names not found are dropped silently, and when
     * two items share a name the later one wins.
     */
    private List<String> getJobIDList(Flow flow, List<String> jobNames) {

        Map<String, String> nameToID = new HashMap<String, String>();
        Iterator<ExecutionItem> iter = flow.getSubItems().iterator();
        while (iter.hasNext()) {
            ExecutionItem unit = iter.next();
            nameToID.put(unit.getName(), unit.getUniqueID());
        }

        List<String> completionList = new ArrayList<String>();
        Iterator<String> nameIter = jobNames.iterator();
        while (nameIter.hasNext()) {
            String name = nameIter.next();
            String id = nameToID.get(name);
            if (id != null) {
                completionList.add(id);
            }
        }

        return completionList;
    }

    private Job processJob(JobInfo info) throws InvalidParameterException, SchedulerException {
        Job job = new Job(getLogger());

        job.setName(info.getName());
        job.setDescription(info.getDescription());

        String cmdline = info.getRawCommandLine();
        // A job without a raw command line stops the whole flow conversion with a localized error.
        if (cmdline == null) { 
            throw new SchedulerException( m_bundle.getString("IPScheduler.SchedulingDetailsError.fmt") );
        }
        job.setCommand(cmdline);
        // If a machine-specific command line has been defined then use
        // that instead of the raw command.
        String machineCommandLine = info.getJCL();
        // The machine-specific JCL wins when present. Otherwise the raw command is used for both
        // commands.
        if (machineCommandLine == null || machineCommandLine.length() == 0) {
            machineCommandLine = cmdline;
        }
        job.setOSCommand(machineCommandLine);
        String userid = info.getUserId();
        if (userid != null) {
            job.setUserName(userid);
        }
        /*
         * Capture the output and error streams of the job unless the
         * com.ralnoro.scheduler.dip.captureStreamData property is "false".
         */
        if ( !System.getProperty("com.ralnoro.scheduler.dip.captureStreamData", "true").equals("false")) {
        	job.setCaptureErrorStream(true);
        	job.setCaptureOutputStream(true);
        }
        String appID = getApplicationID(info.getBatchServer());
        // Jobs whose batch server gives no application ID run on the "DIP.CommandLine" queue.
        if (appID == null || appID.length() == 0) {
        	appID = "DIP.CommandLine";
        }
        job.setExecutionQueue(appID);
        
        return job;
    }
    

    /**
     * Returns the application ID for this batch server.
     *
     * @param batchServer
     * the batch server for which the application is wanted.
     *
     * @return
     *   The applicationID for this flow.
     *   If the batch server is null or has no subtype this will return null.
     */
    public static String getApplicationID( BatchServerInfo batchServer ) {
        // A missing batch server yields null rather than an exception.
        if (batchServer == null) return null;
        return getApplicationID(batchServer.getType(),batchServer.getSubType());
    }

    /**
     * Returns the application ID for the batch server type and subtype.
     *
     * @param batchServerType
     * the type of the batch server for which the application is wanted.
     *
     * @param batchServerSubtype
     * the subtype of the batch server
     *
     * @return
     *   The applicationID for this flow, or null if the subtype is 0.
     */
    public static String getApplicationID(int batchServerType, int batchServerSubtype)
    {
        String batchServerTypeIDString = null;
        
        // Subtype 0 means no application ID, and processJob then uses its fallback queue.
        if (batchServerSubtype == 0)
            return null;
        
        batchServerTypeIDString = BatchServerInfo.getSubTypeId(batchServerType, batchServerSubtype);
        
        return batchServerTypeIDString;
    }
    
    private Flow processSubflow(FlowInfo subflow) throws InvalidParameterException,
            SchedulerException {
        
        return processFlow(subflow, false);
    }

    private void processJobEvents(Flow schFlow, FlowInfo flow, Job schJob, DisplayInfo job,
            Map<String, ExecutionItem> listOfJobs) throws SchedulerException {
        DisplayInfo info = null;
        if (job instanceof JobInfo) {
            info = flow.getEvent((JobInfo)job);
        }
        else if ( job instanceof FlowInfo){
            info = flow.getEvent((FlowInfo)job);
        }

        RunCondition event = processFlowEventInfo(info, listOfJobs);
        if (event != null) {
            schJob.setRunConditions(event);
        }
        schFlow.addSubItem(schJob);
    }

    private void processSubflowEvents(Flow schFlow, FlowInfo flow, Flow schSubflow,
            DisplayInfo job, Map<String, ExecutionItem> listOfJobs) throws SchedulerException {
        DisplayInfo info = null;
        if (job instanceof JobInfo) {
            info = flow.getEvent((JobInfo)job);
        }
        else if ( job instanceof FlowInfo){
            info = flow.getEvent((FlowInfo)job);
        }
        RunCondition event = processFlowEventInfo(info, listOfJobs);
        if (event != null) {
            schSubflow.setRunConditions(event);
        }
        schFlow.addSubItem(schSubflow);
    }

    /**
     * process the informtion on the eventInfo or job event info. This shold
     * check for null values.
     * 
     * @param info
     * @param listOfJobs
     * @return
     * @throws SchedulerException
     */
    private RunCondition processFlowEventInfo(DisplayInfo info,
            Map<String, ExecutionItem> listOfJobs) throws SchedulerException {
        if (info == null) {
            return null;
        }
        else if (info instanceof GroupingEventInfo) {
            GroupingEventInfo ginfo = (GroupingEventInfo)info;
            boolean condition = true;
            // Event type 0 combines dependencies with AND. Every other value combines them with
            // OR.
            switch (ginfo.getEventType()) {
            case 0://AND
                condition = true;
                break;
            default: // OR
                condition = false;
                break;
            }
            List<DisplayInfo> list = ginfo.getDependencies();
            int numEvents = list.size();

            RunConditions conditions = new RunConditions(getLogger());
            conditions.setCombinationType(condition);
            // Groups are converted recursively. Dependency types other than the four handled here
            // are skipped.
            for (int x = 0; x < numEvents; x++) {
                DisplayInfo ai = list.get(x);
                if (ai instanceof GroupingEventInfo) {
                    conditions.addCondition(processFlowEventInfo(ai, listOfJobs));
                }
                else if (ai instanceof JobEventInfo) {
                    JobEventInfo jei = (JobEventInfo)ai;
                    conditions.addCondition(processJobWaitEvent(jei, listOfJobs));
                }
                else if (ai instanceof TimeEventInfo) {
                    TimeEventInfo tei = (TimeEventInfo)ai;
                    conditions.addCondition(processWaitEvent(tei));
                }
                else if (ai instanceof FileEventInfo) {
                    FileEventInfo fei = (FileEventInfo)ai;
                    conditions.addCondition(processWaitEvent(fei));
                }
            }

            return conditions;
        }
        else if (info instanceof JobEventInfo) {

            JobEventInfo jei = (JobEventInfo)info;
            return processJobWaitEvent(jei, listOfJobs);

        }
        else if (info instanceof TimeEventInfo) {
            TimeEventInfo tei = (TimeEventInfo)info;
            return processWaitEvent(tei);
        }
        else if (info instanceof FileEventInfo) {
            FileEventInfo fei = (FileEventInfo)info;
            return processWaitEvent(fei);
        }
        return null;
    }

    private RunCondition getTriggeringEvent(TriggerEventInfo event) throws SchedulerException {
        if (null != event) {
            DisplayInfo eventInfo = event.getEvent();
            if (eventInfo != null) {
                // Trigger events are resolved against an empty job map. A job event used as a
                // trigger therefore finds no item in this flow.
                return processFlowEventInfo(eventInfo, new HashMap<String, ExecutionItem>()); 
            }
        }
        return null;
    }

    /*
     * get the run condition for jobs. This process jobEvent (types 0-8) and
     * FlowEvent (types 10, 11, 13-16, 18); other types give null.
     */
    private RunCondition processJobWaitEvent(JobEventInfo event,
            Map<String, ExecutionItem> jobMap) {
        int type = event.getEventType();
        RunCondition condition;
        
        // Only the types listed below produce a condition. Every other type returns null.
        switch (type) {

        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
         {
             // The dependency is found by the job's ID within the same flow. A job outside the
             // flow yields a null item.
             ExecutionItem dependJob = jobMap.get(event.getJobInfo().getId());
            IPJobEvent jobEvent = new IPJobEvent(dependJob, type, event.getOperator(), event
                    .getValue());
            condition = jobEvent.getEvent();
            return condition;
        }

        case 10:
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
        case 18:
        {            
            ExecutionItem dependFlow = jobMap.get(event.getJobInfo().getId());
            IPJobEvent flowEvent = new IPJobEvent(dependFlow, type, event.getOperator(), event.getValue());
            condition = flowEvent.getEvent();
            return condition;
        }
        }
        return null;
    }

    private RunCondition processWaitEvent(AbstractEventInterface event) {
        if (event instanceof TimeEventInfo) {
            TimeEventInfo timeEvent = (TimeEventInfo)event;
            String timeZoneID = timeEvent.getTimezoneId();
            // A missing time zone falls back to the one a new Timezone reports.
            if (timeZoneID==null) {
                timeZoneID = new Timezone().getID();
            }
            TimeDependency timeDep = new TimeDependency  (timeEvent.getHours(),
                                                          timeEvent.getMinutes(),
                                                          timeEvent.getDuration(), 
                                                          timeZoneID, 
                                                          getLogger());
            timeDep.setRecurrence(timeEvent.getRecurrence());
            return timeDep;

        }
        else if (event instanceof FileEventInfo) {
            FileEventInfo fileEvent = (FileEventInfo)event;

            // event types: 0 exists, 1 size, 3 age, 2 exists as trigger
            if ( fileEvent.getEventType() == 0) {
                // A value of 1 sets the flag to true; any other value sets it to false.
                FileDependency dep = new FileExistsDependency (fileEvent.getFileName()  ,
                        fileEvent.getValue() == 1L,
                        getLogger());
                return dep;
            }
            else if (fileEvent.getEventType() ==  1){
                FileSizeDependency dep = new FileSizeDependency(getLogger());
                dep.setFilePath(fileEvent.getFileName());
                dep.setSize(fileEvent.getValue());

                // map the event operator onto the dependency comparison code
                switch( fileEvent.getOperator() ){
                    case 21:
                        dep.setComparisonCode( 12 );
                        break;
                    case 22:
                        dep.setComparisonCode( 15 );
                        break;
                    case 23:
                        dep.setComparisonCode( 10 );
                        break;
                    case 24:
                        dep.setComparisonCode( 13 );
                        break;
                    case 25:
                        dep.setComparisonCode( 11 );
                        break;
                    case 26:
                        dep.setComparisonCode( 14 );
                        break;
                    default:
                        break;
                    }
                
                return dep;
            }
            else if (fileEvent.getEventType() ==  3){
                FileAgeDependency dep = new FileAgeDependency( getLogger()   );
                dep.setFilePath(  fileEvent.getFileName()  );
                dep.setAge( fileEvent.getValue() );

                // Same operator table as the size dependency above.
                switch( fileEvent.getOperator() ){
                    case 21:
                        dep.setComparisonCode( 12 );
                        break;
                    case 22:
                        dep.setComparisonCode( 15 );
                        break;
                    case 23:
                        dep.setComparisonCode( 10 );
                        break;
                    case 24:
                        dep.setComparisonCode( 13 );
                        break;
                    case 25:
                        dep.setComparisonCode( 11 );
                        break;
                    case 26:
                        dep.setComparisonCode( 14 );
                        break;
                    default:
                        break;
                    }
                
                return dep;
            } else if (fileEvent.getEventType() == 2) {
                // Type 2 always passes true, uses the flow manager's default logger, and is marked
                // as a trigger restriction.
                FileDependency dep = new FileExistsDependency(fileEvent.getFileName(),
                    true, FlowManager.getDefaultLogger() );
                    dep.setTriggerRestriction(true);
                    return dep;
            }
        }
        return null;
    }

    public FlowManager getFlowEngine() {
        // Requires an open session.
        return mSession.getFlowManager();
    }

    public AbstractUserSession getUserSession() {
        return mSession;
    }

    public boolean isTimeDependenciesEnabled() {

        return true;
    }

    public boolean isFileDependenciesEnabled() {

        return true;
    }

    public List getAllSupportedEventTypes() {

        return IPJobEvent.getAllEvents();
    }

    protected String genFlowName(String flowname) { 
        return genFlowName(flowname, getCurrentUserID());
    }

    protected String genFlowName(String flowname, String username) {
        // For example, user "user1" and flow "Daily" give "user1:Daily". With no session the user
        // is "", giving ":Daily".
        return username+GenFlowNameSeparator+flowname;
    }

    public static ClientLogger getLogger() {
        // Created lazily and held in a static field, so every instance shares one logger.
        if (mLogger != null) {
            return mLogger;
        }

        mLogger = new ClientLogger() {
            public void logMessage(Level l, Throwable t) {
                // Both overloads log at warn level whatever the level passed in. Only levels at or
                // above WARNING get through: WARNING (900) and SEVERE (1000) pass, INFO (800) is
                // dropped.
                if (l.intValue() >= mDefaultLogLevel.intValue()) {
                    LOGGER.warn("Exception occurred.", t);
                }
            }

            public void logMessage(Level l, String message) {
                if (l.intValue() >= mDefaultLogLevel.intValue()) {
                    LOGGER.warn(message);
                }
            }
        };
        return mLogger;
    }

    public boolean killFlowInstance (FlowHistory flowInstance) throws SchedulerException {

         // The instance's ID is passed as the kill ID. An empty ID returns false without contacting
         // the scheduler.
         String instanceID = flowInstance.getInstanceName();
         if (instanceID.length() > 0) {
             // killFlowInstances returns the IDs it failed to kill, so an empty array means
             // success.
             String[] failedKillIDs = mSession.killFlowInstances(new String[] { instanceID }, true );
             return failedKillIDs.length == 0;
         }
         return false;
       
    }

    public String getCurrentUserID() {
        if (mSession != null) {
            return mSession.getUserID();
        } else {
            // With no session the user ID is empty, and generated names then start with ":".
            return "";
        }

    }

    public String makeValidFlowname(String nameStr) {
        return nameStr;
    }

    public String makeValidJobName(String nameStr) {
        return nameStr;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.scheduler.api.servers.Scheduler#checkVersion(com.ralnoro.scheduler.api.servers.SchedulerIMPL)
     */
    public boolean checkVersion(SchedulerIMPL scheduler) throws SchedulerException {
        // Always reports false, whatever scheduler is passed.
        return false;
    }

    /**
     * Returns the CalendarManager.
     */
	public Object getCalendarManager() {
		return null;
	}

}
