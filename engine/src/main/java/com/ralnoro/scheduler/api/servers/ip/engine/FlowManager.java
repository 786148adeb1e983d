/*
 * Keeps the flow definitions, starts instances of them and runs their jobs on a single scheduler
 * thread that wakes every SchedulerPeriodMS, or sooner when another call does notifyAll. All flow,
 * instance, job and trigger-time maps are guarded by this object's monitor. The scheduler and the
 * session calls take that monitor, and so do the calls back from execution contexts. On each pass
 * processAll checks trigger conditions and file conditions, then drives each running instance
 * forward. startJob and markJobFinished tie the instance tree to the provider's processes through
 * each job's unique instance ID. Session calls are sent to the remote master whenever
 * getRemoteMaster finds one; otherwise they act on this manager's maps.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * The engine: it keeps the top-level flows, starts an instance of a flow when the flow's trigger
 * conditions hold (or when asked to run it), starts each item of a running instance when the
 * item's run conditions hold, and records each finished instance in the flow's history through the
 * execution provider, which also runs the jobs and persists flows, instances and used trigger
 * times. Sessions reach it through AbstractUserSession; on a cluster member that is not the master
 * the session calls go to the master.
 */
public class FlowManager {

	/**
	 * Shared by every manager that uses the default logger, and read on each message, so
	 * setDefaultLogLevel affects messages logged after the call.
	 */
	private static Level sDefaultLogLevel = Level.INFO;

	/**
	 * Prints to standard error only messages whose level is at or above sDefaultLogLevel. For
	 * example, with the level at INFO a FINE message is dropped and a WARNING is printed.
	 */
	private static final ClientLogger sDefaultLogger = new ClientLogger() {
		public void logMessage(Level level, String message) {
			if (level.intValue() >= sDefaultLogLevel.intValue()) {
				System.err.println(level + ": " + message);
			}
		}

		public void logMessage(Level level, Throwable t) {
			if (level.intValue() >= sDefaultLogLevel.intValue()) {
				System.err.println(level + ": " + t);
			}
		}
	};

	/**
	 * Longest wait between two scheduler passes; notifyAll from a session or job call ends the
	 * wait early.
	 */
	private static final long SchedulerPeriodMS = 250;
	/**
	 * One deadline shared by all instances killed in a single killFlowInstances call, not a wait
	 * per instance.
	 */
	private static final long KillWaitMS = 30000;
	/**
	 * One hour between calls to the provider's on-the-fly cleanup.
	 */
	private static final long MaintenancePeriodMS = 3600000;

	private ExecutionProvider mProvider;
	private ClientLogger mLogger;
	private Properties mServerConfig = new Properties();
	/**
	 * Keyed by flow ID; the insertion order sets the order in which processAll checks triggers and
	 * in which flows are listed.
	 */
	private Map<String, TopLevelFlow> mFlows = new LinkedHashMap<String, TopLevelFlow>();
	/**
	 * Keyed by instance ID; holds only instances of top-level flows.
	 */
	private Map<String, RunningFlow> mRunningFlows = new LinkedHashMap<String, RunningFlow>();
	/**
	 * Keyed by the job's unique instance ID, the same ID passed to the execution context and later
	 * given back to markJobFinished and updateJobStartInfo.
	 */
	private Map<String, RunningJob> mRunningJobs = new HashMap<String, RunningJob>();
	/**
	 * Flow ID to a map from condition ID to the time in milliseconds at which that condition was
	 * last used, so an occurrence is not fired twice.
	 */
	private Map<String, Map<String, Long>> mUsedTimes = new HashMap<String, Map<String, Long>>();
	/**
	 * Flow ID to the earliest time in milliseconds at which its trigger is evaluated again; a flow
	 * with no entry is checked on the next pass.
	 */
	private Map<String, Long> mNextTriggerChecks = new HashMap<String, Long>();
	/**
	 * Actions run by the queue thread, in the order they were added.
	 */
	private BlockingQueue<DeferredManagerAction> mNoPersistenceQueue = new LinkedBlockingQueue<DeferredManagerAction>();
	private Thread mSchedulerThread;
	private Thread mQueueThread;
	/**
	 * Volatile because shutdown sets it from another thread and both worker loops read it without
	 * holding the monitor.
	 */
	private volatile boolean mShutdown;
	/**
	 * False until loadPersistedState has run; a member that is not the master keeps it false until
	 * it becomes the master.
	 */
	private boolean mInitialized;
	private long mLastFileCheck;
	private long mLastTriggerFileCheck;
	/**
	 * Starts at construction, so the first cleanup comes an hour after the manager is created.
	 */
	private long mLastMaintenance = System.currentTimeMillis();

	protected FlowManager(ExecutionProvider provider, ClientLogger logger) {
		mProvider = provider;
		mLogger = logger;
	}

	public static FlowManager createFlowManager(ExecutionProvider provider, ClientLogger logger) {
		// A null logger falls back to the shared default logger.
		final FlowManager manager = new FlowManager(provider, logger == null ? sDefaultLogger : logger);
		// The provider gets the manager before any state is loaded, since loading calls back into
		// the provider.
		provider.setFlowManager(manager);
		synchronized (manager) {
			if (provider.isMaster()) {
				// Only the master loads state here; any other member loads it in schedule once
				// isMaster turns true.
				manager.loadPersistedState();
			}
		}
		manager.mSchedulerThread = new Thread(new Runnable() {
			public void run() {
				manager.schedule();
			}
		}, "IP - Flow manager");
		manager.mQueueThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Runs one action at a time. An interrupt from shutdown ends a blocked take
					// and the thread exits.
					while (!manager.mShutdown) {
						manager.mNoPersistenceQueue.take().execute();
					}
				} catch (InterruptedException e) {
					manager.mLogger.logMessage(Level.FINE, e);
				}
			}
		}, "IP - Flow manager async queue");
		// Daemon threads, so they do not keep the JVM running once the application's other threads
		// end.
		manager.mSchedulerThread.setDaemon(true);
		manager.mQueueThread.setDaemon(true);
		manager.mSchedulerThread.start();
		manager.mQueueThread.start();
		return manager;
	}

	public static void setDefaultLogLevel(Level level) {
		sDefaultLogLevel = level;
	}

	public static ClientLogger getDefaultLogger() {
		return sDefaultLogger;
	}

	public static String generateLogString(String operation, String message) {
		return operation + ": " + message;
	}

	public static String generateLogString(String operation, TopLevelFlow flow, String message) {
		return operation + " [" + flow.getID() + " " + flow.getName() + "]: " + message;
	}

	/**
	 * A user sees the histories of public flows, of own flows, and all if an administrator.
	 */
	public static boolean canSeeHistoryRecord(UserInfo user, FlowHistory history) {
		// A null user sees no history. Otherwise it is enough to be an administrator, or for the
		// history to be public, or for the user's ID to equal the history's user name.
		return user != null && (user.isAdministrator() || history.isPublicHistory() || user.getUserID().equals(history.getUserName()));
	}

	// ---- state kept by the provider ----

	private void loadPersistedState() {
		for (TopLevelFlow flow : mProvider.getPersistedFlows()) {
			mFlows.put(flow.getID(), flow);
		}
		// A copy of the outer map only; each inner per-flow map is still the one the provider
		// returned.
		mUsedTimes = new HashMap<String, Map<String, Long>>(mProvider.getUsedTimes());
		List<RunningFlow> restored = new ArrayList<RunningFlow>();
		Calendar now = Calendar.getInstance();
		for (FlowInstance instance : mProvider.getRunningFlowInstances()) {
			// Only instances of top-level flows are restored; any other instance is left out of
			// mRunningFlows.
			if (!(instance.getFlow() instanceof TopLevelFlow)) {
				continue;
			}
			// The instance keeps its history ID as its instance ID, so later saves and the final
			// history record use the same ID.
			RunningFlow flow = new RunningFlow(instance.getFlow(), null, instance.getFlowHistory().getID());
			flow.restore(instance.getFlowHistory());
			// A restored instance counts as running whatever state was saved, so the next pass
			// drives it on.
			flow.mCompletionCode = RunningItem.Code_Running;
			List<RunningJob> jobs = new ArrayList<RunningJob>();
			flow.findRunningJobs(jobs);
			for (RunningJob job : jobs) {
				// Jobs that run apart from the engine are registered again so that their finish
				// report is matched. Otherwise the job is closed with status 1 at the restore
				// time.
				if (mProvider.doJobsRunSeparately()) {
					mRunningJobs.put(job.getUniqueInstanceID(), job);
				} else {
					// the job's process ended with the engine that started it
					job.markFinished(1, now);
				}
			}
			mRunningFlows.put(flow.getID(), flow);
			restored.add(flow);
		}
		// Called after every job has been registered or closed, so the provider sees the final
		// state of each restored instance.
		mProvider.restoreRunningJobState(restored);
		mInitialized = true;
	}

	private void saveInstance(RunningFlow flow) {
		// Saves a snapshot taken now as a FlowHistory; the write itself is left to the provider's
		// asynchronous path.
		mProvider.saveRunningFlowInstanceAsync(new FlowInstance(flow.getFlow(), new FlowHistory(flow, mLogger)));
	}

	// ---- scheduling ----

	private void schedule() {
		while (!mShutdown) {
			synchronized (this) {
				try {
					// Only the master evaluates triggers and runs jobs; on any other member the
					// loop just waits out each period.
					if (mProvider.isMaster()) {
						if (!mInitialized) {
							loadPersistedState();
						}
						processAll();
					}
				} catch (RuntimeException e) {
					mLogger.logMessage(Level.WARNING, e);
				}
				try {
					// wait releases the monitor, so session calls and job reports can run in the
					// meantime. An interrupt ends the scheduler thread.
					wait(SchedulerPeriodMS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * A plain condition counts as a condition. A group counts only if some condition nested in it
	 * does. For example, a group holding only an empty group yields false, and such a flow is
	 * never triggered by the scheduler.
	 */
	private static boolean hasConditions(RunCondition condition) {
		if (!(condition instanceof RunConditions)) {
			return true;
		}
		for (RunCondition sub : ((RunConditions) condition).getSubConditions()) {
			if (hasConditions(sub)) {
				return true;
			}
		}
		return false;
	}

	private void processAll() {
		Calendar now = Calendar.getInstance();
		long time = now.getTimeInMillis();
		// File trigger conditions are polled no more often than the provider's file trigger
		// period, whatever the pass rate.
		boolean checkTriggerFiles = time - mLastTriggerFileCheck >= mProvider.getFileTriggerPeriod();
		if (checkTriggerFiles) {
			mLastTriggerFileCheck = time;
		}
		for (TopLevelFlow flow : new ArrayList<TopLevelFlow>(mFlows.values())) {
			// Held flows and flows whose trigger has no real condition are skipped; runFlows can
			// still start them.
			if (flow.isHeld() || !hasConditions(flow.getTriggerConditions())) {
				continue;
			}
			boolean fileHolds = false;
			if (checkTriggerFiles) {
				List<FileStatusListener> listeners = new ArrayList<FileStatusListener>();
				flow.getTriggerConditions().findRequiredFileTimers(false, listeners);
				for (FileStatusListener listener : listeners) {
					// True if any of the flow's file listeners reports a change.
					fileHolds |= listener.updateStatus();
				}
			}
			Long nextCheck = mNextTriggerChecks.get(flow.getID());
			// A file change forces an evaluation even if the flow's next check time has not come.
			if (fileHolds || nextCheck == null || nextCheck <= time) {
				checkTrigger(flow, now);
			}
		}
		// Waiting file conditions of running instances are refreshed at most once per file
		// condition period.
		if (time - mLastFileCheck >= mProvider.getFileConditionPeriod()) {
			mLastFileCheck = time;
			for (RunningFlow flow : mRunningFlows.values()) {
				updateFileStatus(flow);
			}
		}
		// Iterates over a copy so the map can gain or lose instances while each one is processed.
		for (RunningFlow flow : new ArrayList<RunningFlow>(mRunningFlows.values())) {
			flow.process(this, now);
		}
		if (time - mLastMaintenance >= MaintenancePeriodMS) {
			mLastMaintenance = time;
			mProvider.performOnTheFlyPersistedDataCleanup();
		}
	}

	private void checkTrigger(TopLevelFlow flow, Calendar now) {
		Map<String, Long> used = mUsedTimes.get(flow.getID());
		// A flow with no used times yet starts from an empty map; it is stored only if the trigger
		// fires.
		if (used == null) {
			used = new HashMap<String, Long>();
		}
		Map<String, Long> newlyUsed = new HashMap<String, Long>();
		// Starts at now; canExecute may move it to the next time the conditions could hold.
		Calendar next = (Calendar) now.clone();
		int result = flow.getTriggerConditions().canExecute(this, now, used, newlyUsed, next, false);
		// If the conditions left next at or before now, the flow is checked again one minute
		// later. For example, with now at 10:00:00 and next unchanged, the next check is at
		// 10:01:00.
		mNextTriggerChecks.put(flow.getID(), next.after(now) ? next.getTimeInMillis() : now.getTimeInMillis() + 60000);
		if (result == RunCondition.CanRunNow_YES) {
			// Times claimed during the evaluation are kept only when the trigger fires, so a check
			// that does not fire uses up no occurrence.
			used.putAll(newlyUsed);
			mUsedTimes.put(flow.getID(), used);
			// The provider gets its own copy of the map, so later changes here do not alter the
			// pending save.
			mProvider.saveUsedTimesAsync(flow.getID(), new HashMap<String, Long>(used));
			flow.getTriggerConditions().triggerHasBeenUsed();
			mLogger.logMessage(Level.INFO, generateLogString("Trigger", flow, "Triggered"));
			startInstance(flow, now);
		}
	}

	/**
	 * Keeps the time the flow's trigger is scheduled as the used time of each of its conditions,
	 * so that no occurrence from before then fires.
	 */
	private void markScheduled(TopLevelFlow flow) {
		long now = System.currentTimeMillis();
		Map<String, Long> used = new HashMap<String, Long>();
		List<RunCondition> conditions = new ArrayList<RunCondition>();
		conditions.add(flow.getTriggerConditions());
		// Breadth-first walk over the condition tree: the list grows as groups are found, and the
		// loop reads its size each time, so nested conditions are reached too.
		for (int i = 0; i < conditions.size(); i++) {
			used.put(conditions.get(i).getID(), now);
			if (conditions.get(i) instanceof RunConditions) {
				conditions.addAll(((RunConditions) conditions.get(i)).getSubConditions());
			}
		}
		// Replaces the flow's whole used-time map instead of merging with the old one.
		mUsedTimes.put(flow.getID(), used);
		mProvider.saveUsedTimesAsync(flow.getID(), new HashMap<String, Long>(used));
	}

	private void updateFileStatus(RunningFlow flow) {
		List<FileStatusListener> listeners = new ArrayList<FileStatusListener>();
		flow.findWaitingFileListeners(listeners);
		for (FileStatusListener listener : listeners) {
			listener.updateStatus();
		}
	}

	private String startInstance(TopLevelFlow flow, Calendar now) {
		// Counts the live instances of this flow only.
		int live = 0;
		for (RunningFlow running : mRunningFlows.values()) {
			if (running.getFlowID().equals(flow.getID())) {
				live++;
			}
		}
		// A limit of 0 or less means no limit. For example, with an instance limit of 2 and two
		// live instances of the flow, no third one starts and null is returned.
		if ((flow.getInstanceLimit() > 0 && live >= flow.getInstanceLimit())
				|| (mProvider.getMaxRunningFlowLimit() > 0 && mRunningFlows.size() >= mProvider.getMaxRunningFlowLimit())) {
			mLogger.logMessage(Level.INFO, generateLogString("Run Flow", flow, "Instance limit reached"));
			return null;
		}
		// The instance runs a copy of the definition under a new instance ID from the provider.
		RunningFlow instance = new RunningFlow(flow.copy(true), null, mProvider.getNewFlowInstanceID(flow));
		instance.mCompletionCode = RunningItem.Code_Running;
		instance.mStartTime = now;
		mRunningFlows.put(instance.getID(), instance);
		// File conditions are read before the first process call, so that call sees their current
		// state.
		updateFileStatus(instance);
		saveInstance(instance);
		instance.process(this, now);
		// Wakes any thread waiting on this manager, such as a scheduler wait or a
		// killFlowInstances wait.
		notifyAll();
		return instance.getID();
	}

	void startJob(RunningJob job, Calendar now) {
		ExecutionContext context = mProvider.assignExecutionContext(job);
		// The job stays in its current state and is tried again on a later pass.
		if (context == null) {
			return; // no room for the job now; tried again on the next pass
		}
		RunningFlow top = job.getParent();
		// Climbs to the top-level instance, whose flow ID and instance ID identify the run to the
		// execution context.
		while (top.getParent() != null) {
			top = top.getParent();
		}
		// A job with an empty user name runs as the owner of the top-level instance.
		String userID = job.getUserName().length() > 0 ? job.getUserName() : top.getUserName();
		UserInfo user = mProvider.getUserInfoForID(userID);
		job.setExecutionContext(context);
		job.mCompletionCode = RunningItem.Code_Running;
		job.mStartTime = now;
		// Registered before execute, so a finish report that comes back during execute finds the
		// job.
		mRunningJobs.put(job.getUniqueInstanceID(), job);
		if (!context.execute(job.getJob(), top.getFlowID(), top.getID(), job.getUniqueInstanceID(),
				user != null ? user : new UserInfo(userID, "", false))) {
			// A refused start is recorded at once as finished with status 128 and exit code 0.
			markJobFinished(job.getUniqueInstanceID(), 128, 0);
		}
		// Saved after any immediate finish, so the stored instance reflects the job's latest
		// state.
		saveInstance(top);
	}

	void killJob(RunningJob job) {
		mProvider.clusterKillJob(job, false);
	}

	void instanceFinished(RunningFlow instance) {
		// Removed first, so the instance no longer counts toward the instance limits and kill
		// waiters see it gone.
		mRunningFlows.remove(instance.getID());
		TopLevelFlow flow = (TopLevelFlow) instance.getFlow();
		mLogger.logMessage(Level.INFO, generateLogString("Flow Finished", flow, "Instance " + instance.getID() + " ended with " + instance.getCompletionCode()));
		mProvider.addFlowHistoryItemAsync(flow, new FlowHistory(instance, mLogger));
		mProvider.removeRunningFlowInstanceAsync(instance.getID());
		notifyAll();
	}

	// ---- calls from execution providers and clusters ----

	public synchronized void markJobFinished(String rendevousID, int statusCode, int exitCode) {
		// Removing the entry means a second report for the same ID is only logged at FINE and
		// ignored.
		RunningJob job = mRunningJobs.remove(rendevousID);
		if (job == null) {
			mLogger.logMessage(Level.FINE, generateLogString("Job Finished", "Unknown job " + rendevousID));
			return;
		}
		job.setReturnCode(exitCode);
		job.markFinished(statusCode, Calendar.getInstance());
		RunningFlow top = job.getParent();
		while (top.getParent() != null) {
			top = top.getParent();
		}
		// The top-level instance may already have finished and been removed; in that case it is
		// not saved again.
		if (mRunningFlows.containsKey(top.getID())) {
			saveInstance(top);
		}
		notifyAll();
	}

	public synchronized void updateJobStartInfo(String rendevousID, long startTime, String rendererID) {
		RunningJob job = mRunningJobs.get(rendevousID);
		if (job != null) {
			// Replaces the scheduler's start time with the time reported by the process side,
			// given in milliseconds.
			job.mStartTime = Calendar.getInstance();
			job.mStartTime.setTimeInMillis(startTime);
			job.setRendererID(rendererID);
		}
	}

	public synchronized boolean isJobLive(String rendevousID) {
		return mRunningJobs.containsKey(rendevousID);
	}

	public synchronized void restoreRunningJobToServer(RunningJob job) {
		mRunningJobs.put(job.getUniqueInstanceID(), job);
	}

	public synchronized boolean isServerInitialized() {
		return mInitialized;
	}

	/**
	 * Checks again the file conditions on path (of flow triggers and of waiting items).
	 */
	public synchronized void triggerFileEvents(String path) {
		List<FileStatusListener> listeners = new ArrayList<FileStatusListener>();
		for (TopLevelFlow flow : mFlows.values()) {
			flow.getTriggerConditions().findRequiredFileTimers(false, listeners);
		}
		for (RunningFlow flow : mRunningFlows.values()) {
			flow.findWaitingFileListeners(listeners);
		}
		// Only listeners on exactly this path are refreshed.
		for (FileStatusListener listener : listeners) {
			if (listener.getFilePath().equals(path)) {
				listener.updateStatus();
			}
		}
		// Clearing every next-check time makes the next pass evaluate each flow's trigger.
		mNextTriggerChecks.clear();
		notifyAll();
	}

	public void addActionToNoPersistenceAsyncQueue(DeferredManagerAction action) {
		mNoPersistenceQueue.add(action);
	}

	public ExecutionProvider getExecutionProvider() {
		return mProvider;
	}

	public ClientLogger getLogger() {
		return mLogger;
	}

	public Properties getServerConfig() {
		return mServerConfig;
	}

	public void setServerConfig(Properties config) {
		mServerConfig = config;
	}

	public int getMaxHistoryRecordsPerFlow() {
		return mProvider.getMaxHistoryRecordsPerFlow();
	}

	public synchronized Map<String, Map<String, Long>> getUseTimeTriggermap() {
		// A new outer map, but the per-flow maps inside are the ones this manager keeps.
		return new HashMap<String, Map<String, Long>>(mUsedTimes);
	}

	public synchronized Collection<RunningFlow> getLiveRunningFlows() {
		return new ArrayList<RunningFlow>(mRunningFlows.values());
	}

	public synchronized Iterable<TopLevelFlow> getAllFlows() {
		return new ArrayList<TopLevelFlow>(mFlows.values());
	}

	public Collection<JobRendererInfo> getJobRendererSnapshots() {
		MasterServer master = getRemoteMaster();
		return master != null ? master.getJobRendererSnapshots() : mProvider.getJobRendererSnapshots();
	}

	public Properties getMasterServerConfig() {
		MasterServer master = getRemoteMaster();
		return master != null ? master.getMasterServerConfig() : mServerConfig;
	}

	public synchronized List<Long> getNextTriggerTimes(List<String> flowIDs) {
		List<Long> times = new ArrayList<Long>();
		for (String id : flowIDs) {
			Long time = mNextTriggerChecks.get(id);
			// 0 means the flow has no next-check time recorded.
			times.add(time == null ? 0L : time);
		}
		return times;
	}

	/**
	 * Stops scheduling and the provider, waiting up to timeoutMS for its pending writes.
	 */
	public void shutdown(long timeoutMS) {
		// Set before the interrupts, so each loop sees it and exits instead of waiting again.
		mShutdown = true;
		mSchedulerThread.interrupt();
		mQueueThread.interrupt();
		mProvider.shutdown(timeoutMS);
		// Waits up to timeoutMS more for the provider's asynchronous thread to end.
		if (mProvider instanceof ExecutionProviderBase) {
			try {
				((ExecutionProviderBase) mProvider).mAsyncThread.join(timeoutMS);
			} catch (InterruptedException e) {
				mLogger.logMessage(Level.FINE, e);
			}
		}
	}

	// ---- session calls ----

	private MasterServer getRemoteMaster() {
		ClusterSupport cluster = mProvider.getClusteringServer();
		// Null when there is no cluster or this member is the master; in both cases the call is
		// handled here.
		return cluster == null || mProvider.isMaster() ? null : cluster.getMasterServer();
	}

	private UserInfo getUser(String sessionID) {
		return mProvider.getUserForSession(this, sessionID);
	}

	public AbstractUserSession createSession(String userID, String password) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.createSession(userID, password);
		}
		UserInfo user = mProvider.getUser(userID, password);
		// Null when the user ID and password do not match a user.
		return user == null ? null : mProvider.createSession(this, user);
	}

	public boolean terminateSession(String sessionID) {
		MasterServer master = getRemoteMaster();
		return master != null ? master.terminateSession(sessionID) : mProvider.terminateSession(this, sessionID);
	}

	public boolean isAdministrator(String sessionID) {
		MasterServer master = getRemoteMaster();
		return master != null ? master.isAdministrator(sessionID) : getUser(sessionID).isAdministrator();
	}

	public String[] addFlows(String sessionID, TopLevelFlow[] flows) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.addFlows(sessionID, flows);
		}
		UserInfo user = getUser(sessionID);
		// An entry stays null when the provider gives no ID for that flow; such a flow is not
		// added.
		String[] ids = new String[flows.length];
		synchronized (this) {
			for (int i = 0; i < flows.length; i++) {
				ids[i] = mProvider.getNewFlowID(flows[i]);
				if (ids[i] != null) {
					flows[i].setID(ids[i]);
					// A flow with no owner belongs to the user who added it.
					if (flows[i].getUserName().length() == 0) {
						flows[i].setUserName(user.getUserID());
					}
					// The map keeps the result of copy(true), not the caller's object.
					TopLevelFlow flow = flows[i].copy(true);
					mFlows.put(ids[i], flow);
					mProvider.saveFlowDefinitionAsync(flow);
					// Marks all its trigger conditions as used now, so no occurrence from before
					// the add fires.
					markScheduled(flow);
					mLogger.logMessage(Level.INFO, generateLogString("Add Flow", flow, "Added by " + user.getUserID()));
				}
			}
			notifyAll();
		}
		return ids;
	}

	public boolean updateFlow(String sessionID, TopLevelFlow flow) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.updateFlow(sessionID, flow);
		}
		UserInfo user = getUser(sessionID);
		synchronized (this) {
			TopLevelFlow old = mFlows.get(flow.getID());
			if (old == null) {
				return false;
			}
			// The definition handed back unchanged is the console's trigger: the flow runs now.
			boolean trigger = old.toSerializedForm().equals(flow.toSerializedForm());
			if (flow.getUserName().length() == 0) {
				// Keeps the previous owner if there was one; otherwise the updating user becomes
				// the owner.
				flow.setUserName(old.getUserName().length() > 0 ? old.getUserName() : user.getUserID());
			}
			TopLevelFlow copy = flow.copy(true);
			mFlows.put(copy.getID(), copy);
			// Forces a fresh trigger evaluation on the next pass under the new definition.
			mNextTriggerChecks.remove(copy.getID());
			mProvider.saveFlowDefinitionAsync(copy);
			if (trigger) {
				startInstance(copy, Calendar.getInstance());
			} else {
				// A changed definition restarts its trigger from now, so earlier occurrences do
				// not fire.
				markScheduled(copy);
			}
			notifyAll();
			return true;
		}
	}

	public TopLevelFlow[] getFlowDefinitions(String sessionID, String[] flowIDs) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.getFlowDefinitions(sessionID, flowIDs);
		}
		getUser(sessionID);
		List<TopLevelFlow> flows = new ArrayList<TopLevelFlow>();
		synchronized (this) {
			for (String id : flowIDs) {
				TopLevelFlow flow = mFlows.get(id);
				if (flow != null) {
					flows.add(flow.copy(true));
				}
			}
		}
		return flows.toArray(new TopLevelFlow[0]);
	}

	public TopLevelFlowIDInfo[] getAllFlowIDs(String sessionID) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.getAllFlowIDs(sessionID);
		}
		getUser(sessionID);
		List<TopLevelFlowIDInfo> ids = new ArrayList<TopLevelFlowIDInfo>();
		synchronized (this) {
			for (TopLevelFlow flow : mFlows.values()) {
				ids.add(new TopLevelFlowIDInfo(flow.getID(), flow.getName()));
			}
		}
		return ids.toArray(new TopLevelFlowIDInfo[0]);
	}

	/**
	 * @param flowName the flow's name, or the ID of one of its instances (the console asks for a
	 *            run's output by instance ID)
	 * @return the ID of that flow, or null if there is none
	 */
	public String getFlowID(String sessionID, String flowName) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.getFlowID(sessionID, flowName);
		}
		getUser(sessionID);
		synchronized (this) {
			// Lookup order is flow name first, then the ID of a running instance, then a history
			// record ID.
			for (TopLevelFlow flow : mFlows.values()) {
				if (flow.getName().equals(flowName)) {
					return flow.getID();
				}
			}
			RunningFlow running = mRunningFlows.get(flowName);
			if (running != null) {
				return running.getFlowID();
			}
		}
		// The history search runs outside the lock, with default options, which ask for all
		// records of every flow.
		for (FlowHistory history : getFlowHistory(sessionID, new HistorySearchOptions())) {
			if (history.getID().equals(flowName)) {
				return history.getFlowID();
			}
		}
		return null;
	}

	public String[] deleteFlows(String sessionID, String[] flowIDs) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.deleteFlows(sessionID, flowIDs);
		}
		getUser(sessionID);
		List<String> failed = new ArrayList<String>();
		synchronized (this) {
			for (String id : flowIDs) {
				TopLevelFlow flow = mFlows.remove(id);
				if (flow == null) {
					failed.add(id);
				} else {
					// Running instances of a deleted flow are not touched here; only its
					// definition, used times and next check go.
					mUsedTimes.remove(id);
					mNextTriggerChecks.remove(id);
					mProvider.deleteFlowAsync(flow);
				}
			}
		}
		return failed.toArray(new String[0]);
	}

	public String[] runFlows(String sessionID, String[] flowIDs) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.runFlows(sessionID, flowIDs);
		}
		getUser(sessionID);
		String[] instanceIDs = new String[flowIDs.length];
		synchronized (this) {
			for (int i = 0; i < flowIDs.length; i++) {
				TopLevelFlow flow = mFlows.get(flowIDs[i]);
				if (flow != null) {
					// An entry stays null for an unknown flow ID, or when a limit stops the
					// instance from starting.
					instanceIDs[i] = startInstance(flow, Calendar.getInstance());
				}
			}
		}
		return instanceIDs;
	}

	private String[] setHeld(String sessionID, String[] flowIDs, boolean held) {
		getUser(sessionID);
		List<String> failed = new ArrayList<String>();
		synchronized (this) {
			for (String id : flowIDs) {
				TopLevelFlow flow = mFlows.get(id);
				if (flow == null) {
					failed.add(id);
				} else {
					// Changes the stored definition in place and saves a copy of it.
					flow.setHeld(held);
					mProvider.saveFlowDefinitionAsync(flow.copy(true));
				}
			}
			notifyAll();
		}
		return failed.toArray(new String[0]);
	}

	public String[] holdFlows(String sessionID, String[] flowIDs) {
		MasterServer master = getRemoteMaster();
		return master != null ? master.holdFlows(sessionID, flowIDs) : setHeld(sessionID, flowIDs, true);
	}

	public String[] releaseFlows(String sessionID, String[] flowIDs) {
		MasterServer master = getRemoteMaster();
		return master != null ? master.releaseFlows(sessionID, flowIDs) : setHeld(sessionID, flowIDs, false);
	}

	/**
	 * @param ids instance IDs, or flow IDs to kill every running instance of those flows
	 * @return the IDs for which no running instance was found
	 */
	public String[] killFlowInstances(String sessionID, String[] ids, boolean waitForStop) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.killFlowInstances(sessionID, ids, waitForStop);
		}
		getUser(sessionID);
		List<String> failed = new ArrayList<String>();
		List<RunningFlow> killed = new ArrayList<RunningFlow>();
		synchronized (this) {
			for (String id : ids) {
				boolean found = false;
				for (RunningFlow flow : new ArrayList<RunningFlow>(mRunningFlows.values())) {
					// An ID matches either the instance itself or every running instance of a flow
					// with that ID.
					if (flow.getID().equals(id) || flow.getFlowID().equals(id)) {
						found = true;
						killed.add(flow);
						flow.kill(this, true);
						// Processing straight after the kill lets the instance move on without
						// waiting for the next scheduler pass.
						flow.process(this, Calendar.getInstance());
					}
				}
				if (!found) {
					failed.add(id);
				}
			}
			long end = System.currentTimeMillis() + KillWaitMS;
			for (RunningFlow flow : killed) {
				// Each wait releases the monitor, so job reports and finishing instances can
				// proceed. With waitForStop false the loop body never runs.
				while (waitForStop && mRunningFlows.containsKey(flow.getID()) && System.currentTimeMillis() < end) {
					try {
						wait(end - System.currentTimeMillis());
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}
		return failed.toArray(new String[0]);
	}

	public boolean killExecutionItem(String sessionID, String instanceID, String itemID, boolean force) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.killExecutionItem(sessionID, instanceID, itemID, force);
		}
		getUser(sessionID);
		synchronized (this) {
			for (RunningJob job : mRunningJobs.values()) {
				// Matches on the job's immediate parent, so instanceID must be the ID of the flow
				// that directly holds the job.
				if (job.getUniqueID().equals(itemID) && job.getParent().getID().equals(instanceID)) {
					mProvider.clusterKillJob(job, force);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Starts a waiting item of a running instance now, whatever its run conditions.
	 */
	public boolean triggerExecutionItem(String sessionID, String instanceID, String itemID) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.triggerExecutionItem(sessionID, instanceID, itemID);
		}
		getUser(sessionID);
		synchronized (this) {
			RunningFlow flow = mRunningFlows.get(instanceID);
			List<RunningFlow> flows = new ArrayList<RunningFlow>();
			if (flow != null) {
				flows.add(flow);
			}
			// Breadth-first search through the instance and its nested flows.
			while (!flows.isEmpty()) {
				for (RunningItem item : flows.remove(0).getSubItems()) {
					if (item.getUniqueID().equals(itemID) && item instanceof RunningJob && item.mCompletionCode == RunningItem.Code_Waiting) {
						startJob((RunningJob) item, Calendar.getInstance());
						notifyAll();
						// startJob leaves the job waiting when no execution context is free; false
						// is returned in that case.
						return item.mCompletionCode != RunningItem.Code_Waiting;
					} else if (item instanceof RunningFlow) {
						flows.add((RunningFlow) item);
					}
				}
			}
		}
		return false;
	}

	public FlowInstance[] getInstanceDefinitions(String sessionID, String[] instanceIDs) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.getInstanceDefinitions(sessionID, instanceIDs);
		}
		getUser(sessionID);
		List<FlowInstance> instances = new ArrayList<FlowInstance>();
		synchronized (this) {
			for (String id : instanceIDs) {
				RunningFlow flow = mRunningFlows.get(id);
				// A live instance is given as a snapshot taken now; any other ID is looked up in
				// the provider's stored instances.
				FlowInstance instance = flow != null ? new FlowInstance(flow.getFlow(), new FlowHistory(flow, mLogger))
						: mProvider.getFlowInstance(id);
				if (instance != null) {
					instances.add(instance);
				}
			}
		}
		return instances.toArray(new FlowInstance[0]);
	}

	public FlowHistory[] getFlowHistory(String sessionID, HistorySearchOptions options) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.getFlowHistory(sessionID, options);
		}
		UserInfo user = getUser(sessionID);
		Map<TopLevelFlow, Integer> request = new LinkedHashMap<TopLevelFlow, Integer>();
		synchronized (this) {
			for (TopLevelFlow flow : mFlows.values()) {
				// A null owner asks for every flow; otherwise only flows whose user name equals
				// the owner.
				if (options.getOwner() == null || options.getOwner().equals(flow.getUserName())) {
					request.put(flow, options.getCountPerFlow());
				}
			}
		}
		// The provider is queried outside the lock, with the flows gathered above and the
		// requesting user.
		return mProvider.getFlowHistory(request, user).toArray(new FlowHistory[0]);
	}

	public FlowHistory[] getFlowHistories(String sessionID, String[] flowIDs, int count) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.getFlowHistories(sessionID, flowIDs, count);
		}
		UserInfo user = getUser(sessionID);
		Map<TopLevelFlow, Integer> request = new LinkedHashMap<TopLevelFlow, Integer>();
		synchronized (this) {
			for (String id : flowIDs) {
				TopLevelFlow flow = mFlows.get(id);
				if (flow != null) {
					request.put(flow, count);
				}
			}
		}
		return mProvider.getFlowHistory(request, user).toArray(new FlowHistory[0]);
	}

	public int getOutputStreamData(String sessionID, String flowID, String instanceID, String jobID, long startPos,
			int maxCharacters, StringBuffer buffer) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.getOutputStreamData(sessionID, flowID, instanceID, jobID, startPos, maxCharacters, buffer);
		}
		getUser(sessionID);
		return mProvider.getOutputStreamData(flowID, instanceID, jobID, startPos, maxCharacters, buffer);
	}

	public int getErrorStreamData(String sessionID, String flowID, String instanceID, String jobID, long startPos,
			int maxCharacters, StringBuffer buffer) {
		MasterServer master = getRemoteMaster();
		if (master != null) {
			return master.getErrorStreamData(sessionID, flowID, instanceID, jobID, startPos, maxCharacters, buffer);
		}
		getUser(sessionID);
		return mProvider.getErrorStreamData(flowID, instanceID, jobID, startPos, maxCharacters, buffer);
	}
}
