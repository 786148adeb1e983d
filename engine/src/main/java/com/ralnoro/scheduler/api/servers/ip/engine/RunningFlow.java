package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The run state of a flow instance (or of a nested flow within one). It starts its items when
 * their run conditions hold and completes by the flow's completion rule.
 */
public class RunningFlow extends RunningItem {

	private String mID;
	private List<RunningItem> mSubItems = new ArrayList<RunningItem>();
	private boolean mKilled;
	private boolean mStopped;

	public RunningFlow(Flow flow, RunningFlow parent, String instanceID) {
		super(flow, parent);
		mID = instanceID;
		for (ExecutionItem sub : flow.getSubItems()) {
			if (sub instanceof Flow) {
				mSubItems.add(new RunningFlow((Flow) sub, this, instanceID));
			} else {
				mSubItems.add(new RunningJob((Job) sub, this));
			}
		}
		if (parent == null) {
			Map<String, RunningItem> items = new HashMap<String, RunningItem>();
			collectItems(items);
			for (RunningItem item : items.values()) {
				List<JobDependency> dependencies = new ArrayList<JobDependency>();
				JobDependency.findJobDependencies(item.getExecutionItem().getRunConditions(), dependencies);
				for (JobDependency dependency : dependencies) {
					dependency.setDependentItem(items.get(dependency.getJobID()));
				}
			}
		}
	}

	private void collectItems(Map<String, RunningItem> items) {
		for (RunningItem item : mSubItems) {
			items.put(item.getUniqueID(), item);
			if (item instanceof RunningFlow) {
				((RunningFlow) item).collectItems(items);
			}
		}
	}

	public Flow getFlow() {
		return (Flow) mItem;
	}

	/**
	 * @return the ID of the flow instance this item belongs to
	 */
	public String getID() {
		return mID;
	}

	public List<RunningItem> getSubItems() {
		return mSubItems;
	}

	private RunningFlow getTop() {
		return mParent == null ? this : mParent.getTop();
	}

	/**
	 * @return the ID of the top-level flow this instance runs
	 */
	public String getFlowID() {
		return ((TopLevelFlow) getTop().mItem).getID();
	}

	boolean isPublicHistory() {
		return ((TopLevelFlow) getTop().mItem).isPublicHistory();
	}

	/**
	 * @return the highest exit code of the finished sub-items
	 */
	public int getExitCode() {
		int exitCode = 0;
		for (RunningItem item : mSubItems) {
			if (item.isFinished()) {
				int code = item instanceof RunningJob ? ((RunningJob) item).getReturnCode() : ((RunningFlow) item).getExitCode();
				exitCode = Math.max(exitCode, code);
			}
		}
		return exitCode;
	}

	/**
	 * Starts the sub-items whose conditions hold, marks those that never can, then applies the
	 * completion rule.
	 */
	void process(FlowManager manager, Calendar now) {
		if (mCompletionCode != Code_Running) {
			return;
		}
		if (!mStopped && !isCompletionRuleMet()) {
			for (RunningItem item : mSubItems) {
				if (item.mCompletionCode == Code_Waiting && !item.mWillNotRun) {
					int result = item.getExecutionItem().getRunConditions().canExecute(manager, now, null, null, null, true);
					if (result == RunCondition.CanRunNow_YES) {
						if (item instanceof RunningJob) {
							manager.startJob((RunningJob) item, now);
						} else {
							item.mCompletionCode = Code_Running;
							item.mStartTime = now;
						}
					} else if (result == RunCondition.CanRunNow_NEVER) {
						item.mWillNotRun = true;
					}
				}
			}
		}
		for (RunningItem item : mSubItems) {
			if (item instanceof RunningFlow) {
				((RunningFlow) item).process(manager, now);
			}
		}
		checkCompletion(manager, now);
	}

	private boolean isCompletionRuleMet() {
		Flow flow = getFlow();
		List<String> ids = flow.getCompletionItems();
		int targets = 0;
		int finished = 0;
		for (RunningItem item : mSubItems) {
			if (ids == null || ids.isEmpty() || ids.contains(item.getUniqueID())) {
				targets++;
				if (item.isFinished()) {
					finished++;
				}
			}
		}
		return targets > 0 && (flow.isCompleteAll() ? finished == targets : finished > 0);
	}

	private void checkCompletion(FlowManager manager, Calendar now) {
		boolean running = false;
		boolean canStart = false;
		for (RunningItem item : mSubItems) {
			running |= item.mCompletionCode == Code_Running;
			canStart |= item.mCompletionCode == Code_Waiting && !item.mWillNotRun && !mStopped;
		}
		boolean ruleMet = isCompletionRuleMet();
		if (ruleMet && running && getFlow().isKillRunningItemsWhenComplete() && !mStopped) {
			kill(manager, false);
		}
		if (running || (!ruleMet && canStart)) {
			return;
		}
		int code = 4;
		for (RunningItem item : mSubItems) {
			if (item.mCompletionCode == 2 || item.mCompletionCode == 128) {
				code = 2;
			}
		}
		markFinished(mKilled ? 1 : code, now);
		if (mParent == null) {
			manager.instanceFinished(this);
		}
	}

	/**
	 * Stops the flow: running jobs are killed and nothing else starts. The flow ends once its
	 * running jobs have reported back, as killed if byUser.
	 */
	void kill(FlowManager manager, boolean byUser) {
		mKilled |= byUser;
		mStopped = true;
		for (RunningItem item : mSubItems) {
			if (item instanceof RunningFlow) {
				((RunningFlow) item).kill(manager, byUser);
			} else if (item.mCompletionCode == Code_Running) {
				manager.killJob((RunningJob) item);
			}
		}
	}

	/**
	 * Adds the file conditions of the items still waiting to start.
	 */
	void findWaitingFileListeners(List<FileStatusListener> listeners) {
		for (RunningItem item : mSubItems) {
			if (item.mCompletionCode == Code_Waiting && !item.mWillNotRun) {
				item.getExecutionItem().getRunConditions().findRequiredFileTimers(false, listeners);
			} else if (item instanceof RunningFlow) {
				((RunningFlow) item).findWaitingFileListeners(listeners);
			}
		}
	}

	/**
	 * Adds the running jobs of this instance.
	 */
	void findRunningJobs(List<RunningJob> jobs) {
		for (RunningItem item : mSubItems) {
			if (item instanceof RunningFlow) {
				((RunningFlow) item).findRunningJobs(jobs);
			} else if (item.mCompletionCode == Code_Running) {
				jobs.add((RunningJob) item);
			}
		}
	}

	void restore(RunHistory history) {
		super.restore(history);
		if (history instanceof FlowHistory && mParent == null) {
			mID = ((FlowHistory) history).getID();
			Map<String, RunningItem> items = new HashMap<String, RunningItem>();
			collectItems(items);
			for (RunHistory sub : ((FlowHistory) history).getSubHistories()) {
				RunningItem item = items.get(sub.getUniqueItemID());
				if (item != null && (item instanceof RunningJob) == (sub instanceof JobHistory)) {
					item.restore(sub);
				}
			}
		}
	}
}
