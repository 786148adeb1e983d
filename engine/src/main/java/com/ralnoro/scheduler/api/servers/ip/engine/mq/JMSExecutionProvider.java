/*
 * Submits scheduler jobs to remote job servers over JMS and follows each one until it finishes,
 * while persisting flow definitions, flow instances, job output and known application IDs through
 * a persistence provider. executeJob records each job in mOutstandingJobs, the shared map keyed by
 * rendezvous ID, and then posts it to the job queue with its details as message properties. START
 * and FINISH results come back on the results queue, output on the output queue, and heartbeats on
 * the broadcast topic; all three refresh or close the outstanding entries, and a timer reposts
 * jobs that stayed unconfirmed and left the queue. The constructor reads configuration and then
 * calls initialize, which connects to JMS and starts the timer and both reader threads. Flow
 * definitions live in an append-only journal that getPersistedFlows replays and compacts at
 * startup.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq;

import com.ralnoro.scheduler.api.servers.ip.DAVPersistence;
import com.ralnoro.scheduler.api.servers.ip.PIPClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.SimpleProcessProvider;
import com.ralnoro.scheduler.api.servers.ip.SyncManager;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.ClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.DeferredManagerAction;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionCallback;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowInstance;
import com.ralnoro.scheduler.api.servers.ip.engine.FlowManager;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.JobRendererInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.RunHistory;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningItem;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningJob;
import com.ralnoro.scheduler.api.servers.ip.engine.TopLevelFlow;
import com.ralnoro.scheduler.api.servers.ip.engine.UserInfo;
import com.ralnoro.scheduler.api.servers.ip.engine.jgroups.JGroupsClusterSupport;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.svcs.content.document.client.DocumentService;
import com.ralnoro.svcs.content.folder.client.FolderService;
import com.ralnoro.svcs.content.navigation.client.NavigationService;
import com.ralnoro.svcs.dav.client.DAVContentServiceInterface;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.springframework.jms.connection.UserCredentialsConnectionFactoryAdapter;
import org.springframework.jms.core.BrowserCallback;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessagePostProcessor;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * This is an ExecutionProvider which posts jobs to job servers over JMS
 * and tracks their progress through the results, output and broadcast
 * destinations.
 */
public class JMSExecutionProvider extends SimpleProcessProvider {

   /**
    * JNDI names tried first; when a factory name is not bound, getFactory retries with the
    * matching *_Simple name, and unbound queue or topic names are used directly as destination
    * names.
    */
   public static final String Queue_Factory = "sas/jms/QueueConnectionFactory";
   public static final String Topic_Factory = "sas/jms/TopicConnectionFactory";
   public static final String Queue_Job = "sas/jms/scheduler.pip.jobQueue";
   public static final String Topic_Broadcast = "sas/jms/scheduler.pip.broadcastTopic";
   public static final String Queue_Result = "sas/jms/scheduler.pip.resultsQueue";
   public static final String Queue_Output = "sas/jms/scheduler.pip.outputQueue";
   public static final String Queue_Factory_Simple = "QueueConnectionFactory";
   public static final String Topic_Factory_Simple = "TopicConnectionFactory";
   /**
    * Configuration keys for the JMS user and password; both must be non-empty for credentials to
    * be applied, and the password may be stored in encoded form.
    */
   public static final String Config_JMSSecurity_Userid = "JMSSecurityUserid";
   public static final String Config_JMSSecurity_Passwd = "JMSSecurityPasswd";

   /**
    * The multicast address, main channel port and cluster name keys also make up the default
    * server callback ID built by getUniqueServerID.
    */
   public static final String Config_JGroupsClusterName = "PIP.JGroupsClusterName";
   public static final String Config_JGroupsConfigString = "PIP.JGroupsConfigString";
   public static final String Config_JGroupsAddress = "PIP.JGroupsMulticastAddress";
   public static final String Config_JGroupsTTL = "PIP.JGroupsMulticastTTL";
   /**
    * Limits and persistence switches; the constructor applies their defaults and clamps their
    * ranges.
    */
   public static final String Config_HistoriesPerFlow = "PIP.MaxHistoriesPerFlow";
   public static final String Config_MaxSimultaneousFlowsRunning = "PIP.MaxFlowsRunningInSystem";
   public static final String Config_MaxSimultaneousJobsRunning = "PIP.MaxJobsRunningInSystem";
   public static final String Config_PersistenceRoot = "PIP.PersistenceAreaRoot";
   public static final String Config_SaveFlows = "PIP.SaveFlows";
   public static final String Config_SaveFlowInstances = "PIP.SaveFlowInstances";
   public static final String Config_FallbackToCommandLineServer = "PIP.UseCommandLineServer";
   public static final String Config_FileTriggerCheckFrequencyMS = "PIP.FileTriggerCheckFrequencyMS";
   public static final String Config_HashChannelPort = "PIP.JGroupsPort_HashChannelPort";
   public static final String Config_MainChannelPort = "PIP.JGroupsPort_MainChannelPort";
   public static final String Config_PIPPersistenceName = "PIP.PersistenceName";
   
   public static final String Job_OutputTruncated = "<Job output truncated by job renderer (exceeded renderer limit)>"; 
   public static final String Job_OutputComplete = "<Job output end>"; 

   
   /**
    * Message property names shared with the job servers; jobs, results, heartbeats and kill
    * requests carry their data in these properties, and only output messages carry their bytes in
    * the body.
    */
   public static final String Tag_jobXML = "jobXML";
   public static final String Tag_userID = "userID";
   public static final String Tag_CallbackServer = "CallbackServer";
   public static final String Tag_password = "password";
   public static final String Tag_applicationID = "applicationID";
   public static final String Tag_rendevousID = "rendevousID";
   public static final String Tag_outputSavePath = "outputSavePath";
   public static final String Tag_resultType = "resultType";
   public static final String Tag_exitCode = "exitCode";
   public static final String Tag_status = "status";
   public static final String Tag_rendererID = "rendererID";
   public static final String Tag_timeStamp = "timeStamp";
   public static final String Tag_forceKill = "forceKill";
   public static final String Tag_rendevousIDList = "rendevousIDList";
   public static final String Tag_applicationIDList = "ApplicationIDList";
   public static final String Tag_upTime = "upTime";
   public static final String Tag_totalJobs = "totalJobs";
   public static final String Tag_Priority = "priority";

   /**
    * FlowInstanceDir is the persistence folder for serialized flow instances, while
    * FlowDefinitionsFile (the definitions journal) and ApplicationIDsFile ("appID,lastSeenMillis"
    * lines) sit at the persistence root.
    */
   protected static final String FlowDefinitionDir = "FlowDefinitions";
   protected static final String FlowInstanceDir = "FlowInstances";
   protected static final String FlowDefinitionsFile = "FlowDefinitions.dat";
   protected static final String ApplicationIDsFile = "ApplicationIDs.dat";
   
   /**
    * Values of Tag_resultType: START and FINISH arrive on the results queue, STDOUT and STDERR on
    * the output queue and double as the top-level persistence folders for job output, Heartbeat
    * arrives on the broadcast topic, and killJob sends KillRequest there.
    */
   public static final String MQItemSeparator = ",";
	public static final String Const_Start = "START";
	public static final String Const_Finish = "FINISH";
	public static final String Const_STDOUT = "STDOUT";
	public static final String Const_STDERR = "STDERR";
	public static final String Const_Heartbeat = "Heartbeat";
	public static final String Const_KillRequest = "KillRequest";
	
	public static final String Const_Shutdown = "Shutdown";
	
   /**
    * Output paths are always built with forward slashes, whatever the platform separator is.
    */
   private static final String mFileSeparator = "/";
   /**
    * SyncManager key that serializes appends and rewrites of the definitions journal in
    * saveFlowDefinition, deleteFlow and updatePersistedFlowDefinitions.
    */
   private static final String SyncKey_FlowDefsFile = "FlowDefsFile";

   /**
    * Kept for the JMS setup in initialize and later handed to the flow manager in setFlowManager.
    */
   private Properties mConfiguration;
   
   // job submissions to the job servers
   private JmsTemplate mJobQueue;
   
   // used for infrequent broadcast messages
   protected JmsTemplate mBroadcastTopic;
   
   // These are a lower level access to mBroadcastTopic,
   // required for receiving messages (see mBroadcastTopic)
   protected TopicConnection mTopicConnection;
   /**
    * Spring container that hands every broadcast message to processBroadcastMessage; it opens its
    * own connections from the topic factory.
    */
   protected DefaultMessageListenerContainer mTopicListener;
   protected TopicSession mTopicSession;
   protected MessageProducer mTopicProducer;
   protected MessageConsumer mTopicConsumer;

   // infrequent message results
   private JmsTemplate mResultsQueue;
   // potentially a lot of output attached to each message
   private JmsTemplate mOutputQueue;
   
   // only modified within synchronized blocks.
   private Map<String,CallbackWrapper> mOutstandingJobs;
   /**
    * Read once in the constructor; negative settings are clamped to 0, and a job limit of 0 makes
    * canAcceptJob accept without limit.
    */
   private int mMaxSimultaneousFlows, mMaxHistoriesPerFlow, mMaxSimultaneousJobs;
   /**
    * Clamped to the range 30 seconds to 20 minutes and returned for both the file trigger and file
    * condition periods.
    */
   private long mTriggerCheckFrequency;
   /**
    * Ten minutes: an outstanding job whose last confirmation is older than this is examined by the
    * timeout timer and reposted if it is no longer on the job queue.
    */
   private long mJobACKTimeout;
   private boolean mSaveFlows;
   private boolean mSaveInstances;
   /**
    * Set once by shutdown under this object's monitor; both reader threads read it under the same
    * monitor, so they see the change and leave their loops.
    */
   private boolean mShuttingDown;
   private long mServerStartTime = System.currentTimeMillis();
   /**
    * Identifies this scheduler on shared destinations: each posted job and kill request carries it
    * in Tag_CallbackServer, and the readers take only result and output messages whose
    * Tag_CallbackServer equals it.
    */
   private String mServerCallbackID;
   
	/**
	 * Application ID to the time in ms it was last reported by a heartbeat or loaded from
	 * ApplicationIDsFile; executeJob routes a job to its own application ID only when that ID is a
	 * key here. Guarded by this.
	 */
	protected Map<String,Long> mRecentApplicationIDs;
	/**
	 * Renderer ID to its latest heartbeat snapshot; each heartbeat from a renderer replaces its
	 * entry. Guarded by this.
	 */
	protected Map<String,JobRendererInfo> mRenderers;	
	/**
	 * The timer and both threads are created by initialize and stay null when it returns early on
	 * a server not eligible as master; shutdown tests mTimeoutTimer for that case.
	 */
	private Timer mTimeoutTimer;
	private Thread mOutputSpooler;
	private Thread mResultReader;
   
   /**
    * Bookkeeping for one submitted job: the callback that reports its state, the job and user
    * needed to repost it, the application code it was routed to, and the last time any job server
    * confirmed it.
    */
   static class CallbackWrapper {
   	
      private long mLastConfirmedTime;
      private Job mJob;
      private UserInfo mUserInfo;
      private long mCreateTime;
      public ExecutionCallback mCallback;
      public String mApplicationCode;
   	
      /**
       * The confirmation time starts at creation, so a new job gets a full mJobACKTimeout before
       * the timer treats it as possibly lost.
       */
      public CallbackWrapper(ExecutionCallback callback, Job j, UserInfo userInfo, String appCode) {
   	
         mCallback = callback;
         mApplicationCode = appCode;
         mLastConfirmedTime = System.currentTimeMillis();
         mJob = j;
         mUserInfo = userInfo;
         mCreateTime = System.currentTimeMillis();
      }
   	
      /**
       * Only moves forward: a heartbeat time of 5000 against a stored 7000 leaves 7000 in place.
       */
      public void updateLastConfirmedTime(long newTime) {
      	if (newTime > mLastConfirmedTime)
      		mLastConfirmedTime = newTime;
      }
      
      public long getLastConfirmedTime() {
         return mLastConfirmedTime;
      }
   	
      public Job getJob(){
         return mJob;
      }
   	
      public UserInfo getUserInfo() {
         return mUserInfo;
      }
   	
      public ExecutionCallback getCallback() {
         return mCallback;
      }

      public String getApplicationCode() {
      	return mApplicationCode;
      }
      
      public long getCreateTime() {
      	return mCreateTime;
      }
   }
	
	/**
	 * A missing or empty root gives null, so the superclass gets no file persistence root.
	 */
	private static File getPersistenceFromProperties(Properties configuration) {
		
		String persistRoot = configuration.getProperty(Config_PersistenceRoot, "");
		if (persistRoot.length() > 0)
			return new File(persistRoot);
		
		return null;
	}
	
	
   public JMSExecutionProvider (ClientLogger logger, Properties configuration,
                              ClusterSupport cluster,
                              DAVContentServiceInterface davContentService,
                              DocumentService documentContentService,
                              FolderService folderContentService,
                              NavigationService navigationContentService)
   {
      super (logger, getPersistenceFromProperties(configuration), 1, cluster);
   	
      mOutstandingJobs = new HashMap<String,CallbackWrapper>();
      mRecentApplicationIDs = new HashMap<String,Long>();
      mRenderers = new HashMap<String,JobRendererInfo>();
      mShuttingDown = false;
      mJobACKTimeout =  10 * 60 * 1000;
      
      // Defaults to the cluster-derived ID, e.g. "NoAddress_NoMainPort_PIPCluster" when none of
      // its three keys is set.
      mServerCallbackID = configuration.getProperty(Config_PIPPersistenceName, getUniqueServerID(configuration));
      // DAV persistence is built only when no provider was set by the superclass, so an existing
      // provider is kept; a failure to build it is logged and leaves persistence absent.
      if (davContentService != null && mPersistenceProvider == null ) {
    	  try {
    			 mPersistenceProvider = new DAVPersistence(davContentService, documentContentService, folderContentService, navigationContentService, logger, mServerCallbackID);
    	  } catch (Exception e) { logger.logMessage(Level.WARNING, e); }
      }
      
      // Without any provider the scheduler still runs, but the persistence methods below return
      // early, return -1 or return empty results.
      if (mPersistenceProvider == null) 
        logger.logMessage(Level.SEVERE, "No persistence provided via DAV (" + Config_PIPPersistenceName + ") OR File (" + Config_PersistenceRoot + ")");

      mConfiguration = configuration;
      // Default 10; Math.max turns a negative setting into 0.
      mMaxHistoriesPerFlow = PIPClusterSupport.getIntegerValue(configuration, Config_HistoriesPerFlow, 10, mLogger);
      mMaxHistoriesPerFlow = Math.max(mMaxHistoriesPerFlow, 0);
      // Default 0; returned unchanged by getMaxRunningFlowLimit.
      mMaxSimultaneousFlows = PIPClusterSupport.getIntegerValue(configuration, Config_MaxSimultaneousFlowsRunning, 0, mLogger);
      mMaxSimultaneousFlows = Math.max(mMaxSimultaneousFlows, 0);
      // Default 1000; canAcceptJob refuses new jobs once this many are outstanding.
      mMaxSimultaneousJobs = PIPClusterSupport.getIntegerValue(configuration, Config_MaxSimultaneousJobsRunning, 1000, mLogger);
      mMaxSimultaneousJobs = Math.max(mMaxSimultaneousJobs, 0);
      // Default 90 * 900 = 81000 ms, kept as is by the clamp; 10000 would become 30000 and 3600000
      // would become 1200000.
      mTriggerCheckFrequency =  PIPClusterSupport.getLongValue(configuration, Config_FileTriggerCheckFrequencyMS, 90 * 900, mLogger);
      mTriggerCheckFrequency = Math.max(mTriggerCheckFrequency, 30 * 1000);
      mTriggerCheckFrequency = Math.min(mTriggerCheckFrequency, 20 * 60 * 1000);
      // Flows are saved by default; instance records are not, so saveFlowInstance writes nothing
      // unless this is enabled.
      mSaveFlows = PIPClusterSupport.getBooleanValue(configuration, Config_SaveFlows, true, mLogger);
      mSaveInstances = PIPClusterSupport.getBooleanValue(configuration, Config_SaveFlowInstances, false, mLogger);
   
      mLogger.logMessage(Level.INFO, "DIP Scheduler configuration settings:");
      mLogger.logMessage(Level.INFO, "Max history records per flow: " + mMaxHistoriesPerFlow);
      mLogger.logMessage(Level.INFO, "Max simultaneous flows: " + mMaxSimultaneousFlows);
      mLogger.logMessage(Level.INFO, "Max simultaneous jobs: " + mMaxSimultaneousJobs);
      mLogger.logMessage(Level.INFO, "Save flow definitions: " + mSaveFlows);
      mLogger.logMessage(Level.INFO, "Save flow instance records: " + mSaveInstances);
      if (mPersistenceProvider != null)
      	mLogger.logMessage(Level.INFO, "Persistence path: " + mPersistenceProvider.getPath());
      else
      	mLogger.logMessage(Level.WARNING, "No persistence root specified.");

      mLogger.logMessage(Level.INFO, "JGroups multicast address: " + configuration.getProperty(Config_JGroupsAddress, "Not configured"));
      mLogger.logMessage(Level.INFO, "JGroups main channel port: " + configuration.getProperty(Config_MainChannelPort, "Not configured"));
      mLogger.logMessage(Level.INFO, "JGroups hash channel port: " + configuration.getProperty(Config_HashChannelPort, "Not configured"));
      mLogger.logMessage(Level.INFO, "JGroups cluster name: " + configuration.getProperty(Config_JGroupsClusterName, "Not configured"));
      
      // Runs last because it needs mConfiguration and mServerCallbackID and starts threads that
      // read the fields set above.
      initialize();
   }
	
   /**
    * Joins the three values with underscores; address "a", port "7800" and cluster "c" give
    * "a_7800_c".
    */
   private String getUniqueServerID(Properties configuration) {
   	
   	// built from the multicast address, main channel port and cluster name
   	StringBuffer buffer = new StringBuffer();
   	buffer.append(configuration.getProperty(Config_JGroupsAddress, "NoAddress"));
   	buffer.append("_");
   	buffer.append(configuration.getProperty(Config_MainChannelPort, "NoMainPort"));
   	buffer.append("_");
   	buffer.append(configuration.getProperty(Config_JGroupsClusterName, "PIPCluster"));
   	
   	return buffer.toString();
   }
   
   /**
    * Both file polling periods share the clamped trigger frequency.
    */
   @Override
   public long getFileConditionPeriod() {
   	return mTriggerCheckFrequency;
   }
   
   @Override
   public long getFileTriggerPeriod() {
   	return mTriggerCheckFrequency;
   }
   
   /**
    * A plain kill is not forced, so the job stays outstanding until its FINISH result arrives.
    */
   @Override
   public void killJob(String rendevousID) {
      killJob(rendevousID, false);
   }
   
   /**
    * Copies only the provider URL and initial factory keys; a missing key makes
    * Properties.setProperty fail on the null value, and that failure, like any context failure, is
    * rethrown as RuntimeException.
    */
   public static InitialContext initializeJMSContext(Properties schedProps) {

      try {
      	
         // setup properties
         Properties env = new Properties();
         env.setProperty("java.naming.provider.url", schedProps.getProperty("java.naming.provider.url"));
         env.setProperty("java.naming.factory.initial", schedProps.getProperty("java.naming.factory.initial"));

         // new JNDI context
         InitialContext jndi = new InitialContext(env);
        
         return jndi;
         
      } catch (Exception e) {
         throw new RuntimeException("Failed to initialize JMS initial context.", e); 
      }
   }
   
   /**
    * True only when both user and password are non-null and non-empty; initialize checks this
    * before wrapping its factories.
    */
   public static boolean areCredentialsProvided(Properties configuration) {
   	
      String jmsSecurityUserid = configuration.getProperty(Config_JMSSecurity_Userid);
      String jmsSecurityPasswd = configuration.getProperty(Config_JMSSecurity_Passwd);
   	
      if (jmsSecurityUserid != null && jmsSecurityUserid.length() > 0 && jmsSecurityPasswd != null && jmsSecurityPasswd.length() > 0 )
         return true;
   	
      return false;
   }
   
   /**
    * Wraps the factory so every connection it creates logs in with the configured user; returns
    * null when credentials are incomplete, which is why callers check areCredentialsProvided
    * first.
    */
   public static UserCredentialsConnectionFactoryAdapter configureSecurity(ConnectionFactory factory, Properties configuration) {
   	
      String jmsSecurityUserid = configuration.getProperty(Config_JMSSecurity_Userid);
      String jmsSecurityPasswd = configuration.getProperty(Config_JMSSecurity_Passwd);
   	
      if (jmsSecurityUserid != null && jmsSecurityUserid.length() > 0 &&
         jmsSecurityPasswd != null && jmsSecurityPasswd.length() > 0 ) {
      	
         // An encoded password is decoded; if decoding throws, the stored string is passed on
         // unchanged.
         if (SasPasswordString.isEncoded(jmsSecurityPasswd)) {

            try {
               jmsSecurityPasswd = SasPasswordString.decode(jmsSecurityPasswd);
            }
            catch (SasPasswordEncodingException e) {
            }
         }
      	
         UserCredentialsConnectionFactoryAdapter secureQueueFactory = new UserCredentialsConnectionFactoryAdapter();
         secureQueueFactory.setTargetConnectionFactory(factory);
         secureQueueFactory.setUsername(jmsSecurityUserid);
         secureQueueFactory.setPassword(jmsSecurityPasswd);
         return secureQueueFactory;
      }
      return null;
   }
   
   /**
    * Returns the name unchanged, so the fallback destinations below use the full JNDI name as the
    * JMS destination name.
    */
   private static String getLastSegment(String jmsName) {
   	
      return jmsName;
   }
   
   /**
    * When JNDI has no such queue, the stack trace is printed and the name is set as a destination
    * name instead, which the template resolves when it is first used.
    */
   public static void configureQueue(InitialContext jmsContext, JmsTemplate queueTemplate, String queueName) {  	
      
   	
      try {
         queueTemplate.setDefaultDestination ((Queue)jmsContext.lookup(queueName));		
      } catch (NamingException e) {
      	e.printStackTrace();
         queueTemplate.setDefaultDestinationName(getLastSegment(queueName));
      }
   }
   
   /**
    * Returns the topic too, because initialize creates its own publisher and subscriber on it; an
    * unbound name falls back to a topic created through the session.
    */
   public static Topic configureTopic(InitialContext jmsContext, JmsTemplate topicTemplate, TopicSession session, String topicName) throws JMSException {
      
   	Topic broadcastTopic = null;
   	
      try {
         broadcastTopic = (Topic) jmsContext.lookup(topicName);
      } catch (NamingException e) {
      	e.printStackTrace();
         broadcastTopic = session.createTopic(getLastSegment(topicName));
      }
      
      topicTemplate.setDefaultDestination(broadcastTopic);
      return broadcastTopic;
   }
   
   /**
    * Tries the full JNDI name, then the simple one; when both fail, the first exception is
    * rethrown, so the error names the full JNDI name.
    */
   public static ConnectionFactory getFactory(InitialContext jmsContext, String factoryName, String simpleFactoryName) throws NamingException {
   	
   	try {
   		return (ConnectionFactory) jmsContext.lookup(factoryName);
   	} catch (NamingException e) {
   		try {
   			return (ConnectionFactory) jmsContext.lookup(simpleFactoryName);
   		} catch (NamingException e2) {
   			throw e;
   		}
   	}
   }
   
   /**
    * Connects to JMS with retries, then starts the lost-job timer and the output and result reader
    * threads; the constructor calls it once.
    */
   private void initialize() {
   
      // only a server eligible to become master connects to JMS
   	if (getClusteringServer() != null && !((JGroupsClusterSupport)getClusteringServer()).isEligibleMaster())
   		return;
   	
   	// Application IDs from earlier runs are loaded before any job arrives, so executeJob can route
   	// to them at once instead of falling back until the next heartbeat.
   	loadAppIDs(); 
   	
      // Initialize predefined JMS objects		
      InitialContext jmsContext = initializeJMSContext (mConfiguration);
      // A JMS selector such as CallbackServer='a_7800_c'; both readers use it so that only
      // messages addressed to this scheduler are consumed from the shared queues.
      String messageSelector = Tag_CallbackServer + "='" + mServerCallbackID + "'";

   	// Each failure increments retryCount before the check, so the 61st failure throws: up to 61
   	// attempts with 30 second pauses between them. A NamingException is never retried and ends
   	// startup at once.
   	final int MAX_TRIES = 60; // about 30 minutes
   	final int SLEEP_TIME = 30 * 1000; // 30 seconds
   	
   	int retryCount = 0;
   	final int LOG_MESSAGE_PER_TRIES = 4; // every 2 minutes of retrying

      while (true) {
         try {
            // JMS failures and IllegalStateException are retried up to MAX_TRIES times
            QueueConnectionFactory queueFactory = (QueueConnectionFactory) getFactory(jmsContext,Queue_Factory, Queue_Factory_Simple);
         	TopicConnectionFactory topicFactory = (TopicConnectionFactory) getFactory(jmsContext, Topic_Factory, Topic_Factory_Simple);
            		
            // The same credentials wrap both factories, so queue and topic connections log in
            // alike.
            if (areCredentialsProvided(mConfiguration)) {
                  
               queueFactory = configureSecurity(queueFactory, mConfiguration);
               topicFactory = configureSecurity(topicFactory, mConfiguration);
            }
         		
            // A 1 second receive timeout bounds the blocking receiveSelected calls that the timer
            // and killJob make on this queue.
            mJobQueue = new JmsTemplate(queueFactory);
            mJobQueue.setReceiveTimeout(1000);
            configureQueue(jmsContext, mJobQueue, Queue_Job);
         
            mResultsQueue = new JmsTemplate(queueFactory);
            configureQueue(jmsContext, mResultsQueue, Queue_Result);
         
            mOutputQueue = new JmsTemplate(queueFactory);
            configureQueue(jmsContext, mOutputQueue, Queue_Output);
               
            // The broadcast topic carries heartbeats from the job servers
            // and the kill requests sent to them.
            mTopicConnection = topicFactory.createTopicConnection();
         
            // Null results become IllegalStateException, which the retry loop counts like a JMS
            // failure.
            if (mTopicConnection == null)
               throw new IllegalStateException("Failed to create JMS topic connection.");
         		
            // Non-transacted with automatic acknowledgement, so each publish through
            // mTopicProducer is sent at once.
            mTopicSession = mTopicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            if (mTopicSession == null)
               throw new IllegalStateException("Failed to create JMS topic session.");
         		
            mBroadcastTopic = new JmsTemplate(topicFactory);
            Topic broadcastTopic = configureTopic(jmsContext, mBroadcastTopic, mTopicSession, Topic_Broadcast);         		
         		
            mTopicProducer = mTopicSession.createPublisher(broadcastTopic);
            if (mTopicProducer == null)
               throw new IllegalStateException("Failed to create broadcast JMS topic publisher.");
         					
            mTopicConsumer = mTopicSession.createSubscriber(broadcastTopic);
            if (mTopicConsumer == null)
               throw new IllegalStateException("Failed to create broadcast JMS topic subscriber.");
         		
            mTopicListener = new DefaultMessageListenerContainer();
            mTopicListener.setConnectionFactory(topicFactory);		
            mTopicListener.setDestination(broadcastTopic);
            mTopicListener.setMessageListener(new MessageListener() {
               public void onMessage(Message msg) {
         			
                  processBroadcastMessage(msg);	 					
               }
            });
         		
            // The container is built outside a Spring context, so afterPropertiesSet is called by
            // hand to initialize it before start.
            mTopicListener.afterPropertiesSet();
            mTopicListener.start();
            // Starting the connection enables delivery to mTopicConsumer; publishing kill requests
            // through mTopicProducer would work on a stopped connection as well.
            mTopicConnection.start();
                        
            // Only a fully successful pass reaches this break; every failure either throws or
            // falls through to the cleanup and pause below.
            break;
         } catch (NamingException e) {
         	throw new IllegalStateException("Failed to lookup required JMS objects in JNDI.", e);
    	  } catch (JMSException e) {
    		 if (++retryCount > MAX_TRIES)
    		 	throw new IllegalStateException("Failed to initialize required JMS objects.", e);
          } catch (IllegalStateException e) {
          	if (++retryCount > MAX_TRIES)
          		throw e;
          }
          // The topic listener and connection of the failed attempt are released before the next.
          if (mTopicListener != null) mTopicListener.shutdown();
          // Closing the connection also closes the session, publisher and subscriber made from it,
          // so the next attempt starts from fresh objects.
          try { if (mTopicConnection != null) mTopicConnection.close(); } catch (JMSException ce) { }
         
          try {
          	Thread.sleep(SLEEP_TIME);
          } catch (InterruptedException ie) {
          }
                  
          // With LOG_MESSAGE_PER_TRIES at 4, failures 4, 8, 12 and so on are logged, about once
          // per two minutes of retrying.
          if ( (retryCount % LOG_MESSAGE_PER_TRIES) == 0 )
        	  mLogger.logMessage(Level.INFO, "Have received " + retryCount + " failures attempting to initialize required JMS objects for Distributed-IP scheduler."); 
      }
  	  
  	  mLogger.logMessage(Level.INFO, "Successfully initialized required JMS objects for Distributed-IP scheduler."); 

      // Captured so the anonymous timer task and threads can call this instance's updateJob,
      // markJob and postJobToQueue.
      final JMSExecutionProvider savedInstance = this;
      mTimeoutTimer = new Timer("PIP-Job Timeout");
      
		// Lost-job check: runs at once, then every 10 * 40 * 450 = 180000 ms.
		mTimeoutTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				try {
					// Sentinel returned by the browser callback when nothing matches, so "job not
					// on the queue" can be told apart from a null result.
					final Message bogusMessage = mTopicSession.createMapMessage();
               
               List<CallbackWrapper> lostJobs = new ArrayList<CallbackWrapper>();
               List<CallbackWrapper> copiedCallbacks = new ArrayList<CallbackWrapper>();
            		
               // Outstanding jobs are copied under the lock and checked outside it, so the JMS
               // calls below never run while holding the monitor that executeJob, killJob and the
               // readers need.
               synchronized (JMSExecutionProvider.this) {
            		
                  copiedCallbacks.addAll(mOutstandingJobs.values());
               }
            	
               long currentTime = System.currentTimeMillis();
            	
               for (CallbackWrapper wrapper : copiedCallbacks) {
            		
                  // A job the flow manager no longer reports as live is dropped from the
                  // outstanding map, and any copy still queued is consumed and discarded so no job
                  // server picks it up.
                  if (!mFlowManager.isJobLive(wrapper.getCallback().getRendevousID())) {
            			
                     synchronized (JMSExecutionProvider.this) {
                        mOutstandingJobs.remove(wrapper.getCallback().getRendevousID());
                     }
               			
                     // the job is no longer live; make sure it doesn't stay on the job queue
                     mLogger.logMessage(Level.FINE, "Attempting to remove message from job queue: " + wrapper.mCallback.getRendevousID());
               			
                     // Selects by job, e.g. rendevousID='R1'; the same form is used by killJob.
                     String messageSelector2 = Tag_rendevousID + "='" + wrapper.mCallback.getRendevousID() + "'";
               			
                     // Consumes at most one matching message, waiting up to the 1 second receive
                     // timeout.
                     Message removedMessage = mJobQueue.receiveSelected(messageSelector2);
               			
                     if (removedMessage != null)
                        mLogger.logMessage(Level.FINE, "Removed message from job queue, name=" + wrapper.getJob().getName() + " rendevousID=" + wrapper.mCallback.getRendevousID());
               			
                     continue;
                  }
            		
               
                  // Example: confirmed at t = 0 and checked at t = 600001 ms, 600001 > 600000, so
                  // the job is examined; at exactly 600000 it is not yet.
                  if (currentTime - wrapper.getLastConfirmedTime() > mJobACKTimeout) {
                  	
                     lostJobs.add(wrapper);
                  }
               }
            	
               for (CallbackWrapper wrapper : lostJobs) {
            		
                  String messageSelector2 = Tag_rendevousID + "='" + wrapper.mCallback.getRendevousID() + "'";
            		
                  mLogger.logMessage(Level.FINE, "Attempting to find lost job: " + wrapper.mCallback.getRendevousID());
            		
                  // Browsing leaves the message on the queue, and only the first match is looked
                  // at.
                  Message selectedObject = mJobQueue.browseSelected(messageSelector2, new BrowserCallback<Message>() {
            		
                     public Message doInJms(Session session, QueueBrowser browser) throws JMSException {
                 								
                        Enumeration items = browser.getEnumeration();
                 								
                        if (items.hasMoreElements()) {
                 								
                           Object item = items.nextElement();
                 								
                           if (item instanceof Message)
                              return (Message) item;
                        }
                       
                        return bogusMessage;
                     }
                 	});
            		
                  // A null result is taken as an unreadable queue, and return ends this whole
                  // pass, leaving the remaining lost jobs for the next run three minutes later.
                  if (selectedObject == null) {
                  	
                     mLogger.logMessage(Level.FINE, "Job queue couldn't be read while attempting to find: " + wrapper.mCallback.getRendevousID());
                     return;
                  }
            		
                  // Still queued means no job server has taken it; refreshing the confirmation
                  // time keeps it from being examined for another ten minutes.
                  if (selectedObject != null && selectedObject != bogusMessage) {
                  	
                     mLogger.logMessage(Level.FINE, "Job was still on queue, leaving: " + wrapper.mCallback.getRendevousID());
                     wrapper.updateLastConfirmedTime(System.currentTimeMillis());
                     continue;
                  }
               	
                  // Records a start with an empty renderer name, which resets the confirmation
                  // time and the callback's start info, so the reposted job gets a fresh
                  // ten-minute window.
                  savedInstance.updateJob(wrapper.mCallback.getRendevousID(), System.currentTimeMillis(), "");
               	
                  // now we repost...
                  wrapper.getJob().incrementPriority(1);
               	
                  // The priority was raised by one just above; at a band edge this lifts the JMS
                  // priority, e.g. 74 becomes 75 and maps to 7 instead of 4.
                  mLogger.logMessage(Level.FINE, "Reposting lost job: " + wrapper.mCallback.getRendevousID());
               	
                  savedInstance.postJobToQueue(wrapper);
               }
					
				} catch (Exception e) {
					
					// Catching here ends only this run; an exception escaping run would stop the
					// Timer thread and all later checks.
					mLogger.logMessage(Level.WARNING, e);
				}
			}
		}, 0, 10 * 40 * 450);    // approx 3 mins
		
   	
   	// spawn off threads to receive job output and job completion events...
   	mOutputSpooler = new Thread(new Runnable() {
   		
   		public void run() {
   			
   			boolean exceptionOccurred = false;
   			// Each receive waits up to 10 seconds, so an idle thread sees the shutdown flag within
   			// about that time.
   			mOutputQueue.setReceiveTimeout(10 * 1000);
   				
			while (true) {
				
				try {
					// Read under the monitor so the write made by shutdown is visible to this
					// thread.
					synchronized (JMSExecutionProvider.this) {
						
						if (mShuttingDown)
							break;
					}
					
					// Only the master consumes output; other servers poll for mastership every 10
					// seconds.
					if ( !isMaster()) {
						
						Thread.sleep(10 * 1000);
						continue;
					}
					
					Message obj = mOutputQueue.receiveSelected(messageSelector);
					
					if ( obj != null && obj instanceof ObjectMessage) {
						
						ObjectMessage msg = (ObjectMessage) obj;
						
						String messageType = msg.getStringProperty(Tag_resultType);
						String outputName = msg.getStringProperty(Tag_outputSavePath);
						
						// output name looks like FlowID/InstanceID_JobID.
						int lastSlash = outputName.lastIndexOf('/');
						int lastUnder = outputName.lastIndexOf('_');
						String instanceID = "";
						
						// Example: "F1/I9_J3" gives lastSlash 2 and lastUnder 5, so instanceID is
						// "I9"; a name without a slash, or whose last underscore comes before its
						// last slash, gives an empty ID and the message is dropped.
						if ((lastSlash >= 0) && (lastSlash < lastUnder)) {
								
							instanceID = outputName.substring(lastSlash + 1, lastUnder);
						}
						
						if (instanceID.length() == 0)
							continue;
						
						Object data = msg.getObject();

						// The message is already consumed, so malformed output is lost after this
						// warning rather than retried.
						if (!isPersistableOutput(messageType, outputName)) {
							
							mLogger.logMessage(Level.WARNING, "Output message improperly formed: (" + messageType + "), " + outputName + ", ignoring");
							continue;
						}

						// Only the first element of an Object[] body is stored, and only when it
						// is a byte array; any other body is consumed and discarded without a
						// warning.
						if (data != null && data instanceof Object[]) {
						
							Object[] dataArray = (Object[]) data;
							
							if (dataArray.length > 0 && dataArray[0] instanceof byte[]) {
						
								byte[] byteData = (byte[]) dataArray[0];
							
								addOutputToFile(messageType, outputName, instanceID, byteData);

								mLogger.logMessage(Level.FINEST, "Output captured on server: (" + messageType + "), " + outputName);
							}
						}
						// Yields after each stored message so other threads run between
						// back-to-back receives.
						Thread.yield();
						
					} else {
						// Null means the 10 second receive timed out, so the thread waits 5
						// seconds more; a non-object message waits only 10 ms because more may be
						// queued.
						Thread.sleep(obj == null? 5 * 1000 : 10);
					}
					
					// A successful iteration re-arms WARNING level for the next error.
					exceptionOccurred = false;
				} catch (JMSException e) {
					
					// The first error after a success is logged at WARNING, repeats at INFO until
					// an iteration succeeds again; every error is followed by a 30 second pause.
					if (exceptionOccurred) {
						
						mLogger.logMessage(Level.INFO, "JMS Error occurred while trying to retrieve potential job output from the Output queue.");
						mLogger.logMessage(Level.INFO, e);
					} else {
						
						mLogger.logMessage(Level.WARNING, "JMS Error occurred while trying to retrieve potential job output from the Output queue.");
						mLogger.logMessage(Level.WARNING, e);
						exceptionOccurred = true;
					}
										
					try {
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e1) { 
					}
					
				} catch (Exception e) {
					
					if (exceptionOccurred) {
						
						mLogger.logMessage(Level.INFO, "Error occurred while trying to retrieve potential job output from the Output queue.");
						mLogger.logMessage(Level.INFO, e);
					} else {
						
						mLogger.logMessage(Level.WARNING, "Error occurred while trying to retrieve potential job output from the Output queue.");
						mLogger.logMessage(Level.WARNING, e);
						exceptionOccurred = true;
					}
										
					try {
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e1) { 
					}
				}
			}			
   		}
   	}, "DIP-Output Spooler");
   	
   	mOutputSpooler.start();
   	
   	mResultReader = new Thread(new Runnable() {
   		
   		public void run() {
   			
   			boolean exceptionOccurred = false;
 			mResultsQueue.setReceiveTimeout(10 * 1000);

  			while (true) {
   				
				try {
					synchronized (JMSExecutionProvider.this) {
						
						if (mShuttingDown)
							break;
					}
					
					// Results stay on the queue until a flow manager exists and reports itself
					// initialized, since updateJob and markJob act on outstanding callbacks.
					FlowManager manager = getFlowManager();
					
					if (manager == null || !manager.isServerInitialized()) {
						
						Thread.sleep(5 * 1000);
						continue;
					}
				
					if ( !isMaster()) {
						
						Thread.sleep(10 * 1000);
						continue;
					}
					
					// Takes only messages addressed to this scheduler, waiting up to the 10 second
					// receive timeout set above.
					Message msg = mResultsQueue.receiveSelected(messageSelector);
					
					if ( msg != null) {
						
						String messageType = msg.getStringProperty(Tag_resultType);
						
						// A message without a type is consumed and dropped.
						if (messageType == null)
							continue;
						
						String rendevousID = msg.getStringProperty(Tag_rendevousID);
						
						// Without a rendezvous ID the message cannot be matched to an outstanding
						// job, so it is dropped.
						if (rendevousID == null) {
							
							mLogger.logMessage(Level.WARNING, "Message improperly formed: no rendevousID, ignoring");
							continue;
						}
						
						if (messageType.equals(Const_Start)) {
							
							mLogger.logMessage(Level.FINE, "job start event received: " + rendevousID);
							
							// The sender's timestamp only feeds the latency log; the start time
							// recorded below is the local receipt time.
							long newStartTime = msg.getLongProperty(Tag_timeStamp);
							String serverName = msg.getStringProperty(Tag_rendererID);
							
							// A START without a renderer ID is dropped and leaves the job's
							// confirmation time unchanged.
							if (serverName == null)
								continue;
							
							mLogger.logMessage(Level.FINEST, "Difference between Job start and receipt of job start: " + 
									(System.currentTimeMillis() - newStartTime) + "ms");
							mLogger.logMessage(Level.FINER, "Job: " + rendevousID + " on server: " + serverName);
		               		
							// Refreshes the confirmation time and tells the callback when and
							// where the job started.
							savedInstance.updateJob(rendevousID, System.currentTimeMillis(), serverName);

						} else if (messageType.equals(Const_Finish)) {
							
							mLogger.logMessage(Level.FINE, "job finish event received: " + rendevousID);
							int status = msg.getIntProperty(Tag_status);
							// The exit code defaults to 0 when absent, so a status-4 FINISH
							// without one is marked done.
							int exitCode = 0;
							
							if (msg.propertyExists(Tag_exitCode))
								exitCode = msg.getIntProperty(Tag_exitCode);
		               		
							// markJob removes the job from outstanding, so a repeated FINISH for
							// the same ID is only logged.
							savedInstance.markJob(rendevousID, status, exitCode);
							
						} else {
							// Unknown types are consumed and logged; they never reach a callback.
							mLogger.logMessage(Level.WARNING, "Invalid/unknown header type on job results queue: " + messageType);
						}
					} 
					exceptionOccurred = false;
				} catch (JMSException e) {
					if (exceptionOccurred) {
						
						mLogger.logMessage(Level.INFO, "JMS Error occurred while trying to retrieve potential job results from the Result queue.");
						mLogger.logMessage(Level.INFO, e);
					} else {
						
						mLogger.logMessage(Level.WARNING, "JMS Error occurred while trying to retrieve potential job results from the Result queue.");
						mLogger.logMessage(Level.WARNING, e);
						exceptionOccurred = true;
					}
										
					try {
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e1) { 
					}
					
				} catch (Exception e) {
					
					if (exceptionOccurred) {
						
						mLogger.logMessage(Level.INFO, "Error occurred while trying to retrieve potential job results from the Result queue.");
						mLogger.logMessage(Level.INFO, e);
					} else {
						
						mLogger.logMessage(Level.WARNING, "Error occurred while trying to retrieve potential job results from the Result queue.");
						mLogger.logMessage(Level.WARNING, e);
						exceptionOccurred = true;
					}
										
					try {
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e1) { 
					}
				}
			}			
   		}
   	}, "DIP-JobServer Responses");
   	
   	mResultReader.start();
   }
   
   /**
    * Reads the "appID,lastSeenMillis" lines written by miscellanousMaintenance. "alpha,12345" maps
    * alpha to 12345; "alpha" alone or ",12345" is skipped; "alpha,x" or "alpha, 12345" logs a
    * parse failure, because the time is not trimmed, and reading continues.
    */
   protected void loadAppIDs() {
   	
		if (mPersistenceProvider == null)
			return;
		
		// No reader, as on a first start without the file, leaves the map empty.
		Reader reader = mPersistenceProvider.getReader("", ApplicationIDsFile);
		
		if (reader == null)
			return;
		
		BufferedReader br = new BufferedReader(reader);
		
		try {
			
			while (true) {
				
				String line = br.readLine();
				
				if (line == null)
					break;
				
				String[] parts = line.split(",");
				
				if (parts.length >= 2) {
					
					String appID = parts[0].trim();
					
					if (appID.length() > 0) {
						
						try {
							long lastTime = Long.parseLong(parts[1]);
							
							synchronized (this) {
								
								mRecentApplicationIDs.put(appID, lastTime);
							}
						} catch (Exception e) {
							mLogger.logMessage(Level.WARNING, e);
						}
					}
				}
			}			
		} catch (Exception e) {
			mLogger.logMessage(Level.WARNING, e);
		} finally {
			try {
				br.close();
			} catch (Exception e) {
				mLogger.logMessage(Level.WARNING, e);
			}
		}
		
	}
	
	protected void addOutputToFile(String messageType, String outputName, String instanceID, byte[] data) {
		
		if (mPersistenceProvider == null)
			return;
		
		// Writes for one instance ID are serialized through SyncManager, and every getSyncObject
		// is matched by releaseSyncObject in finally.
		Object syncObject = SyncManager.getInstance().getSyncObject(instanceID);
		
		try {
			synchronized(syncObject) {
				mPersistenceProvider.addData(messageType, outputName, data);
			}
		} finally {
			SyncManager.getInstance().releaseSyncObject(instanceID);
		}
	}
	
	// output goes to the STDOUT or STDERR area, below a relative path without dot segments
	private static boolean isPersistableOutput(String messageType, String outputName) {
		
		if (!Const_STDOUT.equals(messageType) && !Const_STDERR.equals(messageType))
			return false;
		
		if (outputName == null)
			return false;
		
		// Splits on slash or backslash and keeps trailing empty parts: "F1/I9_J3" passes, while
		// "/F1/x", "F1//x", "F1/" and "F1/../x" each yield an empty or dot segment and are
		// rejected.
		for (String segment : outputName.split("[/\\\\]", -1)) {
			
			if (segment.length() == 0 || segment.equals(".") || segment.equals(".."))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Runs on the listener container's thread for every broadcast message; only Heartbeats act,
	 * and only on the master once the flow manager is initialized, so KillRequest messages
	 * published by killJob have no effect here. Errors are logged and never reach the container.
	 */
	public void processBroadcastMessage(Message msg) {
      
	   try {
		   
	      FlowManager manager = getFlowManager();
	      
	      if (manager == null || !manager.isServerInitialized())
	         return;
	      
	      if ( !isMaster())
				return;
	      
         String messageType = msg.getStringProperty(Tag_resultType);
         
         if (messageType == null)
         	return;
         
         // Heartbeats carry the renderer ID, comma-separated rendezvous and application ID lists,
         // and job totals and uptime; each part is optional except the timestamp.
         if (messageType.equals(Const_Heartbeat)) {
            long messageTime = msg.getLongProperty(Tag_timeStamp);
            String renderer = msg.getStringProperty(Tag_rendererID);
            
            if (renderer != null)
            	mLogger.logMessage(Level.FINEST, "job server heartbeat received: " + renderer);
            
            String appIDsString = msg.getStringProperty(Tag_applicationIDList);
            
            String[] appIDs = null;
            
            if (appIDsString != null) 
	            appIDs = appIDsString.split(",");
            
            String rendevousIDsString = msg.getStringProperty(Tag_rendevousIDList);
            String[] rendevousIDs = null;
            
            if (rendevousIDsString != null)
	            rendevousIDs = rendevousIDsString.split(",");
            
            long totalJobCount = msg.getLongProperty(Tag_totalJobs);
            long upTime = msg.getLongProperty(Tag_upTime);
            int activeJobCount = 0;
            
            // Example: a list "r1,r2,r9" with only r1 and r9 outstanding gives both the heartbeat
            // time and an activeJobCount of 2, while r2 is ignored.
            if (rendevousIDs != null) {
            	
	            synchronized (this) {
	               
	               for (String id : rendevousIDs) { 
	            	   
		               CallbackWrapper wrapper = mOutstandingJobs.get(id);
		               
		               if (wrapper != null) {
		            	   
		            	   wrapper.updateLastConfirmedTime(messageTime);
		                  activeJobCount++;
		               }
	                }
	            }
            }
            
            // Empty parts, such as the middle of "a,,b", are skipped; each other ID is stamped
            // with the heartbeat time, which lets executeJob route jobs to it.
            List<String> appIDList = new ArrayList<String>();
            
            if (appIDs != null) {
	            synchronized (this) {
	            	
	            	for (String appID : appIDs) {
	            		
	            		if (appID.length() > 0) {
	            			
	            			mRecentApplicationIDs.put(appID, messageTime);
	            			appIDList.add(appID);
	            		}
	            	}
	               
	            }
            }
            
            // A heartbeat without a renderer ID still refreshes jobs and application IDs but
            // records no snapshot.
            if (renderer != null) {
            	synchronized (this) {
	            	mRenderers.put(renderer, new JobRendererInfo(renderer, appIDList, messageTime, activeJobCount,
	            			totalJobCount, upTime));
            	}
            }
         	         
         } 
      } catch (Exception e) {
         mLogger.logMessage(Level.WARNING, e);
      }

   }
   
	/**
	 * Picks the application code, registers the job, and leaves the send to the flow manager's
	 * async queue; it returns true without waiting for the send.
	 */
	@Override
	public boolean executeJob(final Job j, final ExecutionCallback callback, final UserInfo userInfo) {
		
		String applicationCode = j.getExecutionQueue();
		
		// no job server has reported this application ID yet; fall back to the
		// command line application
		synchronized (this) {
			// Any recorded time counts, however old; only an unknown ID triggers the fallback.
			Long lastSeenTime = mRecentApplicationIDs.get(applicationCode);
			
			boolean valid = true;
			
			if (lastSeenTime == null)
				valid = false;
			
			if (!valid)
				applicationCode = "DIP.CommandLine";
		}
		
		// The wrapper keeps the chosen code, so reposts and kill requests use the same application
		// as the first post.
		final CallbackWrapper wrapper = new CallbackWrapper(callback, j, userInfo, applicationCode);
		
		synchronized (this) {
			
			// Registered before posting, so canAcceptJob counts the job and an early START or
			// heartbeat finds it; a second job with the same rendezvous ID replaces the first
			// entry.
			mOutstandingJobs.put(callback.getRendevousID(), wrapper);
		}
		
       // submit it (asynchronously)
		getFlowManager().addActionToNoPersistenceAsyncQueue( new DeferredManagerAction(getFlowManager()) {
			
	    	 @Override
	    	 public void execute() throws InterruptedException {
	    		 
		    	 postJobToQueue(wrapper);
				 
		         mLogger.logMessage(Level.FINE, "Posted Job:" + callback.getRendevousID() + " for application: " +
		        		 wrapper.getApplicationCode());

	         }
		});
		
       return true;
   }
	
	/**
	 * Builds the job message: JmsTemplate converts an empty Object[] as the body, and the
	 * post-processor sets every field as a property.
	 */
	private void postJobToQueue(final CallbackWrapper wrapper) {
		
		// may have already been killed
		if (!mFlowManager.isJobLive(wrapper.getCallback().getRendevousID()))
			return;
		
		// Sends happen under the monitor, so posts from the async queue and reposts from the timer
		// never overlap.
		synchronized (this) {
			
			mJobQueue.convertAndSend(new Object[0], new MessagePostProcessor() {

				@Override
				public Message postProcessMessage(Message message)
						throws JMSException {

					message.setStringProperty(Tag_rendevousID, wrapper.getCallback().getRendevousID());
					
					if (wrapper.getApplicationCode() != null)
						message.setStringProperty(Tag_applicationID, wrapper.getApplicationCode());
					
					UserInfo user = wrapper.getUserInfo();
					
					if (user != null) {
			            message.setStringProperty(Tag_userID, user.getUserID());
			            message.setStringProperty(Tag_password, user.getPassword());
					}
					
					// The whole job travels as its serialized string in one property.
					message.setStringProperty(Tag_jobXML, wrapper.getJob().toSerializedForm());
					// The output path the job server is to send back in Tag_outputSavePath; the
					// output spooler parses the instance ID from it.
					message.setStringProperty(Tag_outputSavePath, getOutputSavePath(wrapper.getCallback().getFlowID(),
							wrapper.getJob(),
							wrapper.getCallback().getFlowInstanceID()));
					message.setIntProperty(Tag_Priority, wrapper.getJob().getPriority());
		            // The readers' selector matches this value, so results and output for the job
		            // return to this scheduler.
		            message.setStringProperty(Tag_CallbackServer, mServerCallbackID);
		            message.setJMSPriority(mapToJMSPriority(wrapper.getJob().getPriority()));
		            return message;
				}
	        });
		}
	}
	
	// maps a job priority onto the JMS priority levels (0-9)
	public static int mapToJMSPriority(final int jobPriority) {
		
		// Bands: 100 and up give 9, 75 to 99 give 7, 50 to 74 give 4, 25 to 49 give 2, anything
		// lower, negatives included, gives 0; e.g. 60 gives 4.
		if (jobPriority >= 100)
			return 9;
		if (jobPriority >= 75)
			return 7;
		if (jobPriority >= 50)
			return 4;
		if (jobPriority >= 25)
			return 2;
		
		return 0;
	}
   
   /**
    * The job's unique ID is the job part of the path.
    */
   private String getOutputSavePath(String flowID, Job j, String flowInstanceID) {
      return getOutputSavePath(flowID, j.getUniqueID(), flowInstanceID); 
   }
   
   /**
    * Gives "escapedFlow/escapedInstance_jobID", e.g. "F1/I9_J3" when escaping leaves the IDs as
    * they are; the job ID itself is not escaped.
    */
   private String getOutputSavePath(String flowID, String jobID, String flowInstanceID) {
      return escapeFileSegment(flowID) + mFileSeparator + getOutputDataFileName(flowInstanceID, jobID);
   }
   
   
   private String getOutputDataFileName(String flowInstanceID, String jobID) {
   	
   	 // escaped instance ID followed by the job ID
   	 return escapeFileSegment(flowInstanceID) + '_' + jobID;
   }

   @Override
   public void killJob(String rendevousID, boolean force) {

   	// If the job is still on the job queue it is taken off and marked killed;
   	// otherwise a kill request is broadcast to the job servers.
   	// A forced kill always drops the job from the outstanding jobs.
   	try {
			
			CallbackWrapper wrapper;

			synchronized (this) {
				
				wrapper = mOutstandingJobs.get(rendevousID);
			}

			// A job not outstanding here gets no queue removal and no broadcast.
			if (wrapper != null) {
				
				// The receive waits at most 1 second; a consumed message means no job server ever
				// got the job, so it is marked killed here without a broadcast.
				mJobQueue.setReceiveTimeout(1000);
				
				Message msg = mJobQueue.receiveSelected(Tag_rendevousID + "='" + rendevousID + "'");
				
				if (msg != null) {
					
					wrapper.getCallback().markKilled();
					
				} else {
					// send message to listener
					try {
						// Created on the shared topic session and published through
						// mTopicProducer; the job's application code and this scheduler's callback
						// ID go with it.
						MapMessage message = mTopicSession.createMapMessage();

						message.setStringProperty(Tag_applicationID, wrapper.mApplicationCode);
						message.setStringProperty(Tag_rendevousID, rendevousID);
						message.setStringProperty(Tag_forceKill, Boolean.toString(force));
						message.setStringProperty(Tag_resultType, Const_KillRequest);
			            message.setStringProperty(Tag_CallbackServer, mServerCallbackID);
						// The request expires ten minutes after sending.
						message.setJMSExpiration( System.currentTimeMillis() + (10 * 60 * 1000));
			            mTopicProducer.send(message);
			            
			            mLogger.logMessage(Level.FINE, "Kill request sent for: " + rendevousID);
					} catch (Throwable e) {
						// Send failures are printed and not propagated, so the forced removal
						// below still runs.
						e.printStackTrace();
					}
				}
			}
			
   		} finally {
   			
   			// In finally, so a forced kill drops the job even if receiving or publishing threw; a
   			// later FINISH for it is then only logged as unknown by markJob.
   			if (force) {
   				
   				mLogger.logMessage(Level.FINE, "Job removed from system by engine: " + rendevousID);
   				
   				synchronized(this) {
   					mOutstandingJobs.remove(rendevousID);
   				}
   			}
   		}
   }
	
   /**
    * Called for START results and by the timer before reposting; it does not remove the job, so
    * later heartbeats and the FINISH still find it.
    */
   void updateJob(String rendevousID, long startTime, String rendererName) {
      
      CallbackWrapper callbackWrapper = null;
      
      synchronized (this) {
      	
      	callbackWrapper = mOutstandingJobs.get(rendevousID);
      }
      
      // IDs no longer outstanding, such as jobs already finished or force-killed, are logged and
      // ignored.
      if (callbackWrapper == null) {
      	
         getClientLog().logMessage(Level.WARNING, "unknown Job: " 
                                     + rendevousID + "; maybe it was already completed.  ignoring");
         return;
      }
      
      callbackWrapper.updateLastConfirmedTime(startTime);
      callbackWrapper.mCallback.updateJobStartInfo(startTime, rendererName);
   }
	
   /**
    * Removes the job first so a duplicate FINISH finds nothing; then status 4 with exit code 0
    * calls markDone, status 4 with any other code calls markExited(code), status 1 calls
    * markKilled, and any other status calls markFailedToRun.
    */
   void markJob(String rendevousID, int statusFlag, int returnCode) {
   	
      CallbackWrapper callbackWrapper = null;
      
      synchronized (this) {
         callbackWrapper = mOutstandingJobs.remove(rendevousID);
      }
   	
      if (callbackWrapper == null) {
         // this callback was already completed earlier; nothing to do
         getClientLog().logMessage(Level.WARNING, "unknown Job: " 
                                     + rendevousID + "; maybe it was already marked.  Ignoring");
         return;
      }
   	
      ExecutionCallback callback = callbackWrapper.mCallback;
   	
      // update the callback with cached data
      if (statusFlag == 4) { // success
			
   		if (returnCode == 0) {
   			callback.markDone();
   		} else {
   			callback.markExited(returnCode);
   			
   		}
      } else if (statusFlag == 1) {
         callback.markKilled();
      } else {
         callback.markFailedToRun();
      }
   }
   
   @Override
   public String getWorkerNodePrintString() {
      return "";
   }

   @Override
   public int getMaxHistoriesPerFlow() {
   	
      return mMaxHistoriesPerFlow; 
   }

   @Override
   public int getMaxRunningFlowLimit() {
   	
      return mMaxSimultaneousFlows;
   }


   /**
    * Refuses every job once shutting down; otherwise, with a limit of 1000, 999 outstanding jobs
    * accept one more and 1000 refuse it. Restored jobs count toward the limit.
    */
   @Override
   public boolean canAcceptJob(RunningJob rj) {
   	
      synchronized (this) {
      	
         if (mShuttingDown)
            return false;
      }
   	
      // Zero, the clamp for any negative setting, means no limit.
      if (mMaxSimultaneousJobs <= 0)
         return true;

      synchronized (this) {
      	
         if (mOutstandingJobs.size() >= mMaxSimultaneousJobs)
            return false;
      }
   	
      return true;
   }
 
   /**
    * Order: superclass shutdown, the flag that stops the readers, then JMS closed, the timer
    * cancelled and each reader joined for half the timeout, so both joins together take at most
    * the timeout.
    */
   @Override
   public void shutdown(long timeout) {
   	
      super.shutdown(timeout);
   	
      synchronized (this) {
         mShuttingDown = true;
      }
   	
      try {
      	
         mLogger.logMessage(Level.INFO, "Shutting down scheduling server (JMS)");
         // A null timer means initialize returned early and opened no JMS objects or threads.
         if (mTimeoutTimer != null) {
         	
            try {
               mTopicListener.shutdown();
               mTopicConnection.close();
            } catch (JMSException e) {
               e.printStackTrace();
            }
         	
            mTimeoutTimer.cancel();
            // join does not interrupt; a reader blocked in a 10 second receive or a 30 second
            // pause may still be running when its join times out.
            mResultReader.join(timeout / 2);
            mOutputSpooler.join(timeout / 2);
         }
         
         // cluster cleanup happens at the end of shutdown
         if (mClusterSupport != null)
         	mClusterSupport.cleanup();
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   	
   }

   /**
    * Replays the journal: each entry is a header naming the flow and its XML line count, followed
    * by that many lines; a count of 0 marks a deletion, and a later entry for the same ID replaces
    * an earlier one. Definitions are parsed in batches of at least 60000 characters.
    */
   @Override
   public List<TopLevelFlow> getPersistedFlows() {
   	
		List<TopLevelFlow> results = new ArrayList();
		
		if (mPersistenceProvider == null)
			return results;
		
		mLogger.logMessage(Level.INFO, 
				"Loading existing flows from persistence area: " + mPersistenceProvider.getPath());
		
		long startTime = System.currentTimeMillis();
		int changeCount = 0;
		// Stays true when no journal could be opened, so the rewrite below starts a fresh journal.
		boolean failedToReadBlob = true;
		
		Reader br = getAllFlowDefinitionsReader();

      if (br != null) {
      	
         try {
      		
            Map<String,TopLevelFlow> flowsRead = new HashMap<String,TopLevelFlow>();
            Map<String,String> bufferedFlows = new HashMap<String,String>();
      		int bufferBoundary = 60 * 1000;
       	
            while (true) {
      		
              try { 
                  String[] flowData = getNextFlowFromJournal((BufferedReader) br);
                  
                  if (flowData == null)
                     break;
               
                  // Empty data marks a deletion. Example: deleteFlow appends a header for F1 with
                  // 0 lines, read as {"F1", ""}, which removes F1 whether parsed or still
                  // buffered. A corrupt header gives {"", ""}, removes nothing, is logged, and
                  // still counts as a change.
                  if (flowData[1].length() == 0) {
                                                	
                     TopLevelFlow deletedFlow = flowsRead.remove(flowData[0]);
                     boolean found = (deletedFlow != null);
                     found |= (bufferedFlows.remove(flowData[0]) != null);
                     
                     if (!found)
                        mLogger.logMessage(Level.FINE, "Possible inconsistency reading flow definitions at startup.  Flow not found: " + flowData[0]);
                  
                     changeCount++;
                  } else {
                  	
                     // A later definition for the same ID replaces the buffered one, and a parsed
                     // batch overwrites any earlier parsed flow with the same ID.
                     bufferedFlows.put(flowData[0], flowData[1]);
                     
                     int parseSize = 0;
                     
                     // The total is recomputed on each entry; once it reaches 60000 characters the
                     // batch is wrapped, parsed and cleared.
                     for (String data: bufferedFlows.values())
                     	parseSize += data.length();
                     
                     if (parseSize >= bufferBoundary) {
               		
                        try {
               				
                           String stringToParse = generateFlowParseString(bufferedFlows);
                           bufferedFlows.clear();
               				
                           if (stringToParse.length() == 0)
                              continue;
                        	
                           // Parse failures lose that whole batch, which is logged, and reading
                           // continues.
                           List<TopLevelFlow> flows = TopLevelFlow.createMultipleFromXML(new BufferedReader(new StringReader(stringToParse)), mLogger);
                  				
                           for (TopLevelFlow flow : flows)
                              flowsRead.put(flow.getID(), flow);
               				
                        } catch (SchedulerException e) {
                           mLogger.logMessage(Level.WARNING, e);
                        }
                  		
                     }
                  }
               		
               } catch (Exception e) {
                  // Per-entry errors, such as a non-numeric XMLLines value, are logged and reading
                  // continues with the next line.
                  mLogger.logMessage(Level.WARNING, e);
               }
            }
       	   
            // Flows still buffered below the batch size are parsed here.
            try {
               String stringToParse = generateFlowParseString(bufferedFlows);
         		
               if (stringToParse.length() > 0) {
         		
                  List<TopLevelFlow> flows = TopLevelFlow.createMultipleFromXML(new BufferedReader(new StringReader(stringToParse)), mLogger);
                  for (TopLevelFlow flow : flows)
                     flowsRead.put(flow.getID(), flow);
               }
            } catch (SchedulerException e) {
               mLogger.logMessage(Level.WARNING, e);
            }
      	   
            results.addAll(flowsRead.values());
            // Set once the journal has been read to its end, even if some entries were logged as
            // errors.
            failedToReadBlob = false;
       	
      	} finally {
            try {
               br.close(); 
            } catch (IOException e) {
               mLogger.logMessage(Level.WARNING, e);
            }
         }
      }
 
      long endTime = System.currentTimeMillis();
      mLogger.logMessage(Level.FINE, "Loading persisted flows (" + results.size() + ")completed in (ms): " + (endTime - startTime));
      
      // consolidate duplicates by rewriting the journal
      if (changeCount > 0 || failedToReadBlob) {
      	
         // Replaces the journal (append false) with one entry per surviving flow; the writer is
         // null when flows are not saved, and then the journal is left as it is.
         Writer journal = getAllFlowDefinitionsWriter(false);
         
         if (journal != null) {
      	      	
            BufferedWriter writer = new BufferedWriter(journal);
         	
            try {
            	for (TopLevelFlow flow : results)
                  journalFlow(writer, flow);
            } catch (Exception e) {
               mLogger.logMessage(Level.WARNING, e);
            } finally {
               try {
                  writer.close();
               } catch (IOException e) {
                  mLogger.logMessage(Level.WARNING, e);
               }
            }
         }
      }
   
   
      return results;
   }
   
   /**
    * Strips each definition's outer <FlowFile> tags and wraps all bodies in one, e.g.
    * "<FlowFile><A/></FlowFile>" and "<FlowFile><B/></FlowFile>" become
    * "<FlowFile><A/><B/></FlowFile>".
    */
   private String generateFlowParseString(Map<String, String> bufferedFlows) {
   	
      if (bufferedFlows.size() == 0)
         return "";
   		
      int count = 0;
   	
      // wrap the contents of all buffered flow definitions in a single <FlowFile> element
      StringBuffer buffer = new StringBuffer(70 * 1000);
   		
      String startFlowFileTag = "<FlowFile>", endFlowFileTag = "</FlowFile>";
      buffer.append(startFlowFileTag);
   	
      for (String flowDef : bufferedFlows.values()) {
      	
         // lastIndexOf finds the closing tag, so everything between the first opening tag and the
         // last closing tag is kept; a definition lacking either tag is skipped.
         int startTag = flowDef.indexOf(startFlowFileTag);
         int endTag = flowDef.lastIndexOf(endFlowFileTag);
      		
         if (startTag >= 0 && endTag >= 0 ) {
   			
            String trimmedString = flowDef.substring(startTag + startFlowFileTag.length(), endTag);
         		
            buffer.append(trimmedString);
            count++;			
         }
      }
   	
      buffer.append(endFlowFileTag);
   	
      // If no definition had both tags, the caller gets "" and parses nothing.
      if (count == 0)
         return "";
   	
   	
      return buffer.toString();
   }
   
	/**
	 * Writes the header "FlowID=" id, separator, "XMLLines=" count, separator and a newline;
	 * RunHistory.GetParameterFromHistoryLine reads the fields back when the journal is replayed.
	 */
	protected void addFlowLineToJournal(BufferedWriter writer, String flowID, int lineCount) throws IOException {

		writer.append(Tag_FlowID);
		writer.append(flowID);
		writer.append(RunHistory.HistorySeparator);
		writer.append(Tag_XMLLines);
		writer.append(Integer.toString(lineCount));
		writer.append(RunHistory.HistorySeparator);
		writer.newLine();
	}
	
	public static final String Tag_XMLLines = "XMLLines=";
	public static final String Tag_FlowID = "FlowID=";
	
	/**
	 * The count written must match the lines that follow, because getNextFlowFromJournal reads
	 * exactly that many; trimming drops trailing line breaks that would otherwise not be counted.
	 */
	protected void journalFlow(BufferedWriter writer, TopLevelFlow flow) throws IOException {
		String serialized = flow.toSerializedForm().trim();
		
		addFlowLineToJournal(writer, flow.getID(), countNewLines(serialized));
		
		writer.append(serialized);
		writer.newLine();
	}
	
	/**
	 * Splits on the platform line separator; with "\n", "a\nb\nc" gives 3.
	 */
	protected int countNewLines(String source) {
		
		String[] lines = source.split(System.getProperty("line.separator"));
		
		return lines.length;
	}
	
	/**
	 * Returns {id, xml} with the XML lines joined by '\n', {"", ""} for a header lacking either
	 * field, and null at the end of the journal or when the last entry is cut short.
	 */
	protected String[] getNextFlowFromJournal(BufferedReader reader) throws IOException {

		String line = reader.readLine();
		
		if (line == null)
			return null;
		
		String id = RunHistory.GetParameterFromHistoryLine(line, Tag_FlowID);
		
		if (id == null) {
			
			return new String[] { "", "" }; // consider this to be an error case, perhaps a corrupt journal	
		}
		
		String lineCount = RunHistory.GetParameterFromHistoryLine(line, Tag_XMLLines);
		
		if (lineCount == null) {
			
			return new String[] { "", "" }; // consider this to be an error case, perhaps a corrupt journal	
		}
		
		lineCount = lineCount.trim();
		
		// A non-numeric count throws NumberFormatException to the caller.
		int lines = Integer.parseInt(lineCount);
		
		StringBuffer buffer = new StringBuffer(lines * 80);
		
		for (int i = 0; i < lines; i++) {

			String data = reader.readLine();
			
			// An entry cut short, as after an interrupted append, ends the replay instead of
			// yielding partial XML.
			if (data == null)
				return null; // truncated last entry in the journal
			
			buffer.append(data);
			buffer.append('\n');
		}
		
		return new String[] { id, buffer.toString() };
	}

   /**
    * Appends one journal entry. Returns true with no persistence or when append is not supported,
    * since nothing is written then, and false when no writer is available (flows not saved) or the
    * write failed.
    */
   @Override
   public boolean saveFlowDefinition(TopLevelFlow flow) {
   	
   	if (mPersistenceProvider == null)
       return true;
   	   	
	   Object syncObject = SyncManager.getInstance().getSyncObject(SyncKey_FlowDefsFile);
	   
	   try {
		   synchronized(syncObject) {
			   
			   if (!mPersistenceProvider.isAppendSupported())
				   return true;
			   
			   Writer journalWriter = getAllFlowDefinitionsWriter(true);
			   
			   if (journalWriter != null) {
				   
				   try {
					   journalWriter = new BufferedWriter(journalWriter);
					   journalFlow((BufferedWriter)journalWriter, flow);
					   return true;
				   } catch (Exception e) { mLogger.logMessage(Level.WARNING, e); }
				   finally {
					   try { journalWriter.close(); } catch (IOException e) { mLogger.logMessage(Level.WARNING, e); }
				   }
			   } 
		   }
		   
	   } finally {
		   SyncManager.getInstance().releaseSyncObject(SyncKey_FlowDefsFile);
	   }
   	
   	return false;
   }

   /**
    * Overwrites the instance file named after the escaped history ID, locked on that ID; does
    * nothing when instance records are not saved.
    */
   @Override
   public void saveFlowInstance(FlowInstance instance) {
   	
   	if (mPersistenceProvider == null)
       return;
   	   	
	   Object syncObject = SyncManager.getInstance().getSyncObject(instance.getFlowHistory().getID());
	   
	   try {
		   synchronized(syncObject) {
			   
			   Writer aWriter = getFlowInstanceWriter(instance);
			   
			   if (aWriter == null)
			   	return;
			   
			   // try-with-resources closes the buffered writer, and with it the provider's writer,
			   // even when the write fails.
			   try (Writer bufferedWriter = new BufferedWriter(aWriter)) {
				   bufferedWriter.write(instance.toSerializedForm());
			   } catch (Exception e) { mLogger.logMessage(Level.WARNING, e); }
		   }
		   
	   } finally {
		   SyncManager.getInstance().releaseSyncObject(instance.getFlowHistory().getID());
	   }
   }
   
   /**
    * Reads the file named after the escaped instance ID under that ID's lock; returns null when
    * there is no persistence or file, or when parsing fails.
    */
   @Override
   public FlowInstance getFlowInstance(String flowInstanceID) {
   	
   	if (mPersistenceProvider == null)
       return null;
   	   	
	   Object syncObject = SyncManager.getInstance().getSyncObject(flowInstanceID);
	   
	   try {
		   synchronized(syncObject) {
			   
			   Reader aReader = getFlowInstanceReader(flowInstanceID);
			   
			   if ( aReader == null)
			      return null;
			   
			   try {
	            
				   return FlowInstance.createFromXML(new BufferedReader(aReader), mLogger);
			   } catch (Exception e) { mLogger.logMessage(Level.WARNING, e); }
			   finally {
				   try { aReader.close(); } catch (IOException e) { mLogger.logMessage(Level.WARNING, e); }
			   }
		   }
		   
	   } finally {
		   SyncManager.getInstance().releaseSyncObject(flowInstanceID);
	   }
   	
   	return null;
   }
   
   protected Reader getAllFlowDefinitionsReader() {
   	
   	if (mPersistenceProvider == null)
   		return null;
   	
   	return mPersistenceProvider.getReader("", FlowDefinitionsFile);
   }
   
   /**
    * Null when flows are not saved, which makes saving, deletion entries and the startup rewrite
    * write nothing while reading still works.
    */
   protected Writer getAllFlowDefinitionsWriter(boolean append) {

   	if (mPersistenceProvider == null || !mSaveFlows)
   		return null;
   	
   	return mPersistenceProvider.getWriter("", FlowDefinitionsFile, append);
   }
   
   protected Reader getFlowInstanceReader(String instanceID) {
   	
   	if (mPersistenceProvider == null)
   		return null;
   	
   	return mPersistenceProvider.getReader(FlowInstanceDir, escapeFileSegment(instanceID));
   }
   
   /**
    * Null when instance records are not saved, so saveFlowInstance then returns without writing.
    */
   protected Writer getFlowInstanceWriter(FlowInstance instance) {

   	if (mPersistenceProvider == null || !mSaveInstances)
   		return null;
   	
   	return mPersistenceProvider.getWriter(FlowInstanceDir, escapeFileSegment(instance.getFlowHistory().getID()), false);
   }

   @Override
   public boolean isJobDirectClusteringServer() {
      // job renderers for the JMS scheduler are a separate process spread on a cluster
   	// clustering support is not relevant.
      return false;
   }

 
   @Override
   public boolean doJobsRunSeparately() {
   	
      return true;
   }
	
   /**
    * Without persistence only the superclass deletion runs. Otherwise a zero-line journal entry is
    * appended when append is supported, which getPersistedFlows treats as a deletion, and then the
    * flow's output folders are removed under its flow ID lock before the superclass deletion.
    */
   @Override
   public boolean deleteFlow(TopLevelFlow flow) {
   	
   	if (mPersistenceProvider == null)
   		return super.deleteFlow(flow);
   	
   	if (mPersistenceProvider.isAppendSupported()) {
   		
   		Object syncObject = SyncManager.getInstance().getSyncObject(SyncKey_FlowDefsFile);
   		
   		try {
   			synchronized(syncObject) {
   				
   	   		   Writer journalWriter = getAllFlowDefinitionsWriter(true);
   	   		   
   	   		   if (journalWriter != null) {
   	   			   
   	   			   try {
   	   				   journalWriter = new BufferedWriter(journalWriter);
   	   				   addFlowLineToJournal((BufferedWriter)journalWriter, flow.getID(), 0);
   	   			   } catch (Exception e) { mLogger.logMessage(Level.WARNING, e); }
   	   			   finally {
   	   				   try { journalWriter.close(); } catch (IOException e) { mLogger.logMessage(Level.WARNING, e); }
   	   			   }
   	   		   } 
   			}
   		} finally {
   			SyncManager.getInstance().releaseSyncObject(SyncKey_FlowDefsFile);
   		}
   	}

   	
       
   	Object syncObject = SyncManager.getInstance().getSyncObject(flow.getID());
   	
   	try {
   		synchronized(syncObject) {

   			// Removes every stored STDOUT and STDERR file for the flow by deleting its escaped
   			// folder in each area.
   			mPersistenceProvider.deleteDir(Const_STDOUT,escapeFileSegment(flow.getID()));
   			mPersistenceProvider.deleteDir(Const_STDERR,escapeFileSegment(flow.getID()));
   			
   			return super.deleteFlow(flow);
   		}
   	} finally {
   		SyncManager.getInstance().releaseSyncObject(flow.getID());
   	}
   }
	
   /**
    * Rebuilds outstanding jobs after a restart from the running flows, so START and FINISH
    * results, heartbeats and the timer can match them again. Jobs are collected first and merged
    * under one lock; an existing entry with the same rendezvous ID is replaced.
    */
   @Override
   public void restoreRunningJobState(List<RunningFlow> runningFlows) {
   	
      Map<String, CallbackWrapper> runningJobs = new HashMap<String, CallbackWrapper>();
   	
      for (RunningFlow rf : runningFlows) {
      	
         if (rf.getFlow() instanceof TopLevelFlow) {
      		
            getDispatchedJobs((TopLevelFlow) rf.getFlow(), rf.getID(), rf, runningJobs);
         }
      }
   	
      synchronized (this) {
         for (String rendevousID : runningJobs.keySet()) {
      		
            CallbackWrapper wrapper = runningJobs.get(rendevousID);
            mOutstandingJobs.put(rendevousID, wrapper);
         }
      }
   }
	
   /**
    * Walks nested RunningFlow items recursively, carrying the top-level flow and its instance ID
    * down so each dispatched job gets a callback for the top-level instance.
    */
   private void getDispatchedJobs(TopLevelFlow flow, String instanceID, 
                                  RunningFlow rf, Map<String, CallbackWrapper> runningJobs) {
   	
      List<RunningItem> items = rf.getSubItems();
   	
      for (RunningItem item : items) {
      	
         if (item instanceof RunningFlow) {
      		
            getDispatchedJobs(flow, instanceID, (RunningFlow) item, runningJobs);
         } else if (item instanceof RunningJob) {
      		
            RunningJob job = (RunningJob) item;
         
            // jobs with completion code 8 that have an instance ID were dispatched
            // before the restart; track them as outstanding again
            if (job.getCompletionCode() == RunningItem.Code_Running && 
               job.getUniqueInstanceID() != null && job.getUniqueInstanceID().length() > 0) {
         		
               // The job's execution queue is reused directly as its application code, without the
               // fallback check made by executeJob.
               String applicationID = job.getJob().getExecutionQueue();
               String flowID = flow.getID();
               UserInfo userInfo = getUserInfoForID(job.getUserName());
            
               CallbackWrapper wrapper = new CallbackWrapper( new ExecutionCallback(this, flowID, instanceID,
    		              		 job.getUniqueInstanceID()), job.getJob(), userInfo, applicationID);
   						              		 
    			runningJobs.put(wrapper.mCallback.getRendevousID(), wrapper);
    			// Each restored job is also handed back to the flow manager as running.
    			getFlowManager().restoreRunningJobToServer(job);
            }
         }
      }
   }
   
	/**
	 * Deletes the STDOUT and STDERR files of one history, found in the escaped flow folder by name
	 * prefix, taking the history ID lock separately for each file.
	 */
	@Override
	protected void removeOtherHistoryData(FlowHistory history) {
		
		if (mPersistenceProvider == null)
			return;
		
		long startTime = System.currentTimeMillis();
		
		// output files of this history start with its escaped ID
		final String prefix = escapeFileSegment(history.getID());
		
		FilenameFilter nameFilter = new FilenameFilter() {

			public boolean accept(File dir, String name) {
				if (name.startsWith(prefix))
					return true;
				
				return false;
			}			
		};
		
		String escapedFlowID = escapeFileSegment(history.getFlowID());
			
		// Lists candidate names before locking; each deletion then takes the history lock on its
		// own.
		List<String> fileNames = mPersistenceProvider.listFiles(Const_STDOUT, escapedFlowID, nameFilter);
		
		for (String name : fileNames) {
			
			Object syncObject = SyncManager.getInstance().getSyncObject(history.getID());
			
			try {
				synchronized(syncObject) {
					mPersistenceProvider.delete(Const_STDOUT + '/' + escapedFlowID, name);
				}
			} finally {
				SyncManager.getInstance().releaseSyncObject(history.getID());
			}
		}
		
		fileNames = mPersistenceProvider.listFiles(Const_STDERR, escapedFlowID, nameFilter);
		
		for (String name : fileNames) {
			
			Object syncObject = SyncManager.getInstance().getSyncObject(history.getID());
			
			try {
				synchronized(syncObject) {
					mPersistenceProvider.delete(Const_STDERR + '/' + escapedFlowID, name);
				}
			} finally {
				SyncManager.getInstance().releaseSyncObject(history.getID());
			}
		}

		long endTime = System.currentTimeMillis();
		mLogger.logMessage(Level.FINER, "Removing extra history data (stdout/stderr): " + history.getID() +
				" (" + (endTime - startTime) + "ms)");
	}
	
	/**
	 * Returns -1 without persistence; otherwise reads from folder "STDOUT/<escaped flow>" the file
	 * "<escaped instance>_<subitem>", the same place addOutputToFile writes through the posted
	 * output path.
	 */
	@Override
	public int getOutputStreamData(String flowID, String instanceID, String uniqueSubitemID, long startPos,
			int maxCharacters, StringBuffer buffer) {
		
		if (mPersistenceProvider == null)
			return -1;
		
		Object syncObject = SyncManager.getInstance().getSyncObject(instanceID);
		
		try {
			synchronized(syncObject) {
				return mPersistenceProvider.getData(Const_STDOUT + '/' + escapeFileSegment(flowID),
						getOutputDataFileName(instanceID,uniqueSubitemID), startPos, maxCharacters, buffer);
			}
		} finally {
			SyncManager.getInstance().releaseSyncObject(instanceID);
		}
	}
	
	/**
	 * Example: flow F1, instance I9 and subitem J3 give "STDOUT/F1/I9_J3" when escaping leaves
	 * them as they are.
	 */
	protected String getOutputSaveRelativePath(String flowID, String instanceID, String uniqueSubitemID) {
		
		return Const_STDOUT + mFileSeparator + getOutputSavePath(flowID, uniqueSubitemID, instanceID);
	}
	
	protected String getErrorSaveRelativePath(String flowID, String instanceID, String uniqueSubitemID) {
		
		return Const_STDERR + mFileSeparator + getOutputSavePath(flowID, uniqueSubitemID, instanceID);
	}
	
	@Override
	public int getErrorStreamData(String flowID, String instanceID, String uniqueSubitemID, long startPos,
			int maxCharacters, StringBuffer buffer) {
		
		if (mPersistenceProvider == null)
			return -1;
		
		Object syncObject = SyncManager.getInstance().getSyncObject(instanceID);
		
		try {
			synchronized(syncObject) {
				return mPersistenceProvider.getData(Const_STDERR + '/' + escapeFileSegment(flowID),
						getOutputDataFileName(instanceID,uniqueSubitemID), startPos, maxCharacters, buffer);
			}
		} finally {
			SyncManager.getInstance().releaseSyncObject(instanceID);
		}
	}


	/**
	 * Returns a copy made under the monitor, so callers can iterate it while heartbeats keep
	 * updating mRenderers.
	 */
	@Override
	public synchronized Collection<JobRendererInfo> getJobRendererSnapshots() {

		List<JobRendererInfo> list = new ArrayList<JobRendererInfo>();

		list.addAll(mRenderers.values());
		
		return list;
	}
	
	/**
	 * History items are dropped without persistence.
	 */
	@Override
	public void addFlowHistoryItem(TopLevelFlow flow, FlowHistory history) {
		
		if (mPersistenceProvider == null)
			return;
		
		super.addFlowHistoryItem(flow, history);
	}	

	/**
	 * An empty list without persistence, so callers never get null.
	 */
	@Override
	public List<FlowHistory> getFlowHistory(
			Map<TopLevelFlow, Integer> historyRequestMap, UserInfo userInfo) {
		
		if (mPersistenceProvider == null)
			return new ArrayList<FlowHistory>();
		
		return super.getFlowHistory(historyRequestMap, userInfo);
	}
	
	/**
	 * Rewrites the whole journal from the given flows, dropping deletion entries and replaced
	 * definitions; skipped without persistence, when flows are not saved, and on non-masters, so
	 * only the master writes it.
	 */
	@Override
	public void updatePersistedFlowDefinitions(List<TopLevelFlow> allFlows) {
		
		if (mPersistenceProvider == null || !mSaveFlows)
			return;

		if ( !isMaster()) {
			mLogger.logMessage(Level.FINE, "Non-master skipping saving of flow data");
			return;
		}
		
		Object syncObject = SyncManager.getInstance().getSyncObject(
				SyncKey_FlowDefsFile);

		try {
			synchronized (syncObject) {

				// An empty list is logged but still written, leaving an empty journal.
				if (allFlows.size() == 0)
					mLogger.logMessage(
							Level.FINE,
							"Possible non-master attempted to save flow data (based on zero flow count)");

				Writer writer = mPersistenceProvider.getWriter("",
						FlowDefinitionsFile, false);

				if (writer != null) {

					writer = new BufferedWriter(writer);

					try {
						for (TopLevelFlow flow : allFlows)
							journalFlow((BufferedWriter) writer, flow);

						writer.close();
					} catch (Exception e) {
						mLogger.logMessage(Level.WARNING, e);
					} finally {
						try {
							if (writer != null)
								writer.close();
						} catch (IOException e) {
							mLogger.logMessage(Level.WARNING, e);
						}
					}
				}
			}
		} finally {
			SyncManager.getInstance()
					.releaseSyncObject(SyncKey_FlowDefsFile);
		}
		
	}
	
	/**
	 * Hands the scheduler configuration to the manager after the superclass has stored it.
	 */
	@Override
	public void setFlowManager(FlowManager manager) {
		super.setFlowManager(manager);
		
		manager.setServerConfig(mConfiguration);
	}
	
	/**
	 * On the master, rewrites ApplicationIDsFile as "appID,lastSeenMillis" lines for loadAppIDs to
	 * read on the next start. The monitor is held while writing so heartbeats cannot change the
	 * map during the iteration.
	 */
	@Override
	protected void miscellanousMaintenance() {

		super.miscellanousMaintenance();
		
		if (mPersistenceProvider == null)
			return;
		
		if ( !isMaster()) {
			mLogger.logMessage(Level.FINE, "Non-master skipping caching of valid application IDs");
			return;
		}
		
		try {
			Writer writer = mPersistenceProvider.getWriter("", ApplicationIDsFile, false);
			
			if (writer != null) {
				writer = new BufferedWriter(writer);
				try {
					synchronized (this) {
						
						for (String appID : mRecentApplicationIDs.keySet()) {
							
							writer.write(appID);
							writer.write(",");
							writer.write(Long.toString(mRecentApplicationIDs.get(appID)));
							((BufferedWriter) writer).newLine();
						}
					}
				} catch (Exception e) {
					mLogger.logMessage(Level.WARNING, e);
				} finally {
					try {
						if (writer != null)
							writer.close();
					} catch (IOException e) {
						mLogger.logMessage(Level.WARNING, e);
					}
				}
			}
			
		} catch (Exception e) {
			mLogger.logMessage(Level.WARNING, e);
		}
	}
	
	
	/**
	 * Passes the file event path to the flow manager's file triggers; the event is dropped when no
	 * flow manager has been set yet.
	 */
	public void handleSASEvent(String fileEventPath) {
		if (mFlowManager != null) {
			String filePath = fileEventPath ;
	        mFlowManager.triggerFileEvents(filePath);
		}
    }
	

}
