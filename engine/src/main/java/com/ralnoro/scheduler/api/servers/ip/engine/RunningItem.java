package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;

/**
 * The run state of one item of a flow instance. Completion codes: 16 waiting (not started),
 * 8 running, then 1 killed, 2 exited non-zero, 4 done or 128 failed to run.
 */
public abstract class RunningItem {

	public static final int Code_Waiting = 16;
	public static final int Code_Running = 8;

	protected ExecutionItem mItem;
	protected RunningFlow mParent;
	protected int mCompletionCode = Code_Waiting;
	/** Set when the item's conditions can never hold, so it will not start in this instance */
	protected boolean mWillNotRun;
	protected Calendar mStartTime;
	protected Calendar mFinishTime;

	protected RunningItem(ExecutionItem item, RunningFlow parent) {
		mItem = item;
		mParent = parent;
	}

	/**
	 * Adds deltaPriority to priority. A raised priority stays below the high priority (at most
	 * Priority_MaxAdjusted unless it already was higher); the result stays within 0-100.
	 */
	public static int adjustPriority(int priority, int deltaPriority) {
		int result = priority + deltaPriority;
		if (deltaPriority > 0 && result > ExecutionItem.Priority_MaxAdjusted) {
			result = Math.max(priority, ExecutionItem.Priority_MaxAdjusted);
		}
		return Math.max(ExecutionItem.Priority_VeryLow, Math.min(ExecutionItem.Priority_VeryHigh, result));
	}

	public int getCompletionCode() {
		return mCompletionCode;
	}

	public boolean isFinished() {
		return mCompletionCode == 1 || mCompletionCode == 2 || mCompletionCode == 4 || mCompletionCode == 128;
	}

	/**
	 * @return true if the item has not started and never will in this instance
	 */
	public boolean willNotRun() {
		return mCompletionCode == Code_Waiting && mWillNotRun;
	}

	public String getUserName() {
		return mItem.getUserName();
	}

	public String getName() {
		return mItem.getName();
	}

	public String getUniqueID() {
		return mItem.getUniqueID();
	}

	public ExecutionItem getExecutionItem() {
		return mItem;
	}

	public RunningFlow getParent() {
		return mParent;
	}

	public Calendar getStartTime() {
		return mStartTime;
	}

	public Calendar getFinishTime() {
		return mFinishTime;
	}

	void markFinished(int completionCode, Calendar time) {
		mCompletionCode = completionCode;
		mFinishTime = time;
		if (mStartTime == null) {
			mStartTime = time;
		}
	}

	/**
	 * Restores the state kept in a history record (used when a flow instance is reloaded).
	 */
	void restore(RunHistory history) {
		mCompletionCode = history.getCompletionCode();
		mStartTime = history.getStartTime();
		mFinishTime = history.getFinishTime();
	}
}
