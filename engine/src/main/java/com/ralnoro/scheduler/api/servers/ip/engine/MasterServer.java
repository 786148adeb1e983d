package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * This <code>interface</code> lists all of the object methods that are
 * exported from the master server object. In general, objects that wish
 * to interact with the Master server will bind themselves to various
 * master server objects.
 *
 * 
 */
public interface MasterServer
{

    /**
     * Terminates a JobScheduler session that was created from a previous
     * call to createSession().
     *
     * @param sessionID This is the ID of the session to terminate.
     * @return true if the session was correctly terminated.
     */
    boolean terminateSession(String sessionID);

    /**
     * Creates a JobScheduler session for a scheduler user.  The JobScheduler
     * session that is created allows users to modify and submit Flows and 
     * PredefinedCalendars to the system.
     *
     * @param username This is the username to administer the session under.
     * @param password This is the password of this session.
     * @return the session for this request, if the create JobServer
     *          session is granted.
     */
    AbstractUserSession createSession(String username, String password);

    /**
     * Stores a collection of flow definitions into the list of jobs 
     * maintained by the Job Scheduling engine.  A flow definition that
     * already exists in the system is replaced by the new definition.
     * Methods that fail do so in a way that leaves all existing
     * flows in their proper state.
     *
     * @param sessionID This is a valid session ID (generated from a previous
     *        call tocreateSession()).
     * @param flows This is a list of TopLevelFlow objects that the 
     *                message represents.
     * @return an array of flow IDs, in the same order as the input array that
     *  should be used for identifying the given flows.
     *  May be null if the message was rejected.
     */
    String[] addFlows(String sessionID, TopLevelFlow[] flows);

    /**
     * Stores the given update in the list of jobs maintained by the
     * Job Scheduling engine.
     *
     * @param sessionID This is a valid session ID (generated from a previous
     *      call tocreateSession()).
     * @param flow The flow object to replace.
     * @return a boolean that indicates whether the flow was updated.
     */
    boolean updateFlow(String sessionID, TopLevelFlow flow);

    /**
     * Retrieves the CURRENT flow definitions from the various top level
     * flows.
     *
     * @param sessionID This is a valid session ID
     * @param flowIDs The list of top level flow IDs to retrieve data about
     * @return an array of TopLevelFlow definitions (at the current moment on
     * this machine). These flow definitions can be modified and then
     * resubmitted as part of a normal method call sequence.  The array
     * that is returned matches the input array element by element.
     * A null return indicates a bad session ID.  The flows in this list
     * are broken up into the objects that they contain for more efficient
     * transfer and processing at the client.
     */
    TopLevelFlow[] getFlowDefinitions(String sessionID, String[] flowIDs);

    /**
     * Retrieves the topLevelFlowIDs for the session identified by the given
     * sessionID.
     *
     * @param sessionID This is a valid session ID
     * @return an array of TopLevelFlowIDInfo objects that represent information
     * about the TopLevelFlows for this system.  This method returns null if
     * the current sessionID was invalid.
     */
    TopLevelFlowIDInfo[] getAllFlowIDs(String sessionID);

    /**
     * Retrieves the ID of a flow.
     *
     * @param sessionID This is a valid session ID
     * @param flowName The flow to retrieve the ID for
     * @return the ID of the flow
     */
    String getFlowID(String sessionID, String flowName);

    /**
     * Retrieves historical information about a series of flows in the JobServerEngine.
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param flowIDs This is a list of flowID information to search for and retrieve.
     * It is possible for one of these to be flow instances while the rest are flow
     * IDs.  History objects for all of the traces that were found are returned.
     * 
     * @param maxLimit
     * 		This is the maximum time history that we will search for a flow
     * 		instance.  If 0 is passed, then an unlimited time frame is searched.
     * @return a list of zero or more FlowHistory objects generated from the history
     * file that represent the given flow name.
     */
    FlowHistory[] getFlowHistories (String sessionID, String flowIDs[], int maxLimit);

    /**
     * Retrieves information about a generated instance of a flow from the internal
     * list of maintained flow instances.  The list of flow instances are removed
     * as they finish execution.
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param flowInstances The list of instances to return definitions for
     * @return an array of FlowInstance definitions for the runningflow ID that was
     * specified by the given generatedFlowID. Return null if the given
     * flow/tree ID couldn't be found.  The value returned
     * by this method is a snapshot at the current moment -- if additional
     * steps are added after this method returns then they will not be
     * reflected in the returned FlowInstance.<br>
     * The flows in this list
     * are broken up into the objects that they contain for more efficient
     * transfer and processing at the client.
     */
    FlowInstance[] getInstanceDefinitions(String sessionID, String[] flowInstances);

    /**
     * Puts the given top level flowIDs on hold so that they cannot be executed
     * by the job scheduler.
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param flowIDs This is an array of flow IDs to place on hold.  The flow
     * IDs should be stored in this array *exactly* as the string that they
     * were generated as.
     *
     * @return a non-null peer array that may be used with this given call. For
     * type of action call, this array will contain either the string "OK"
     * for elements that the action was applied to the given action has been placed on it.
     * or, an error message indicating why the action was not performed for
     * that given flowID.  Null may be returned if the current flowIDs were
     * not valid.
     */
    String [] holdFlows(String sessionID, String [] flowIDs);

    /**
     * Takes the given flows off of hold. This method removes any
     * previous call to holdFlows().
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param flowIDs This is the array of flowIDs to take off of the hold
     *            status.
     * @return a non-null peer array that may be used with this given call. For
     * type of action call, this array will contain either the string "OK"
     * for elements that the action was applied to the given action has been placed on it.
     * or, an error message indicating why the action was not performed
     */
    String [] releaseFlows(String sessionID, String [] flowIDs);

    /**
     * Forces execution of the given flows -- this forces a FlowInstance
     * to be created and, if it satisfies its run-conditions, will be scheduled
     * and run.  This method simply hands off the request to schedule the flow
     * to the JobServer -- there is no guarantee that the flow will be scheduled
     * by the time this method returns.
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param flowIDs This is an array flowIDs of flow IDs that will be explicitly run
     * by the job scheduler.
     * 
     * @return a non-null peer array that may be used with this given call. For
     * type of action call, this array will contain either the string "OK"
     * for elements that the action was applied to the given action has been placed on it.
     * or, an error message indicating why the action was not performed
     */
    String [] runFlows(String sessionID, String [] flowIDs);
    
    /**
     * When a flow is being run / has been queued then this function will attempt
     * to kill the flow being run.  The result is that the flow should terminate
     * as soon as possible.  NOTE: the effects of this method are asynchronous
     * in nature.  After calling this method then use the getInstanceDefinitions
     * method to poll this engine and see if the flow has failed/finished yet or
     * not.
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param flowIDs This is an array flowIDs of flow IDs that will be explicitly
     * killed by the job scheduler.
     * @param waitForStop indicates if the disconnect message should be sent to the 
     * clients or should this command block while the flows are stopped.
     * @return a non-null peer array that may be used with this given call. For
     * type of action call, this array will contain either the string "OK"
     * for elements that the action was applied to the given action has been placed on it.
     * or, an error message indicating why the action was not performed
     */
    String [] killFlowInstances(String sessionID, String flowIDs[], boolean waitForStop);

    
    /**
     * Deletes the given flows from the scheduling system.
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param flowIDs This is an array flowIDs of flow IDs that will be explicitly deleted
     * from the scheduling system.
     * @return a non-null peer array that may be used with this given call. For
     * type of action call, this array will contain either the string "OK"
     * for elements that the action was applied to the given action has been placed on it.
     * or, an error message indicating why the action was not performed
     */
    String [] deleteFlows(String sessionID, String [] flowIDs);

    /**
     * Adds a collection of predefined calendars to the system.  Predefined calendars
     * that already exist in the system are replaced.  This method returns after the
     * objects have been recorded.
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param calendars This is the array of predefined calendars to send over.
     * @return a non-null peer array that may be used with this given call. For
     * type of action call, this array will contain either the string "OK"
     * for elements that the action was applied to the given calendar is on it.
     * or, an error message indicating why the action was not performed
     */
    String [] addPredefinedCalendars(String sessionID, PredefinedCalendar[] calendars);

    /**
     * Updates an individual calendar.  An individual calendar that
     * already exists in the system is replaced by the new definition.
     * 
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param calendar A new calendar to be added to the system
     * @return a boolean indicating if the scheduler store recognized the run condition
     * correctly and stored it.  NOTE: this means that the run condition has
     * been successfully stored in the server.
     */
    boolean updatePredefinedCalendar(String sessionID, PredefinedCalendar calendar);
    
    /**
     * Retrieves a list of ScheduleIDInfo objects that represent the predefined
     * calendars configured into the system.
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @return a non-null array of PredefinedCalendarIDInfo objects that represent
     * the configured calendars in the system.  This method returns null if
     * the sessionID was invalid.
     */
    ScheduleIDInfo[] getPredefinedCalendarIDInfos(String sessionID);

    /**
     * Retrieves a list of PredefinedCalendar objects that represent the
     * predefined calendars configured into the system.  Use this instead of
     * PredefinedCalendarIDInfos whenever possible in order to reduce network traffic.
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param calendarIDs This represents the predefined calendar IDs we want to return calendars for.
     * @return a non-null array of PredefinedCalendar objects that represent
     * the configured calendars in the system.  This method returns null if
     * the sessionID was invalid.
     */
    PredefinedCalendar[] getPredefinedCalendars(String sessionID, String calendarIDs[]);

    /**
     * Retrieves a PredefinedCalendar object that was collected from the
     * server.  The given PredefinedCalendar may be NULL (do not assume it won't be null).
     * Use this whenever you need fast access to the current calendar information.<BR>
     * NOTE: you should only use this method if you are sure that there is only one 
     * JobServerEngine in the system that controls its properties -- otherwise you may
     * miss updates made the PredefinedCalendar via another JobServerEngine.  It is
     * generally safe to call this method if there is only one JobServerEngine running
     * in the system.
     *
     * @param calendarID This is the calendar ID to search for.
     * @return a calendar object that has the ID of the given calendarID, or null
     * if an object wasn't found.  The returned object is not generally safe to
     * update, so please use it as read-only.
     */
    PredefinedCalendar getCalendarForID(String calendarID);

    /**
     * Searches the history file for remote events or flow instances that match what
     * we are looking for.
     *
     * @param sessionID This is the session ID used for authenticating this request.
     * @param search This is the specification of the search that we are doing.
     * @return an array history objects from the serive, that were found.
     */
	FlowHistory[] getFlowHistory(String sessionID, HistorySearchOptions search);


    /**
     * Returns the top level flows stored in the system that use a given
     * predefined calendar.
     *
     * @param calendarID This is the predefined calendar ID that we are searching for.
     * @param sessionID This is the session ID used for authenticating this request.
     * @return a double dimension string used to show what top level flows use / have calendars
     * with the given ID.
     */
	String [][] isPredefinedCalendarInUse(String sessionID, String calendarID);

    /**
     * This method sends a request to the master server instance to kill a given
     * execution item.
     *
     * @param sessionID This is a valid session ID
     * @param instanceID The ID of the instance that we want to kill.
     * @param itemID The ID of the item within the instance that we want to kill.
     * @param force forces the kill operation and bypasses any "OnStop" 
     * functionality associated with this job.
     * @return a boolean value indicating if the job was granted an attempt for
     * being stopped.  This method also returns true if it has not been stopped,
     * but is about to be stopped.
     */
    boolean killExecutionItem(String sessionID, String instanceID, String itemID, boolean force);

    /**
     * This method sends a request to the master server instance to explicitly run
     * a running item.  The item that is started is started without a complete disregarding
     * any of its dependencies.
     *
     * @param sessionID This is a valid session ID
     * @param instanceID The ID of the instance that we want to trigger.
     * @param itemID The ID of the item with in the instance that we want to trigger.
     * @return a boolean value indicating whether or not the item was triggered.  This
     * method returns true if the trigger occured.  A trigger may not occur if the 
     * object was already waiting for excplicit triggers for the instance.
     */
    boolean triggerExecutionItem(String sessionID, String instanceID, String itemID);

    /**
     * This method is passed the detailed job information by the JobServerEngine
     * instances.  It queues it up for processing at the regular scheduling interval
     * that was configured.
     *
     * @param jobID This is the ID of the job that we want to update.
     * @param startTime This is the system time (using the timeInMillis method) that the job started at.
     * @param rendererID This is the ID of the rendering server that handled the job.  This ID
     * is checked for invalid conditions to ensure synchronization between the rendering servers
     * and the job servers.
     */
	void updateJobStartInfo(String jobID, long startTime, String rendererID);

    /**
     * This method is passed the detailed job information by the JobServerEngine
     * instances.  It queues it up for processing at the regular scheduling interval
     * that was configured.
     *
     * @param jobID This is the ID of the job that we want to update.
     * @param returnCode This is the return code that the job finished with.
     * @param completionCode This is the completion status that the job finished with.
     */
    void markJobFinished(String jobID, int returnCode, int completionCode);

    /**
     * Retrieves the data from the output stream for the given job.  This method does
     * some sort of retrieval to ensure that the caller is authorized to do so.
     *
     * @param sessionID this is the session ID of the caller (and if a null session ID is
     * this request is granted regardless of security conditions).
     * @param workFlowID this is the workflow ID of the job
     * @param instanceID this is the instance ID for job that was run
     * @param jobID this is the job ID that we want to retrieve data about
     * @param requestedOffset this is the offset that we want the data to start at
     * @param desiredSize this is the size of the requested output stream data
     * @param output this is the output stream data that was retrieved.  This
     * data is only set if the given method returns either 1 or 2
     * @return a value which represents the status of the request.  <BR>
     * <LI>0 - request was successful
     * <LI>-1 - request failed (invalid session ID)
     * <LI>-2 - request is valid, but this data is not available at this offset currently
     * <LI>-3 - request is valid, but this data is no longer available (definition or instance cannot be found)
     * <LI>-4 - request is valid, but this data is not available at this offset currently, and the
     * request is only guaranteed for a certain number of bytes after requestedOffset. An
     * example of this type of error occurs when the length is -1, but you specify an offset
     * that is not at the end of the file.
     */
    int getOutputStreamData(String sessionID, String workFlowID,
    	String instanceID, String jobID, long requestedOffset,
    	int desiredSize, StringBuffer output);

   /**
     * Retrieves the data from the error stream for the given job.  This method does
     * some sort of retrieval to ensure that the caller is authorized to do so.
     *
     * @param sessionID this is the session ID of the caller (and if a null session ID is
     * this request is granted regardless of security conditions).
     * @param workFlowID this is the workflow ID of the job
     * @param instanceID this is the instance ID for job that was run
     * @param jobID this is the job ID that we want to retrieve data about
     * @param requestedOffset this is the offset that we want the data to start at
     * @param desiredSize this is the size of the requested output stream data
     * @param output this is the output stream data that was retrieved.  This
     * data is only set if the given method returns either 1 or 2
     * @return a value which represents the status of the request.  <BR>
     * <LI>0 - request was successful
     * <LI>-1 - request failed (invalid session ID)
     * <LI>-2 - request is valid, but this data is not available at this offset currently
     * <LI>-3 - request is valid, but this data is no longer available (definition or instance cannot be found)
     * <LI>-4 - request is valid, but this data is not available at this offset currently, and the
     * request is only guaranteed for a certain number of bytes after requestedOffset. An
     * example of this type of error occurs when the length is -1, but you specify an offset
     * that is not at the end of the file.
     */
       int getErrorStreamData(String sessionID, String workFlowID,
    	String instanceID, String jobID, long requestedOffset,
    	int desiredSize, StringBuffer output);
   
       /**
     * This method is used by JobServerEngine instances to get renderer information
     * from the MasterServer instance.  This method does not use a SessionID because
     * it is a trusted "private" method invocation that only JobServerEngine peers
     * should call in the master server.
     *
     * @return a pointer to a snapshot of the information available to the JobServerEngine as 
     * it understands the state of the world.
     */
	Collection<JobRendererInfo> getJobRendererSnapshots();

	/**
	 * This method is used by other engine instances to retrieve the configuration
	 * information for the MasterServer The plugins will use this information
	 * to read their parameters.  When this information changes, the only 
	 * way they would be informed of this change is to query the 
	 * MasterServerImpl module again.
	 * <P>
     * NOTE: the configuration information is read only, so do not change the 
     * information contained within this object.  Modifying the information 
     * will not modify the properties stored by the engine.
	 * 
	 * @return a non-null Properties object from the MasterServer
	 */
	Properties getMasterServerConfig();

	/**
	 * Retrieves the next time that is going to trigger ALL of the specifed trigger IDs.
	 * This is not applicable for all platforms, but if possible - this information is 
	 * returned. The options are null, empty, and a list of zero or more longs that represent
	 * trigger times for the requested triggers.
	 * <P>
	 * This information is meant to act as a "guess" to way
	 * to see if it should consider using the given trigger time. Please note *NOT* to trust
	 * this value completely.
	 * 
	 * @param triggerIDs the trigger IDs that we want to retrieve the next fire time for.
	 * If a null trigger ID is sent, then a null list is returned.  Null entries signify
	 * external triggers and will have Long objects with a value of -1L inserted in their place.
	 * @return a list with zero or more entries that represent times when the trigger
	 * will fire.  Any null elements in the list mean that this value could not be determined.
	 */
	List<Long> getNextTriggerTimes(List<String> triggerIDs);

	/**
	 * This class returns true if the username is an administrator for the Scheduler.
	 * 
	 * @param username
	 * 		name of the user that we are checking
	 * @return true if the user is an administrator
	 */
	public boolean isAdministrator(String username);

}
