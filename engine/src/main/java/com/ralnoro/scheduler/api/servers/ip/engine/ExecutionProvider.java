package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * ExecutionProvider provides a public interface for accessing <b>IP Platform specific</b>
 * execution and support services on application servers. The interface builds on the common
 * execution context interface and provides additional services for the flow manager.
 */
public interface ExecutionProvider extends ExecutionContext {

	/**
	 * @return True if jobs are run separately - meaning they are not grouped in the same process
	 */
	boolean doJobsRunSeparately();
	

	/**
	 * Gets the ExecutionContext that will be used to start the job
	 * 
	 * @param job The job to be executed (for which a context is sought)
	 * @return The execution context to use for the job
	 */
	public ExecutionContext assignExecutionContext(RunningJob job);

	
	/**
	 * Job execution providers should kill the job with the specified ID.
	 * 
	 * @param jobID The ID of the job to be killed
	 * @param cluster Whether the kill is to be handled through the cluster
	 */
	public void killJob(String jobID, boolean cluster);


	/**
	 * For clustered providers this is called on the appropriate node to have the processing take
	 * place there.
	 * 
	 * @param job The job to kill
	 * @param cluster Cluster flag for the kill
	 */
	public void clusterKillJob(RunningJob job, boolean cluster);
	

	/**
	 * Gets a new ID for a Flow.
	 * 
	 * @param flow The flow to get an ID for. It may or may not have a flow ID set.
	 * @return The new flow ID
	 */
	public String getNewFlowID(TopLevelFlow flow);

	/**
	 * Gets a new ID for a PredefinedCalendar.
	 * 
	 * @return The new calendar ID
	 */
	public String getNextCalendarID();	
	
	
	/**
	 * Gets a new ID for a FlowInstance.
	 * 
	 * @param flow The flow the instance is created for.
	 * @return The new flow instance ID
	 */
	public String getNewFlowInstanceID(Flow flow);

	/**
	 * Adds a completed history item for the specified flow (synchronous call).
	 * 
	 * @param flow The top level flow to persist
	 * @param history The history item being added
	 */
	public void addFlowHistoryItem(TopLevelFlow flow, FlowHistory history);

	/**
	 * Adds a completed history item for the specified flow (asynchronous call).
	 * 
	 * @param flow The flow to add history to
	 * @param history The history item being added
	 */
	public void addFlowHistoryItemAsync(TopLevelFlow flow, FlowHistory history);

	/**
	 * The provider should fill history records as required for the map data.
	 * 
	 * @param topLevelFlows Data found on the running map for top level flows
	 * @param user User value for the provider
	 * @return List of flow history data items
	 */
	public List<FlowHistory> getFlowHistory(Map<TopLevelFlow, Integer> topLevelFlows, UserInfo user);
	
	/**
	 * Persists the flow definition (synchronous call).
	 * 
	 * @param flow The flow to persist. It may or may not have a flow ID set.
	 * @return true if successful
	 */
	public boolean saveFlowDefinition(TopLevelFlow flow);

	/**
	 * Persists the flow definition (asynchronous call).
	 * 
	 * @param flow The flow to persist. It may or may not have a flow ID set.
	 * @return true if successful
	 */
	public boolean saveFlowDefinitionAsync(TopLevelFlow flow);
	
	
	/**
	 * Persists the calendar (synchronous call).
	 * 
	 * @param calendar The calendar to persist. It may or may not have a calendar ID set.
	 */
	public void saveCalendar(PredefinedCalendar calendar);

	/**
	 * Persists the calendar (asynchronous call).
	 * 
	 * @param calendar The calendar to persist. It may or may not have a calendar ID set.
	 */
	public void saveCalendarAsync(PredefinedCalendar calendar);
	
	
	
	/**
	 * Deletes a flow (synchronous call).
	 * 
	 * @param topLevelFlow The flow item to delete (or mark deleted)
	 * @return true if successful
	 */
	public boolean deleteFlow(TopLevelFlow topLevelFlow);
	
	/**
	 * Deletes a flow (asynchronous call).
	 * 
	 * @param topLevelFlow The flow item to delete (or mark deleted)
	 * @return true if successful
	 */
	public boolean deleteFlowAsync(TopLevelFlow topLevelFlow);
	
	
	/**
	 * Persists the flow instance data (synchronous call)
	 * 
	 * @param instance The instance to persist. It may or may not have a flow instance ID set.
	 */
	public void saveFlowInstance(FlowInstance instance);

	/**
	 * Persists the flow instance data (asynchronous call)
	 * 
	 * @param instance The instance to persist. It may or may not have a flow instance ID set.
	 */
	public void saveFlowInstanceAsync(FlowInstance instance);
	
	/**
	 * Attempts to load a flow instance with the specified ID from persisted storage.
	 * 
	 * @param instanceID The ID of the flow instance to retrieve
	 * @return Flow instance if found, or null
	 */
	public FlowInstance getFlowInstance(String instanceID);

	/**
	 * Persists the running flow instance data (synchronous call)
	 * 
	 * @param instance The instance to persist. It may or may not have a flow instance ID set.
	 */
	public void saveRunningFlowInstance(FlowInstance instance);

	/**
	 * Persists the running flow instance data (asynchronous call)
	 * 
	 * @param instance The instance to persist. It may or may not have a flow instance ID set.
	 */
	public void saveRunningFlowInstanceAsync(FlowInstance instance);
	

	/**
	 * Removes the running flow instance data (synchronous call)
	 * 
	 * @param instanceID The ID of the instance to remove
	 */
	public void removeRunningFlowInstance(String instanceID);

	/**
	 * Removes the running flow instance data (asynchronous call)
	 * 
	 * @param instanceID The ID of the instance to remove
	 */
	public void removeRunningFlowInstanceAsync(String instanceID);

	
	/**
	 * Gets the set of currently running flow instances.
	 * 
	 * @return Array of currently running flow instances
	 */
	public FlowInstance[] getRunningFlowInstances();

	/**
	 * Restores the provider's view of the jobs in the given running flows.
	 * 
	 * @param runningFlows Flows with jobs that need to be initialized
	 */
	public void restoreRunningJobState(List<RunningFlow> runningFlows);
	
	
	/**
	 * @return Global limit on the number of flows that can run
	 */
	public int getMaxRunningFlowLimit();


	/**
	 * Gets the top level flows that are persisted to flow storage.
	 * 
	 * @return List of top level flows
	 */
	public List<TopLevelFlow> getPersistedFlows();


	/**
	 * Gets the predefined calendars that are persisted to calendar storage.
	 * 
	 * @return List of calendar data
	 */
	public List<PredefinedCalendar> getPredefinedCalendars();
	
	/**
	 * Gets the out stream data for the processing arguments. An integer result is returned.
	 * 
	 * @param flowID ID of the flow executing the handler
	 * @param flowInstanceID ID of the flow instance executing the handler
	 * @param rendezvousID ID of the task/job
	 * @param streamOffset Offset at which to start getting data
	 * @param maxAmountToRead Upper bound on the amount of data to provide
	 * @param outData Data will be written to this buffer
	 */
	public int getOutputStreamData(String flowID, String flowInstanceID, String rendezvousID, long streamOffset, int maxAmountToRead, StringBuffer outData);

	/**
	 * Gets the error stream data for the processing arguments. An integer result is returned.
	 * 
	 * @param flowID ID of the flow executing the handler
	 * @param flowInstanceID ID of the flow instance executing the handler
	 * @param rendezvousID ID of the task/job
	 * @param streamOffset Offset at which to start getting data
	 * @param maxAmountToRead Upper bound on the amount of data to provide
	 * @param outData Data will be written to this buffer
	 */
	public int getErrorStreamData(String flowID, String flowInstanceID, String rendezvousID, long streamOffset, int maxAmountToRead, StringBuffer outData);

	/**
	 * Called by the flow manager to get a user session.
	 * 
	 * @param manager The calling flow manager
	 * @param userData User data to create session for
	 * @return Newly created AbstractUserSession or null if unsuccessful
	 */
	public AbstractUserSession createSession(FlowManager manager, UserInfo userData);

	
	/**
	 * Called by the flow manager to try getting user data for the provided session ID
	 * 
	 * @param manager The calling flow manager
	 * @param sessionID The session to find in user data
	 */
	public UserInfo getUserForSession(FlowManager manager, String sessionID);
	

	/**
	 * Called by the flow manager to terminate a session.
	 * 
	 * @param manager The calling flow manager
	 * @param sessionID The ID of the session to terminate
	 * @return true on success
	 */
	public boolean terminateSession(FlowManager manager, String sessionID);
	
	
	/**
	 * Called by the flow manager to retrieve a user for the specified user and domain name
	 * @param userName User to find
	 * @param domainName Domain of the user
	 * @return User info object, or null if not found
	 */
	public UserInfo getUser(String userName, String domainName);

	/**
	 * Called by the flow manager to retrieve a user for the specified identifier.
	 * 
	 * @param uniqueID Identifier of the user
	 * @return User info object, or null if not found
	 */
	public UserInfo getUserInfoForID(String uniqueID);
	
	
	/**
	 * Gets the canonical user id for the provided user ID.
	 * 
	 * @param userID User ID which may or may not be canonical
	 * @return Canonical user ID (if possible)
	 */
	public String getCanonicalUserID(String userID);
	
	
	/**
	 * Notifies the associated application that a user will no longer be used.
	 * 
	 * @param user User that is no longer used
	 */
	public void notifyUnusedUser(UserInfo user);

	
	/**
	 * True if the provider is configured in cluster mode.
	 */
	public boolean isClusteringServer();
	
	
	/**
	 * @return The local underlying clustering server
	 */
	public ClusterSupport getClusteringServer();
	
	
	/**
	 * @return True if the provider is assigned to be the master flow manager
	 */
	public boolean isMaster();
	
	
	/**
	 * @return The list of job renderer information elements.
	 */
	public Collection<JobRendererInfo> getJobRendererSnapshots();
	

	/**
	 * @return A session object for the given session ID. Some implementations may not use this.
	 */
	public AbstractUserSession constructSession(String sessionID);

	
	/**
	 * @param manager The flow manager that is enclosing the provider.
	 */
	public void setFlowManager(FlowManager manager);
	
	/**
	 * @return The flow manager that is enclosing the provider.
	 */
	public FlowManager getFlowManager();
	

	/**
	 * Saves used times for an object (synchronous call).
	 * 
	 * @param objectIdentifier Identifies the object containing used time data - typically a user ID
	 * @param usedTimes Map of the calendar identifiers to long objects containing the times
	 */
	public void saveUsedTimes(String objectIdentifier, Map<String, Long> usedTimes);
	

	/**
	 * Saves used times for an object (asynchronous call).
	 * 
	 * @param objectIdentifier Identifies the object containing used time data - typically a user ID
	 * @param usedTimes Map of the calendar identifiers to long objects containing the times
	 */
	public void saveUsedTimesAsync(String objectIdentifier, Map<String, Long> usedTimes);
	

	/**
	 * Gets the map of all currently available used times.
	 * 
	 * @return Map of <String, Map<String, Long>> of used times by object identifier
	 */
	public Map<String, Map<String, Long>> getUsedTimes();
	
	/**
	 * Removes persisted data that is no longer needed.
	 */
	public void performOnTheFlyPersistedDataCleanup();
	

	/**
	 * @return Period between checks on file triggers
	 */
	public long getFileTriggerPeriod();
	
	/**
	 * @return Period between checks on file conditions
	 */
	public long getFileConditionPeriod();
	

	/**
	 * @return The currently enforced maximum history records per flow - shared across all flows
	 */
	public int getMaxHistoryRecordsPerFlow();

	
	/**
	 * Shuts down the provider (and associated resources)
	 * 
	 * @param waitTimeMSecs Approximate time to wait
	 */
	public void shutdown(long waitTimeMSecs);
	
	
	/**
	 * Handler method called when assigned the role of master for flow management
	 */
	public void assumeMastership();
	
	
	/**
	 * Handler method called when the role of master for flow management is lost
	 */ 
	public void loseMastership();
}
