package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * ExecutionContext callbacks are used to identify the item for which callbacks are
 * being issued. Completion and start information is passed either to the clustering
 * server or to the FlowManager of the provider.
 */
public class ExecutionCallback {

	private ExecutionProviderBase mProviderBase;
	private String mRendevousID;
	private String mFlowInstanceID;
	private String mFlowID;
	
	/**
	 * Constructor. All values are set on construction since the ExecutionCallback is
	 * immutable.
	 * 
	 * @param providerBase Used to get stack information (e.g. the associated flow
	 * manager)
	 * @param rendevousID Used to locate the job that satisfies this callback
	 * @param flowID Used to locate the handler executing the job
	 * @param flowInstanceID Used to locate the top level flow containing the job
	 */
	public ExecutionCallback(ExecutionProviderBase providerBase, String flowID,
			String flowInstanceID, String rendevousID) {
		// The argument order is flowID, flowInstanceID, rendevousID. All three are Strings, so a
		// swapped call still compiles.
		super();
		mRendevousID = rendevousID;
		mProviderBase = providerBase;
		mFlowInstanceID = flowInstanceID;
		mFlowID = flowID;
	}

	/**
	 * Called by an execution context to indicate a job has been killed.
	 */
	public void markKilled() {
		markCompleted(1, 0);
	}

	/**
	 * Called by an execution context to indicate a job has successfully completed.
	 */
	public void markDone() {
		// Done always reports exit code 0, so an "= 0" exit code condition matches it.
		markCompleted(4, 0);
	}

	/**
	 * Called by an execution context to indicate a job has completed with a non-zero
	 * exit code.
	 */
	public void markExited(int exitCode) {
		markCompleted(2, exitCode);
	}

	/**
	 * Called by an execution context to indicate a job could not be run.
	 */
	public void markFailedToRun() {
		markCompleted(128, 0);
	}

	/**
	 * Status codes are 1 killed, 2 exited, 4 done and 128 failed to run. Only 2 carries a real
	 * exit code; the others pass 0. Only the rendezvous ID identifies the job to the receiver.
	 */
	private void markCompleted(int statusCode, int exitCode) {
		if (mProviderBase.isJobDirectClusteringServer()) {
			mProviderBase.getClusteringServer().markJobFinished(mRendevousID, statusCode, exitCode);
		} else {
			mProviderBase.getFlowManager().markJobFinished(mRendevousID, statusCode, exitCode);
		}
	}

	/**
	 * @return The rendezvous ID for the callback
	 */
	public String getRendevousID() {
		return mRendevousID;
	}
	
	/**
	 * Uses the same routing test as markCompleted, so start info and completion go to the same
	 * receiver.
	 */
	public void updateJobStartInfo(long jobStartTime, String rendererName) {
		if (mProviderBase.isJobDirectClusteringServer()) {
			mProviderBase.getClusteringServer().updateJobStartInfo(mRendevousID, jobStartTime, rendererName);
		} else {
			mProviderBase.getFlowManager().updateJobStartInfo(mRendevousID, jobStartTime, rendererName);
		}
	}

	/**
	 * @return The flow instance ID for the callback
	 */
	public String getFlowInstanceID() {
		return mFlowInstanceID;
	}


	/**
	 * @return The handler ID for the callback
	 */
	public String getFlowID() {
		return mFlowID;
	}

	
}
