/*
 * Keeps cluster membership, the elected master and pending replies in one object, whose monitor
 * guards its maps. viewAccepted and incoming Eligible messages update the view and the eligibility
 * flags and then call electMaster, which wakes any threads waiting in getMasterServer. Every
 * incoming message goes through handle: bookkeeping ops are applied at once, while flow and
 * session requests run through answer on a pool thread and are answered with a Response message
 * keyed by the request's last element. A caller that waits for such a reply registers its GUID
 * with addResponder, polls hasResponse and collects the value with getResponse. setManager must be
 * called before requests arrive, because most branches of handle use the manager directly.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.jgroups;

import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionContext;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProviderBase;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowInstance;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.HistorySearchOptions;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.MasterServer;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningJob;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlowIDInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.UserInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.threadpool.ThreadPool;

import java.io.BufferedReader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import org.jgroups.Address;
import org.jgroups.Channel;
import org.jgroups.ChannelClosedException;
import org.jgroups.ChannelException;
import org.jgroups.JChannel;
import org.jgroups.MembershipListener;
import org.jgroups.Message;
import org.jgroups.View;
import org.jgroups.blocks.MessageDispatcher;
import org.jgroups.blocks.Request;
import org.jgroups.blocks.RequestHandler;

/**
 * Joins the engines of a cluster over JGroups. The master is the first member of the group view
 * that is eligible (members announce whether they are). Members that are not the master send their
 * session calls to it (JGroupsMasterServer); this class answers those calls on the master, runs the
 * jobs the master sends to this member, and relays job status to the master. Requests and replies
 * are Object arrays: the op code, the arguments and (for calls that wait for a reply) a GUID.
 */
public class JGroupsClusterSupport implements ClusterSupport, RequestHandler, MembershipListener {

	protected Channel mChannel;
	/**
	 * Carries job start and kill messages; it is the same object as mChannel unless a subclass's
	 * createHashChannel makes another, and the code compares the two by identity.
	 */
	protected JChannel mHashChannel;
	protected ClientLogger mLogger;
	protected Properties mServerProperties;

	private long mTimeout;
	private boolean mJobServersAreSeparate;
	private boolean mEligibleMaster;
	private MessageDispatcher mDispatcher;
	private MessageDispatcher mExecutionDispatcher;
	private FlowManager mManager;
	/**
	 * Kept in view order, which decides both the elected master and the worker that
	 * assignExecutionContext picks.
	 */
	private List<Address> mMembers = new ArrayList<Address>();
	/**
	 * The eligibility flag each member has announced, keyed by address; a member missing from this
	 * map holds up the election (see electMaster).
	 */
	private Map<Address, Boolean> mEligibility = new HashMap<Address, Boolean>();
	private Address mMaster;
	/**
	 * Proxy to the current master, cached together with the address it was built for in
	 * mMasterServerNode.
	 */
	private JGroupsMasterServer mMasterServer;
	private Address mMasterServerNode;
	/**
	 * Round-robin counter used to spread jobs over the members when job servers are not separate.
	 */
	private int mNextWorker;
	/**
	 * Pending replies: mResponders holds the GUIDs that callers wait on and mResponses the results
	 * that have arrived for them; getResponse removes both entries together.
	 */
	private Map<String, Thread> mResponders = new HashMap<String, Thread>();
	private Map<String, Object> mResponses = new HashMap<String, Object>();
	private Map<String, Map<String, Long>> mUsedTimes = new HashMap<String, Map<String, Long>>();
	/**
	 * Users and sessions announced by other members through Session messages; both maps are handed
	 * to the execution provider whenever an entry is added.
	 */
	private Map<String, UserInfo> mKnownUsers = new HashMap<String, UserInfo>();
	private Map<String, AbstractUserSession> mKnownSessions = new HashMap<String, AbstractUserSession>();

	/**
	 * @param channelProperties JGroups protocol stack (e.g. a TCP stack listing the members), or
	 *            null for the subclass's default channels
	 * @param jobServersAreSeparate true if jobs run on separate job servers (fed by the provider),
	 *            false to spread them over the members of the cluster
	 * @param eligibleMaster whether this member may become the master
	 * @param mainChannelPort port of the main channel replacing PIP.JGroupsPort_MainChannelPort, or -1
	 * @param hashChannelPort port of the second channel replacing PIP.JGroupsPort_HashChannelPort, or -1
	 * @throws IllegalStateException if the channels cannot be made or connected
	 */
	public JGroupsClusterSupport(String clusterName, String channelProperties, long timeout, boolean jobServersAreSeparate,
			boolean eligibleMaster, Properties serverProperties, int mainChannelPort, int hashChannelPort, ClientLogger logger) {
		mLogger = logger;
		mServerProperties = serverProperties;
		mTimeout = timeout;
		mJobServersAreSeparate = jobServersAreSeparate;
		mEligibleMaster = eligibleMaster;
		// A negative port leaves the properties unchanged; a non-negative one is written into the
		// caller's own Properties object, because mServerProperties is that same object.
		if (mainChannelPort >= 0) {
			mServerProperties.setProperty("PIP.JGroupsPort_MainChannelPort", Integer.toString(mainChannelPort));
		}
		if (hashChannelPort >= 0) {
			mServerProperties.setProperty("PIP.JGroupsPort_HashChannelPort", Integer.toString(hashChannelPort));
		}
		try {
			createMainChannel(channelProperties);
			createHashChannel(channelProperties);
			// The main dispatcher has this object as both membership listener and request handler,
			// while the second dispatcher has only the handler, so views arrive through the main
			// channel alone.
			mDispatcher = new MessageDispatcher(mChannel, null, this, this);
			mExecutionDispatcher = mHashChannel == mChannel ? mDispatcher : new MessageDispatcher(mHashChannel, null, null, this);
			// The dispatchers are created before connecting, so the first view and any early
			// message already find a handler; the second channel joins its own group, named after
			// the cluster with -Hash appended.
			mChannel.connect(clusterName);
			if (mHashChannel != mChannel) {
				mHashChannel.connect(clusterName + "-Hash");
			}
		} catch (ChannelException e) {
			throw new IllegalStateException("Cannot join cluster " + clusterName, e);
		}
	}

	protected void createMainChannel(String channelProperties) throws ChannelException {
		mChannel = new JChannel(channelProperties);
	}

	/**
	 * The second channel carries job start and end; by default it is the main channel.
	 */
	protected void createHashChannel(String channelProperties) throws ChannelClosedException, ChannelException {
		// By default the main channel is reused, so a single dispatcher serves both roles and the
		// identity checks in the constructor and in cleanup are false.
		mHashChannel = mChannel instanceof JChannel ? (JChannel) mChannel : new JChannel(channelProperties);
	}

	public void cleanup() {
		mDispatcher.stop();
		mChannel.close();
		// The second dispatcher and channel are shut down separately only when they are distinct
		// objects.
		if (mHashChannel != mChannel) {
			mExecutionDispatcher.stop();
			mHashChannel.close();
		}
	}

	public MessageDispatcher getDispatcher() {
		return mDispatcher;
	}

	public MessageDispatcher getExecutionDispatcher() {
		return mExecutionDispatcher;
	}

	public long getTimeout() {
		return mTimeout;
	}

	public FlowManager getManager() {
		return mManager;
	}

	public void setManager(FlowManager manager) {
		mManager = manager;
	}

	public boolean isEligibleMaster() {
		return mEligibleMaster;
	}

	public synchronized boolean isMasterServer() {
		// Both conditions must hold: this member is eligible, and the elected master is this
		// member's own address.
		return mEligibleMaster && mMaster != null && mMaster.equals(mChannel.getAddress());
	}

	public synchronized MasterServer getMasterServer() {
		// a member that has just joined waits until the master is known
		long end = System.currentTimeMillis() + mTimeout;
		// wait releases the monitor, which lets viewAccepted or an Eligible message run
		// electMaster, and its notifyAll ends the wait. With a timeout of 60000 the loop waits at
		// most about 60 s in total, recomputing the time left after each wakeup, and an interrupt
		// ends the wait early.
		for (long left = mTimeout; mMaster == null && left > 0; left = end - System.currentTimeMillis()) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Null means this member is the master, or no master was elected in time; callers such as
		// markJobFinished then act on the local manager.
		if (mMaster == null || mMaster.equals(mChannel.getAddress())) {
			return null;
		}
		// The proxy is rebuilt only when the master's address differs from the one the cached
		// proxy was made for.
		if (!mMaster.equals(mMasterServerNode)) {
			mMasterServer = new JGroupsMasterServer(this, mMaster, mMaster);
			mMasterServerNode = mMaster;
		}
		return mMasterServer;
	}

	// ---- membership ----

	private void send(Address target, Object[] data, MessageDispatcher dispatcher) {
		// A null target leaves the target list null, which makes the cast reach every member.
		Vector<Address> targets = null;
		if (target != null) {
			targets = new Vector<Address>();
			targets.add(target);
		}
		// The cast uses Request.GET_NONE, so send never waits for replies; answers come back later
		// as separate Response messages.
		Message message = new Message();
		message.setObject(data);
		// anycast: a target list alone still multicasts to every member
		dispatcher.castMessage(targets, message, Request.GET_NONE, mTimeout, target != null);
	}

	/**
	 * Must run while holding this object's monitor because it calls notifyAll; both callers call
	 * it inside synchronized blocks.
	 */
	private void electMaster() {
		Address master = null;
		// Members are checked in view order until one has announced itself eligible or one has not
		// been heard from. For example, view [A, B, C] with A unknown and B eligible gives no
		// master until A announces; if A then announces false, B is elected.
		for (Address member : mMembers) {
			Boolean eligible = mEligibility.get(member);
			if (eligible == null) {
				break; // undecided until this member has announced itself
			}
			if (eligible) {
				master = member;
				break;
			}
		}
		// Only a change to a non-null master is logged, but mMaster is overwritten even with null;
		// waiters are then woken and keep waiting, because their loop continues while mMaster is
		// null.
		if (master != null && !master.equals(mMaster)) {
			mLogger.logMessage(Level.INFO, "Cluster master: " + master);
		}
		mMaster = master;
		notifyAll();
	}

	public void viewAccepted(View view) {
		synchronized (this) {
			mMembers = new ArrayList<Address>(view.getMembers());
			// Eligibility of departed members is dropped, and this member's own flag is set
			// directly because handle ignores its own broadcast.
			mEligibility.keySet().retainAll(mMembers);
			mEligibility.put(mChannel.getAddress(), mEligibleMaster);
			electMaster();
		}
		// Every view change re-broadcasts this member's eligibility so that new members learn it;
		// the cast runs on a pool thread, outside the synchronized block.
		ThreadPool.instance().executeAsynchronously(new Runnable() {
			public void run() {
				send(null, new Object[] { "Eligible", mEligibleMaster }, mDispatcher);
			}
		});
	}

	public void suspect(Address member) {
		mLogger.logMessage(Level.FINE, "Cluster member suspected: " + member);
	}

	public void block() {
	}

	// ---- replies ----

	public synchronized void addResponder(Thread thread, String guid) {
		// A GUID must be registered before its reply arrives, because handle stores a Response
		// only for registered GUIDs and drops any other.
		mResponders.put(guid, thread);
	}

	public synchronized boolean hasResponse(String guid) {
		return mResponses.containsKey(guid);
	}

	/**
	 * Returns null if no reply has arrived, and removes the GUID in either case, so a reply
	 * arriving after this call is dropped.
	 */
	public synchronized Object getResponse(String guid) {
		mResponders.remove(guid);
		return mResponses.remove(guid);
	}

	/**
	 * Stream data read on the master for a member.
	 */
	public static class OutputHolder implements Serializable {
		private static final long serialVersionUID = 1L;
		private String mData;
		private int mCharsRead;

		public OutputHolder(String data, int charsRead) {
			mData = data;
			mCharsRead = charsRead;
		}

		public String getData() {
			return mData;
		}

		public int getCharsRead() {
			return mCharsRead;
		}
	}

	// ---- jobs ----

	public ExecutionContext assignExecutionContext(RunningJob job) {
		ExecutionProviderBase provider = (ExecutionProviderBase) mManager.getExecutionProvider();
		if (mJobServersAreSeparate) {
			// With separate job servers, the local provider takes the job if canAcceptJob agrees;
			// null means no context is available for now.
			return provider.canAcceptJob(job) ? provider : null;
		}
		synchronized (this) {
			// Round robin over the current view: with 3 members and the counter at 4, index 4 % 3
			// = 1 picks the second member, and the counter moves to 5.
			return new JGroupsExecutionContext(this, mMembers.get(mNextWorker++ % mMembers.size()));
		}
	}

	public boolean executeJob(Job job, String flowID, String flowInstanceID, String rendevousID, JGroupsExecutionContext context,
			UserInfo user) {
		// A job assigned to this member runs on the local provider and its result is returned. A
		// job for another member is cast to that worker over the execution dispatcher and true is
		// returned without waiting; if the worker's provider refuses the job, answer reports it
		// through markJobFinished.
		if (context.getWorker().equals(mChannel.getAddress())) {
			return mManager.getExecutionProvider().execute(job, flowID, flowInstanceID, rendevousID, user);
		}
		send(context.getWorker(), new Object[] { "ExecuteJob", job.toSerializedForm(), flowID, flowInstanceID, rendevousID,
				user.getUserID(), user.getPassword() }, mExecutionDispatcher);
		return true;
	}

	public void killJob(RunningJob job, boolean includeDependent) {
		ExecutionContext context = job.getExecutionContext();
		// Only a JGroups context that names another member sends KillJob. All other cases go to
		// the local provider, which is the only path that honours includeDependent: the remote
		// message carries no such flag, and handle kills with false.
		if (context instanceof JGroupsExecutionContext && !((JGroupsExecutionContext) context).getWorker().equals(mChannel.getAddress())) {
			send(((JGroupsExecutionContext) context).getWorker(), new Object[] { "KillJob", job.getUniqueInstanceID() }, mExecutionDispatcher);
		} else {
			mManager.getExecutionProvider().killJob(job.getUniqueInstanceID(), includeDependent);
		}
	}

	public void markJobFinished(String rendevousID, int statusCode, int exitCode) {
		// getMasterServer may block for up to the timeout while no master is known; the status
		// then goes to the master, or to the local manager when this member is the master or none
		// was found.
		MasterServer master = getMasterServer();
		if (master == null) {
			mManager.markJobFinished(rendevousID, statusCode, exitCode);
		} else {
			master.markJobFinished(rendevousID, statusCode, exitCode);
		}
	}

	public void updateJobStartInfo(String rendevousID, long startTime, String rendererName) {
		// Routed in the same way as markJobFinished.
		MasterServer master = getMasterServer();
		if (master == null) {
			mManager.updateJobStartInfo(rendevousID, startTime, rendererName);
		} else {
			master.updateJobStartInfo(rendevousID, startTime, rendererName);
		}
	}

	// ---- state of members without persistence ----

	public synchronized void saveUsedTimesImpl(String flowID, Map<String, Long> usedTimes) {
		// Stores a copy so that later changes to the caller's map do not alter the saved times;
		// getUsedTimesImpl copies only the outer map, so the inner maps are shared with the
		// caller.
		mUsedTimes.put(flowID, new HashMap<String, Long>(usedTimes));
	}

	public synchronized Map<String, Map<String, Long>> getUsedTimesImpl() {
		return new HashMap<String, Map<String, Long>>(mUsedTimes);
	}

	/**
	 * Tells the other members of a new session, so a member that becomes master knows it.
	 */
	public void persistSessionHook(UserInfo user, AbstractUserSession session) {
		// Broadcast to all members; each receiver records the user and the session in handle and
		// resets its provider's maps, while the sending member ignores its own copy.
		send(null, new Object[] { "Session", session.getSessionID(), user.getUserID(), user.getPassword(), user.isAdministrator() }, mDispatcher);
	}

	// ---- requests ----

	public Object handle(final Message message) {
		final Object[] data = (Object[]) message.getObject();
		String op = (String) data[0];
		// Messages this member sent are skipped, except ExecuteJob, which still runs when this
		// member sent it.
		if (message.getSrc() != null && message.getSrc().equals(mChannel.getAddress()) && !"ExecuteJob".equals(op)) {
			return null; // own broadcasts
		}
		if ("Response".equals(op)) {
			synchronized (this) {
				// A reply is kept only while a caller is registered for its GUID in data[1]; the
				// result, data[2], may be null.
				if (mResponders.containsKey(data[1])) {
					mResponses.put((String) data[1], data[2]);
				}
			}
		} else if ("Eligible".equals(op)) {
			synchronized (this) {
				mEligibility.put(message.getSrc(), (Boolean) data[1]);
				electMaster();
			}
		} else if ("Session".equals(op)) {
			synchronized (this) {
				// The user is stored under its user ID and the session under its session ID, and
				// then both whole maps are passed to the execution provider.
				mKnownUsers.put((String) data[2], new UserInfo((String) data[2], (String) data[3], (Boolean) data[4]));
				mKnownSessions.put((String) data[1], new AbstractUserSession(mManager, (String) data[1], (String) data[2]));
				((ExecutionProviderBase) mManager.getExecutionProvider()).resetUserAndSessionMaps(mKnownUsers, mKnownSessions);
			}
		} else if ("MarkJobFinished".equals(op)) {
			// Job status updates and kills run directly on the delivering thread, not on the pool.
			mManager.markJobFinished((String) data[1], (Integer) data[2], (Integer) data[3]);
		} else if ("UpdateJobStart".equals(op)) {
			mManager.updateJobStartInfo((String) data[1], (Long) data[2], (String) data[3]);
		} else if ("KillJob".equals(op)) {
			mManager.getExecutionProvider().killJob((String) data[1], false);
		} else if (mManager != null && ("ExecuteJob".equals(op) || isMasterServer())) {
			// JGroupsMasterServer's requests reach every member; only the master answers them
			// answered on a pool thread: some calls wait (e.g. for killed instances to end)
			ThreadPool.instance().executeAsynchronously(new Runnable() {
				public void run() {
					Object result = null;
					try {
						// A failing answer is logged, and the request is still replied to, with a
						// null result.
						result = answer(data);
					} catch (Exception e) {
						mLogger.logMessage(Level.WARNING, e);
					}
					// ExecuteJob gets no reply, and neither does a message that holds only an op
					// code; any other request is answered to its sender with the GUID taken from
					// its last element.
					if (data.length > 1 && !"ExecuteJob".equals(data[0])) {
						send(message.getSrc(), new Object[] { "Response", data[data.length - 1], result }, mDispatcher);
					}
				}
			});
		}
		// Always null: callers receive their answers through Response messages, not from the cast
		// itself.
		return null;
	}

	private static TopLevelFlow toFlow(String data, ClientLogger logger) throws Exception {
		// Yields the first flow in the definition text, or null if the text holds none.
		return TopLevelFlow.createFromXML(new BufferedReader(new StringReader(data)), logger);
	}

	private Object answer(Object[] data) throws Exception {
		String op = (String) data[0];
		// Most requests carry the session ID in data[1]; ExecuteJob carries the job XML there
		// instead.
		String session = data[1] instanceof String ? (String) data[1] : null;
		if ("ExecuteJob".equals(op)) {
			Job job = Job.createFromXML(new BufferedReader(new StringReader((String) data[1])), mLogger);
			if (!mManager.getExecutionProvider().execute(job, (String) data[2], (String) data[3], (String) data[4],
					new UserInfo((String) data[5], (String) data[6], false))) {
				// A job the local provider refuses is reported finished with status 128 and exit
				// code 0, and the report goes through the master when this member is not the
				// master.
				markJobFinished((String) data[4], 128, 0);
			}
			return null;
		} else if ("CreateSession".equals(op)) {
			AbstractUserSession newSession = mManager.createSession((String) data[1], (String) data[2]);
			return newSession == null ? null : newSession.getSessionID();
		} else if ("AddFlows".equals(op)) {
			// Each definition becomes one flow, in order; a definition that holds no flow leaves a
			// null entry in the array.
			String[] defs = (String[]) data[2];
			TopLevelFlow[] flows = new TopLevelFlow[defs.length];
			for (int i = 0; i < defs.length; i++) {
				flows[i] = toFlow(defs[i], mLogger);
			}
			return mManager.addFlows(session, flows);
		} else if ("UpdateFlow".equals(op)) {
			return mManager.updateFlow(session, toFlow((String) data[2], mLogger));
		} else if ("DeleteFlows".equals(op)) {
			return mManager.deleteFlows(session, (String[]) data[2]);
		} else if ("HoldFlows".equals(op)) {
			return mManager.holdFlows(session, (String[]) data[2]);
		} else if ("ReleaseFlows".equals(op)) {
			return mManager.releaseFlows(session, (String[]) data[2]);
		} else if ("RunFlows".equals(op)) {
			return mManager.runFlows(session, (String[]) data[2]);
		} else if ("KillFlows".equals(op)) {
			return mManager.killFlowInstances(session, (String[]) data[2], (Boolean) data[3]);
		} else if ("GetFlowByName".equals(op)) {
			return mManager.getFlowID(session, (String) data[2]);
		} else if ("GetFlowDefinitions".equals(op)) {
			// Results are turned into serialized strings so that the reply holds only strings and
			// arrays.
			List<String> defs = new ArrayList<String>();
			for (TopLevelFlow flow : mManager.getFlowDefinitions(session, (String[]) data[2])) {
				defs.add(flow.toSerializedForm());
			}
			return defs.toArray(new String[0]);
		} else if ("GetAllFlowIDs".equals(op)) {
			List<String> ids = new ArrayList<String>();
			// data[1] is used as the session here, as it also is for IsAdministrator and
			// TerminateSession.
			for (TopLevelFlowIDInfo id : mManager.getAllFlowIDs((String) data[1])) {
				ids.add(id.toSerializedForm());
			}
			return ids.toArray(new String[0]);
		} else if ("GetFlowHistories".equals(op) || "SearchHistory".equals(op)) {
			// Both ops return histories serialized in the same way; SearchHistory takes serialized
			// search options in data[2], while GetFlowHistories takes flow IDs there and an
			// Integer in data[3].
			FlowHistory[] histories = "SearchHistory".equals(op)
					? mManager.getFlowHistory(session, HistorySearchOptions.createFromSerializedForm((String) data[2]))
					: mManager.getFlowHistories(session, (String[]) data[2], (Integer) data[3]);
			List<String> records = new ArrayList<String>();
			for (FlowHistory history : histories) {
				records.add(history.toSerializedForm());
			}
			return records.toArray(new String[0]);
		} else if ("GetInstanceDefinitions".equals(op)) {
			List<String> defs = new ArrayList<String>();
			for (FlowInstance instance : mManager.getInstanceDefinitions(session, (String[]) data[2])) {
				defs.add(instance.toSerializedForm());
			}
			return defs.toArray(new String[0]);
		} else if ("IsAdministrator".equals(op)) {
			return mManager.isAdministrator((String) data[1]);
		} else if ("TerminateSession".equals(op)) {
			return mManager.terminateSession((String) data[1]);
		} else if ("KillExecutionItem".equals(op)) {
			return mManager.killExecutionItem(session, (String) data[2], (String) data[3], (Boolean) data[4]);
		} else if ("TriggerExecutionItem".equals(op)) {
			return mManager.triggerExecutionItem(session, (String) data[2], (String) data[3]);
		} else if ("GetOutputData".equals(op) || "GetErrorData".equals(op)) {
			StringBuffer buffer = new StringBuffer();
			// The manager fills the buffer and returns the number of chars read; both go back
			// together in an OutputHolder.
			int read = "GetOutputData".equals(op)
					? mManager.getOutputStreamData(session, (String) data[2], (String) data[3], (String) data[4], (Long) data[5], (Integer) data[6], buffer)
					: mManager.getErrorStreamData(session, (String) data[2], (String) data[3], (String) data[4], (Long) data[5], (Integer) data[6], buffer);
			return new OutputHolder(buffer.toString(), read);
		} else if ("GetRendererSnapshots".equals(op)) {
			List<String> infos = new ArrayList<String>();
			for (JobRendererInfo info : mManager.getJobRendererSnapshots()) {
				infos.add(info.toSerializedForm());
			}
			return infos.toArray(new String[0]);
		} else if ("GetMasterServerConfig".equals(op)) {
			StringWriter writer = new StringWriter();
			// The configuration is sent back as Properties.store text, with no comment of its own.
			mManager.getMasterServerConfig().store(writer, null);
			return writer.toString();
		} else if ("GetNextTriggerTimes".equals(op)) {
			List<String> ids = new ArrayList<String>();
			// Here data[1] is the array of flow IDs, not a session.
			for (String id : (String[]) data[1]) {
				ids.add(id);
			}
			return mManager.getNextTriggerTimes(ids).toArray(new Long[0]);
		}
		// An unknown op is logged and answered with null.
		mLogger.logMessage(Level.WARNING, "Unknown cluster request: " + op);
		return null;
	}
}
