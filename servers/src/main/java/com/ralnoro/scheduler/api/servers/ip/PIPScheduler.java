package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.IConsole;
import com.ralnoro.scheduler.api.servers.ip.engine.AbstractUserSession;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningItem;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningJob;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlowIDInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.JMSClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.PIPNonMasterExecutionProvider;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The scheduler for PIP.
 */
public class PIPScheduler extends IPScheduler implements IConsole
{
	/**
	 * These are configuration keys. Of them, only the cluster name is read in this class.
	 */
	public static final String PropAddress = "PIP.JGroupsMulticastAddress";
	public static final String PropIPTTL = "PIP.JGroupsMulticastTTL";
	public static final String PropMainPort = "PIP.JGroupsPort_MainChannelPort";
	public static final String PropHashPort = "PIP.JGroupsPort_HashChannelPort";
	public static final String PropClusterName = "PIP.JGroupsClusterName";
	public static final String PropJMSNamingProviderURL = "java.naming.provider.url";
	public static final String PropJMSFactory = "java.naming.factory.initial";
	public static final String PropMaxRunFlows = "PIP.MaxFlowsRunningInSystem";
	public static final String PropMaxRunJobs = "PIP.MaxJobsRunningInSystem";
	public static final String PropMaxHistory = "PIP.MaxHistoriesPerFlow";
	public static final String PropPersistenceName = "PIP.PersistenceName";
	public static final String PropFileTrigger = "PIP.FileTriggerCheckFrequencyMS";
	public static final String PropOutputLimit = "PIP.OutputLimit";
	public static final String PropJobPollFrequency = "PIP.JobPollFrequency";

    public static final String PropMaxJobs =			"MaxJobs";
    public static final String PropJobCountBeforeWait =	"JobCountBeforeWait";
    public static final String PropMaxWait =			"MaxWaitTimeMS";
    public static final String PropBaseWait =			"BaseWaitTimeMS";

    private ClientLogger mLogger;
    /**
     * These anonymous values are used to create sessions, as the fallback password and as redeploy
     * credentials.
     */
    public static final String User = "Anonymous";
    public static final String Password = "Anonymous";
    // cached user sessions, keyed by scheduling server id
    protected static Map<String, AbstractUserSession> mConnectionMap = new HashMap<String, AbstractUserSession>();

	//PIPScheduler Configuration Information
	protected Properties mConfiguration;

	/**
	 * Creates the scheduler and, if no session is cached yet, starts connecting.
	 * @param info is the scheduling server this scheduler works with
	 * @param logger is the logger used by the flow manager
	 * @param configInfo is the configuration information
	 */
	public PIPScheduler(SchedulerServerInfo info, ClientLogger logger, Properties configInfo) {
		super(info);
		mLogger = logger;
		mConfiguration = configInfo;
        if (MetaUtilities.isDebug()) {
            // May need to make this dynamic with configuration options!
            FlowManager.setDefaultLogLevel(Level.FINEST);
        }
        // Start connection on a separate thread
        if (getCachedSession(m_schedulingServer) == null) {
            // The connection is made on its own thread so the constructor returns at once. It
            // races with initializeScheduler. swapInServiceProvider keeps whichever provider
            // arrives first, so at most one session is cached per server id.
            Thread t = new Thread(new Runnable() {

                public void run() {
                    ExecutionProvider newServiceProvider = createServiceProvider();
                    swapInServiceProvider(newServiceProvider);
                }
            });
            t.start();
        }
	}

	public Properties getServerProperties() {
	    // A copy is returned so changes by callers do not reach the flow manager's configuration.
	    // It is empty when no session can be had.
	    Properties copy = new Properties();
	    AbstractUserSession session = getUserSession();
	    if (session != null)
	        copy.putAll(session.getFlowManager().getServerConfig());
	    return copy;
	}

	@Override
	public void initializeScheduler(ExecutionProvider serviceProvider, ClientLogger logger,
            SchedulerInitializationCallback initCallback)
            throws SecurityException
    {
		// Once a session is cached, later calls do nothing, whatever provider is passed.
		if (getCachedSession(m_schedulingServer) != null) {
			return;
		}

        if (isDebug()) {
            // May need to make this dynamic with configuration options!
            FlowManager.setDefaultLogLevel(Level.FINEST);
        }
        ExecutionProvider newServiceProvider = serviceProvider;
        // With no provider given, one is built from the configuration.
        if (newServiceProvider == null) {
        	newServiceProvider = createServiceProvider();
        }
        swapInServiceProvider(newServiceProvider);
	}

	/**
	 * At this point, scheduler can be accessed via the cached session
	 * Static access for administrative tasks.
	 * @param ssi is the scheduling server
	 * @return the cached session, or null if there is none
	 */
    public static AbstractUserSession getCachedSession(SchedulerServerInfo ssi) {
        if (ssi == null) {
            return null;
        }
        AbstractUserSession session;
        // The map is static and shared by all instances, so lookups lock on the map itself rather
        // than on this.
        synchronized (mConnectionMap) {
            session = mConnectionMap.get(ssi.getId());
        }

        return session;
    }

	private ExecutionProvider getServiceProvider()
	{
		synchronized(this) {
			AbstractUserSession session = getCachedSession(m_schedulingServer);
			if (session != null) {
				// This returns null when no session is cached, and callers rely on that to create
				// a new provider.
				return session.getFlowManager().getExecutionProvider();
			}
		}
		return null;
	}

	private void swapInServiceProvider(ExecutionProvider newServiceProvider)
	{
		// The insert checks again under the map's lock, as another instance for the same server id
		// may have cached its session meanwhile; a second provider is then cleaned up instead of
		// replacing the cached session. The map's lock is not held while the session is made,
		// which can wait long for a master.
		synchronized (this)
		{
			ExecutionProvider oldServerProvider = getServiceProvider();
			if (oldServerProvider != null) {
				// a session already exists, so the new provider is not needed
				newServiceProvider.getClusteringServer().cleanup();
			}
			else {
				// The session is always created with the anonymous credentials. It is cached under
				// the server id, so every instance for that same id shares it through the static
				// map.
				FlowManager manager = FlowManager.createFlowManager(newServiceProvider, mLogger);
				AbstractUserSession session = manager.createSession(User, Password);
				synchronized (mConnectionMap) {
					if (mConnectionMap.putIfAbsent(m_schedulingServer.getId(), session) != null)
						newServiceProvider.getClusteringServer().cleanup();
				}
			}
		}
	}

	/**
	 * Called based on configured properties - subject to polymorphism
	 * @return the new execution provider
	 */
	protected ExecutionProvider createServiceProvider()
	{
		ClusterSupport cluster = null;
        // If no cluster name is configured, the fixed default is used.
        final String clusterName = mConfiguration.getProperty(PropClusterName, "D-IPScheduler"); // overridable cluster name here
        cluster = new JMSClusterSupport(mConfiguration, clusterName, false);

        // PIP-shim
        ExecutionProvider serviceProvider = new PIPNonMasterExecutionProvider(
        		FlowManager.getDefaultLogger(), cluster);
		return serviceProvider;
	}

	@Override
	public AbstractUserSession getUserSession()
    {
        AbstractUserSession session = getCachedSession(m_schedulingServer);
        if (session != null) {
            return session;
        }
        // The connection is made lazily with the credentials stored on the server info. The result
        // can still be null if connecting fails, for example when the stored user name is null.
        maketheConnection(m_schedulingServer.getUsername(), m_schedulingServer.getPassword());
        return getCachedSession(m_schedulingServer);
    }

    @Override
    protected boolean maketheConnection(String user, String pass)
    {
        // Without a user name no connection is attempted. A missing password falls back to the
        // anonymous one.
        if (user == null) {
            return false;
        }
        if (pass == null) {
            pass = Password;
        }
        m_schedulingServer.setUsername(user);
        // The password is kept on the server info only when caching is allowed. Otherwise only the
        // user name is stored.
        if (MetaUtilities.isAllowPasswordCache()) {

            m_schedulingServer.setPassword(pass);
        }
        // A session created by another instance for the same server id counts as connected. The
        // cached session is the one IPScheduler works through.
        if ((mSession = getCachedSession(m_schedulingServer)) != null) {
            return true; // already connected
        }

        // Here getServiceProvider() yields null because no session is cached, so
        // initializeScheduler builds a fresh provider.
        initializeScheduler(getServiceProvider(), mLogger, null);

        if ((mSession = getCachedSession(m_schedulingServer)) != null) {
            return true; // connected
        }
        return false;
    }

	/**
	 * This method assumes connection is in place
	 * @param ssi is the scheduling server
	 * @return the flow manager, or null if there is no cached session
	 */
	public static FlowManager getFlowManager(SchedulerServerInfo ssi)
	{
		AbstractUserSession session = getCachedSession(ssi);
		if (session != null)
			return session.getFlowManager();
		else
			return null;
	}

	/**
	 * Returns the maximum number of history records kept per flow.
	 * @return the flow manager's limit, or 10 if there is no cached session
	 * @throws SchedulerException
	 */
	@Override
	public int getMaxFlowHistoryCount() throws SchedulerException {
		AbstractUserSession session = getCachedSession(m_schedulingServer);
		if (session != null) {
			return session.getFlowManager().getMaxHistoryRecordsPerFlow();
		}
		// This is the fallback limit used when no session is cached yet.
		return 10;
	}

	@Override
	public void redeployAllFlows(SchedulerInitializationCallback initCallback)
	{
		// Without a callback nothing is redeployed. A connection failure is logged and the
		// redeploy is skipped.
		if (initCallback == null)
			return; // no processing for this
        try {
        	maketheConnection(); // connect to obtain password & schedule redeploy
        }
		catch(SchedulerException e) {
			mLogger.logMessage(Level.WARNING, e);
			return; // no processing for this
		}
        // The superclass redeploy runs only once a session exists for this server.
        if (getCachedSession(m_schedulingServer) != null) {
        	super.redeployAllFlows(initCallback);
        }
	}

	@Override
	protected IPScheduler createRedeployWorker()
	{
		// The worker reaches the session cached for this server id, as this object does.
		return new PIPScheduler(m_schedulingServer, mLogger, mConfiguration);
	}

	/**
	 * Redeploys all flows of the scheduling server from the metadata server.
	 * @param ssi is the scheduling server
	 * @param logger is the logger for the result
	 * @param store is the metadata store
	 */
	public static void redeployAllFlowsFromMetadata(final SchedulerServerInfo ssi, final ClientLogger logger, final MdObjectStore store)
	{
		// The start time is captured before the callback is created, so the logged duration covers
		// connecting as well as redeploying. The division is integer, e.g. 2500 ms is logged as 2
		// seconds.
		final long startTime = System.currentTimeMillis();
		try
		{
			//Create a descendant of IScheduler
			PIPScheduler scheduler = (PIPScheduler)MetaUtilities.getSchedulingServer(ssi, store);

			//Redeploy Flows
			scheduler.redeployAllFlows(new SchedulerInitializationCallback()
			{
				@Override
				public void schedulerInitializationCompleted()
				{
					long endTime = System.currentTimeMillis();
					logger.logMessage(Level.INFO, "Flows redeployed from metadata server (seconds): " + (endTime - startTime) / 1000);
				}

				@Override
				public String[] getSchedulerCredentials(FlowInfo flow)
				{
					// Every flow is redeployed with the anonymous credentials, whatever flow is
					// passed.
					return new String[] { User, Password };
				}

                @Override
                public MdObjectStore getJomaStore() {
                    return store;
                }
			});
		}
		catch(SchedulerException se)
		{
			logger.logMessage(Level.WARNING, se);
		}
	}


        /**
     * Returns the current user id.
     *
     * @return The current user id.
     */
	@Override
	public String getCurrentUserID() {
        return m_schedulingServer.getUsername();
	}

	@Override
    public String getClassId() {
        return "c8b4baf0-5f9f-488e-ba76-1201e1e81aef";
    }

	@Override
	public List<JobRendererInfo> getJobRenderers(String schId) {
		List<JobRendererInfo> list = new ArrayList<JobRendererInfo>();
        // The engine's renderer snapshots are copied into the model type field by field.
        Collection<com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo> l = getUserSession().getFlowManager().getJobRendererSnapshots();
        Iterator<com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo> it = l.iterator();
        while (it.hasNext()) {
        	com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo jr = it.next();
        	JobRendererInfo info = new JobRendererInfo(jr.getRendererName(), jr.getApplicationIDs(), jr.getLastHeartBeatTime(),
        										jr.getActiveJobCount(), jr.getCumulativeJobCount(), jr.getUptime());
        	list.add(info);
        }
        mLogger.logMessage(Level.FINER, "JobRenderers list size is: "+list.size());
        return list;
	}

	@Override
	public List<ScheduledFlowInfo> getScheduledFlows(String id, String user) {
        List<ScheduledFlowInfo> list = new ArrayList<ScheduledFlowInfo>();
        TopLevelFlowIDInfo[] ids = getUserSession().getAllFlowIDs();
        // The array is sized to the id list so the definitions can be fetched in a single call.
        String[] flowIDs = new String[ids.length];
        for(int i=0; i<ids.length; i++) {
           TopLevelFlowIDInfo idInfo = ids[i];
           flowIDs[i] = idInfo.getID();
        }
        TopLevelFlow[] flows = getUserSession().getFlowDefinitions(flowIDs);
        for(int i=0; i<flows.length; i++) {
           TopLevelFlow flow = flows[i];
           ScheduledFlowInfo info = new ScheduledFlowInfo(flow.getName(), flow.getID(), flow.getUserName(), flow.getTriggerConditions().getID() );
           list.add(info);
        }
        return list;
	}

	@Override
	public List<RunHistory> getRunningJobs(String id, String user) {
        List<RunHistory> list = new ArrayList<RunHistory>();
        FlowManager flowManager = getUserSession().getFlowManager();
        Collection<RunningFlow> flows = flowManager.getLiveRunningFlows();
        if (flows != null)
        {
            Iterator<RunningFlow> it = flows.iterator();
            while (it.hasNext()) {
              RunningFlow flow = it.next();
              // Only direct sub-items of running top-level flows are examined. Jobs inside a
              // nested flow are not listed, and a nested flow is listed without checking its own
              // completion code.
              if (flow.getCompletionCode() == RunningItem.Code_Running) {// completion code 8: we have a running flow
                  // let's look at all it's items
                  List<RunningItem> items = flow.getSubItems();
                  Iterator<RunningItem> iter = items.iterator();
                  while (iter.hasNext()) {
                      RunningItem item = iter.next();
                      if (item instanceof RunningJob) {
                          RunningJob job = (RunningJob) item;
                          if (job.getCompletionCode() == RunningItem.Code_Running) { // this job is running
                              // if we specify the user, its running jobs for this user otherwise its all running jobs' users
                              if (user != null && user.equals(item.getUserName())) {
                                  // need to build a model to place on list, for now hack the history structure
                                  RunHistory hist = new RunHistory();
                                  hist.setUserNameDataBinding(job.getUserName());
                                  hist.setItemNameDataBinding(job.getName());
                                  hist.setUniqueIdDataBinding(job.getUniqueID());
                                  hist.setParentNameDataBinding(flow.getID()); // flow
                                  list.add(hist);
                              } else {
                                  // any user tied to this job
                                  if (user == null) {
                                      // need to build a model to place on list, for now hack the history structure
                                      RunHistory hist = new RunHistory();
                                      hist.setUserNameDataBinding(job.getUserName());
                                      hist.setItemNameDataBinding(job.getName());
                                      hist.setUniqueIdDataBinding(job.getUniqueID());
                                      hist.setParentNameDataBinding(flow.getID()); // flow
                                      list.add(hist);
                                  }
                              }
                          }
                      } else if (item instanceof RunningFlow) {
                          RunningFlow sflow = (RunningFlow) item;
                          if (user != null && user.equals(item.getUserName())) {
                              // need to build a model to place on list, for now hack the history structure
                              RunHistory hist = new RunHistory();
                              hist.setUserNameDataBinding(sflow.getUserName());
                              hist.setItemNameDataBinding(sflow.getName());
                              hist.setUniqueIdDataBinding(sflow.getUniqueID());
                              hist.setParentNameDataBinding(flow.getID()); // flow
                              list.add(hist);
                          } else {
                              // any user tied to this job
                              if (user == null) {
                                  // need to build a model to place on list, for now hack the history structure
                                  RunHistory hist = new RunHistory();
                                  hist.setUserNameDataBinding(sflow.getUserName());
                                  hist.setItemNameDataBinding(sflow.getName());
                                  hist.setUniqueIdDataBinding(sflow.getUniqueID());
                                  hist.setParentNameDataBinding(flow.getID()); // flow
                                  list.add(hist);
                              }
                          }
                      }
                  }
              }
            }
        }

        return list;
	}

	@Override
	public boolean triggerFlow(String id)
	{
	    try
	    {
	        TopLevelFlow[] existingFlows = new TopLevelFlow[0];
	        existingFlows = getUserSession().getFlowDefinitions(new String[]{id});
	        // An empty id returns false even when the lookup found a definition. Triggering is
	        // done by passing the existing definition back to updateFlow.
	        if ((id.length() > 0) && (existingFlows.length > 0))
	        {
	            TopLevelFlow topFlow = existingFlows[0];
	            return getUserSession().updateFlow(topFlow);
	        }
	        else
	        {
	            return false;
	        }
	    } catch (InvalidParameterException invalidParameter) {
            // Both exception types are logged and reported as false rather than rethrown.
            mLogger.logMessage(Level.WARNING, invalidParameter);
	    } catch (UnsupportedOperationException unsupported) {
            mLogger.logMessage(Level.WARNING, unsupported);
	    }
		return false;
	}

	@Override
	public boolean deleteFlow(String id)
	{
		String[] flowIDs = new String[1];
        flowIDs[0] = id;

        String[] ids =  getUserSession().deleteFlows(flowIDs);
        // Success is taken to mean the returned array is empty. The same rule holds for kill,
        // pause and resume below.
        return ids.length == 0;
	}

	@Override
	public boolean killFlowInstance(String flowInstance)
	{
		String[] flowIDs = new String[1];
        flowIDs[0] = flowInstance;
        String[] ids =  getUserSession().killFlowInstances(flowIDs, true);
        return ids.length == 0;
	}

	@Override
	public boolean pauseFlowInstance(String flowInstance) {
		String[] flowIDs = new String[1];
        flowIDs[0] = flowInstance;
	    String[] ids = getUserSession().holdFlows(flowIDs);
		return ids.length == 0;
	}

	@Override
	public boolean resumeFlowInstance(String flowInstance) {
		String[] flowIDs = new String[1];
        flowIDs[0] = flowInstance;
	    String[] ids = getUserSession().releaseFlows(flowIDs);
		return ids.length == 0;
	}

    /**
     * Find the stdout output for the job instance.
     *
     * @param flowInstance is the flow identifier
     * @param jobInstance is the job identifier
     * @return the output log
     */
	@Override
	public StringBuffer getStandardOut(String flowInstance, String jobInstance) {

        String sessionID = getUserSession().getSessionID();
        // The instance id is resolved to its flow id through the session before the stream is
        // read.
        String flowID = getUserSession().getFlowID(flowInstance);
        String instance = flowInstance;
        String uniqueSubitemID = jobInstance;
        long startPos = 0;
        // Only the first 1024 characters from the start of the stream are returned.
        int maxCharacters = 1024;
        StringBuffer buffer = new StringBuffer();
        getUserSession().getFlowManager().getOutputStreamData(sessionID, flowID, instance, uniqueSubitemID, startPos, maxCharacters, buffer);
        return  buffer;
	}

	/**
     * Find the stderr output for the job instance.
     *
     * @param flowInstance is the flow identifier
     * @param jobInstance is the job identifier
     * @return the error log
     */
	@Override
	public StringBuffer getStandardError(String flowInstance, String jobInstance) {
		String sessionID = getUserSession().getSessionID();
		String flowID = getUserSession().getFlowID(flowInstance);
            String instance = flowInstance;
            String uniqueSubitemID = jobInstance;
            long startPos = 0;
            // This uses the same window as stdout: 1024 characters from position 0.
            int maxCharacters = 1024;
            StringBuffer buffer = new StringBuffer();
            getUserSession().getFlowManager().getErrorStreamData(sessionID, flowID, instance, uniqueSubitemID, startPos, maxCharacters, buffer);
            return buffer;
	}

}
