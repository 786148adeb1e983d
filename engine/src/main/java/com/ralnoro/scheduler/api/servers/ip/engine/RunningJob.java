package com.ralnoro.scheduler.api.servers.ip.engine;

import com.ralnoro.entities.GUID;

/**
 * The run state of a job in a flow instance. Its unique instance ID is the rendezvous ID the
 * execution provider reports the job's start and end under.
 */
public class RunningJob extends RunningItem {

	private int mReturnCode;
	private String mRendererID = "";
	private String mUniqueInstanceID = GUID.newGUID();
	private ExecutionContext mExecutionContext;

	public RunningJob(Job job, RunningFlow parent) {
		super(job, parent);
	}

	public Job getJob() {
		return (Job) mItem;
	}

	public int getReturnCode() {
		return mReturnCode;
	}

	void setReturnCode(int returnCode) {
		mReturnCode = returnCode;
	}

	public String getRendererID() {
		return mRendererID;
	}

	void setRendererID(String rendererID) {
		if (rendererID != null) {
			mRendererID = rendererID;
		}
	}

	public String getUniqueInstanceID() {
		return mUniqueInstanceID;
	}

	public ExecutionContext getExecutionContext() {
		return mExecutionContext;
	}

	void setExecutionContext(ExecutionContext context) {
		mExecutionContext = context;
	}

	void restore(RunHistory history) {
		super.restore(history);
		JobHistory jobHistory = (JobHistory) history;
		mReturnCode = jobHistory.getReturnCode();
		mRendererID = jobHistory.getJobServerID();
		if (jobHistory.getRendevousID().length() > 0) {
			mUniqueInstanceID = jobHistory.getRendevousID();
		}
	}
}
