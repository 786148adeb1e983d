/*
 * Keeps one scheduler per server name in a shared static map and builds each one so that its
 * execution provider, flow manager and session come up in the background. The private constructor
 * starts a thread that creates a provider and passes it to swapInServiceProvider. That provider is
 * clustered over JGroups only when both port keys are configured. swapInServiceProvider installs
 * the first non-null provider to arrive and creates the flow manager and session from it. Calls
 * that need a session go through maketheConnection, which runs the same setup on the calling
 * thread if the background thread has not finished. A static entry point redeploys flows from a
 * metadata store using fixed credentials.
 */
package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.jgroups.JGroupsClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.PIPNonMasterExecutionProvider;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.jgroups.ChannelException;

public class PIPScheduler extends IPScheduler {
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

	// Key values for non-master engine
	public static final String PropMaxJobs = "MaxJobs";
	public static final String PropJobCountBeforeWait = "JobCountBeforeWait";
	public static final String PropMaxWait = "MaxWaitTimeMS";
	public static final String PropBaseWait = "BaseWaitTimeMS";
	
	private ClientLogger mLogger;

	/**
	 * Fixed credentials used for every session this class creates and handed out for each flow
	 * during redeployment.
	 */
	static public final String User = "Anonymous";
	static public final String Password = "Anonymous";
		
	/**
	 * Keyed by the server info's name, so two infos with the same name share one scheduler; every
	 * access in this class synchronizes on the map itself.
	 */
	protected static Map<String, PIPScheduler> mSchedulerMap = new HashMap<String, PIPScheduler>();

	protected FlowManager mManager;
	protected ExecutionProvider mServiceProvider;
	protected Properties mConfiguration;
		
	/**
	 * Lookup only: returns null when no scheduler has been created for this name and never creates
	 * one.
	 */
	public static PIPScheduler getPIPScheduler(SchedulerServerInfo info)
	{
		synchronized (mSchedulerMap)
		{
			PIPScheduler scheduler = mSchedulerMap.get(info.getName());
			if (scheduler != null)
				return scheduler;
		}
		return null;
	}

	/**
	 * Check and creation run under the same lock so concurrent callers with one name get a single
	 * instance; when an entry already exists, the logger and configInfo arguments are ignored.
	 */
	public static PIPScheduler getPIPScheduler(SchedulerServerInfo info, ClientLogger logger, Properties configInfo)
	{
		synchronized (mSchedulerMap)
		{
			PIPScheduler scheduler = mSchedulerMap.get(info.getName());
			if (scheduler != null)
				return scheduler;
			
			if (MetaUtilities.isDebug())
				FlowManager.setDefaultLogLevel(Level.FINEST);
			
			scheduler = new PIPScheduler(info, logger, configInfo);
			mSchedulerMap.put(info.getName(), scheduler);
			
			return scheduler;
		}
	}
		
	/**
	 * Returns before any provider exists, so until the background thread finishes,
	 * mServiceProvider, mManager and mSession can all be null.
	 */
	private PIPScheduler(SchedulerServerInfo info, ClientLogger logger, Properties configInfo)
	{
		super(info);
		mLogger = logger;
		mConfiguration = configInfo;
		// Create the service provider on a separate thread so the constructor
		//  doesn't block while the cluster is being joined
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				ExecutionProvider newServiceProvider = createServiceProvider();
				swapInServiceProvider(newServiceProvider);
			}
		});
		// If maketheConnection runs before this thread finishes, both threads build a provider;
		// swapInServiceProvider keeps one and discards the other.
		t.start();
	}
		
	public Properties getServerProperties()
	{
		Properties copy = new Properties();
		// With no session, callers get an empty Properties rather than null.
		if (!maketheConnection(User, Password))
			return copy;
		Properties props = mSession.getFlowManager().getServerConfig();
		// Copied so callers get their own Properties object rather than the one the flow manager
		// returned.
		copy.putAll(props);
		return copy;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.ip.IPScheduler#initializeScheduler()
	 */
	@Override
	public void initializeScheduler(ExecutionProvider serviceProvider, ClientLogger logger,
			SchedulerInitializationCallback initCallback) throws SecurityException
	{
		// The serviceProvider, logger and initCallback parameters are not read; setup works only
		// from the fields.
		if (mSession != null)
			return;
		
		if (isDebug())
			FlowManager.setDefaultLogLevel(Level.FINEST);

		// Builds the provider synchronously on the caller's thread when the background thread has
		// not yet installed one.
		if (mServiceProvider == null)
		{
			ExecutionProvider newServiceProvider = createServiceProvider();
			swapInServiceProvider(newServiceProvider);
		}
		
	}
		
	/**
	 * Holding this scheduler's monitor makes check-and-install atomic between the constructor's
	 * thread and lazy setup. A provider that loses the race only has its clustering server cleaned
	 * up, and a null provider leaves the fields unset so a later attempt can install one.
	 */
	private void swapInServiceProvider(ExecutionProvider newServiceProvider)
	{
		synchronized (this)
		{
			if (mServiceProvider != null)
			{
				if (newServiceProvider != null)
					newServiceProvider.getClusteringServer().cleanup();
			}
			else
			{
				mServiceProvider = newServiceProvider;
				if (mServiceProvider == null)
					return;
				
				// The manager is created once and kept for the scheduler's lifetime.
				if (mManager == null) {
					mManager = FlowManager.createFlowManager(mServiceProvider, mLogger);
				}
				mSession = mManager.createSession(User, Password);
			}
		}
	}
	
	/**
	 * Returns null only when the JGroups channel cannot be created; with a port key missing, it
	 * logs a severe error and still returns a provider built with a null cluster.
	 */
	protected ExecutionProvider createServiceProvider()
	{
		JGroupsClusterSupport cluster = null;
		if (mConfiguration.containsKey(PIPScheduler.PropMainPort) && mConfiguration.containsKey(PIPScheduler.PropHashPort))
		{
			String clusterName = mConfiguration.getProperty(PIPScheduler.PropClusterName, "PIPScheduler");
			try
			{
				cluster = new PIPClusterSupport(clusterName, mConfiguration.getProperty("PIP.JGroupsConfigString"),
						10000, true, mConfiguration, mLogger);
			}
			catch (ChannelException e)
			{
				mLogger.logMessage(Level.WARNING, e);
				// bail if the cluster version does not respond.
				return null;
			}
		}
		else
		{
			mLogger.logMessage(Level.SEVERE, 
					"ERROR: JGroups clustering not configured.  To configure properly, " +
					"add the following keys: " + PIPScheduler.PropHashPort + "," + 
					PIPScheduler.PropMainPort);
		}
			
		ExecutionProvider serviceProvider = new PIPNonMasterExecutionProvider(FlowManager.getDefaultLogger(), 
				cluster);
		
		return serviceProvider;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.ip.IPScheduler#maketheConnection(java.lang.String, java.lang.String)
	 */
	@Override
	protected boolean maketheConnection(String user, String pass)
	{
		// The user and pass arguments are never used; sessions always use the fixed User and
		// Password.
		if (mSession != null)
			return true;

		// lazy initialization here
		initializeScheduler(mServiceProvider, mLogger, null);
		if (mSession != null)
			return true;
		
		// Reached when provider creation returned null, so no manager exists; the caller gets
		// false and a later call retries the whole setup.
		if (mManager == null)
			return false;

		mSession = mManager.createSession(User, Password);

		return (mSession != null);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.ip.IPScheduler#maketheConnection()
	 */
	@Override
	protected boolean maketheConnection() throws SchedulerException
	{
		return maketheConnection(User, Password);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.ip.IPScheduler#getMaxFlowHistoryCount()
	 */
	@Override
	public int getMaxFlowHistoryCount() throws SchedulerException
	{
		// Falls back to the base class limit when no session can be made.
		if (!maketheConnection())
			return super.getMaxFlowHistoryCount();
		return mSession.getFlowManager().getMaxHistoryRecordsPerFlow();
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.scheduler.api.servers.ip.IPScheduler#redeployAllFlows(SchedulerInitializationCallback)
	 */
	@Override
	public void redeployAllFlows(SchedulerInitializationCallback initCallback) 
	{
		// without a callback there is nothing to redeploy from
		if (initCallback == null)
			return;
		try
		{
			// The boolean result is not checked; the mSession test below decides whether
			// redeployment proceeds.
			maketheConnection();
		}
		catch (SchedulerException e)
		{
			return;
		}
		// the session may still be pending while the service provider is created asynchronously
		if (mSession != null)
			super.redeployAllFlows(initCallback);
	}
	
	/**
	 * Expects the server returned for ssi to be a PIPScheduler. Elapsed time is logged in whole
	 * seconds by integer division, e.g. 2500 ms logs 2.
	 */
	public static void redeployAllFlowsFromMetadata(SchedulerServerInfo ssi, final ClientLogger logger, final MdObjectStore store)
	{
		final long startTime = System.currentTimeMillis();
		try
		{
			PIPScheduler scheduler = (PIPScheduler)MetaUtilities.getSchedulingServer(ssi, store);
			scheduler.redeployAllFlows(new SchedulerInitializationCallback()
			{
				@Override
				public void schedulerInitializationCompleted()
				{
					long endTime = System.currentTimeMillis();
					logger.logMessage(Level.INFO, "Flows redeployed from metadata server (seconds): "
							+ (endTime - startTime)/1000);
				}
				@Override
				public String[] getSchedulerCredentials(FlowInfo flow)
				{
					// Every redeployed flow runs under the same fixed anonymous credentials.
					return new String[] { User, Password };
				}
				@Override
				public MdObjectStore getJomaStore()
				{
					return store;
				}
			});
		
		} catch (SchedulerException e)
		{
			logger.logMessage(Level.WARNING, e);
			return;
		}
	}
}
