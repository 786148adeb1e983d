package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A user's session with the engine. Its calls are the flow manager's session calls for this
 * session's ID; on a cluster member that is not the master the flow manager passes them on to the
 * master.
 */
public class AbstractUserSession {

	private FlowManager mFlowManager;
	private String mSessionID;
	private String mUserID;
	private long mLastUsedTime = System.currentTimeMillis();

	public AbstractUserSession(FlowManager manager, String sessionID, String userID) {
		mFlowManager = manager;
		mSessionID = sessionID;
		mUserID = userID;
	}

	public FlowManager getFlowManager() {
		return mFlowManager;
	}

	public void setFlowManager(FlowManager manager) {
		mFlowManager = manager;
	}

	public String getID() {
		return mSessionID;
	}

	public String getSessionID() {
		return mSessionID;
	}

	public String getUserID() {
		return mUserID;
	}

	public void updateUsedTime() {
		mLastUsedTime = System.currentTimeMillis();
	}

	public String[] addFlows(TopLevelFlow[] flows) {
		return mFlowManager.addFlows(mSessionID, flows);
	}

	public boolean updateFlow(TopLevelFlow flow) {
		return mFlowManager.updateFlow(mSessionID, flow);
	}

	public TopLevelFlow[] getFlowDefinitions(String[] flowIDs) {
		return mFlowManager.getFlowDefinitions(mSessionID, flowIDs);
	}

	public TopLevelFlowIDInfo[] getAllFlowIDs() {
		return mFlowManager.getAllFlowIDs(mSessionID);
	}

	public String getFlowID(String flowName) {
		return mFlowManager.getFlowID(mSessionID, flowName);
	}

	/**
	 * @return the IDs that could not be deleted
	 */
	public String[] deleteFlows(String[] flowIDs) {
		return mFlowManager.deleteFlows(mSessionID, flowIDs);
	}

	/**
	 * @return the IDs of the new instances, null where a flow could not be started
	 */
	public String[] runFlows(String[] flowIDs) {
		return mFlowManager.runFlows(mSessionID, flowIDs);
	}

	public String[] holdFlows(String[] flowIDs) {
		return mFlowManager.holdFlows(mSessionID, flowIDs);
	}

	public String[] releaseFlows(String[] flowIDs) {
		return mFlowManager.releaseFlows(mSessionID, flowIDs);
	}

	/**
	 * @param ids instance IDs, or flow IDs to kill all running instances of a flow
	 * @return the IDs for which no running instance was found
	 */
	public String[] killFlowInstances(String[] ids, boolean waitForStop) {
		return mFlowManager.killFlowInstances(mSessionID, ids, waitForStop);
	}

	public FlowHistory[] getFlowHistory(HistorySearchOptions options) {
		return mFlowManager.getFlowHistory(mSessionID, options);
	}

	public FlowHistory[] getFlowHistory(String[] flowIDs, int count) {
		return mFlowManager.getFlowHistories(mSessionID, flowIDs, count);
	}

	public boolean terminateSession() {
		return mFlowManager.terminateSession(mSessionID);
	}
}
