package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.PIPClusterSupport;
import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.JMSExecutionProvider;
import com.ralnoro.scheduler.api.servers.ip.engine.threadpool.ThreadPool;
import com.ralnoro.scheduler.api.servers.ip.engine.threadpool.WorkerThreadInterface;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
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
import javax.jms.QueueBrowser;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.springframework.jms.core.BrowserCallback;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessagePostProcessor;
import org.springframework.jms.listener.DefaultMessageListenerContainer;
import com.ralnoro.scheduler.api.servers.ip.engine.RunningItem;

/**
 * Manages all the JMS overhead for an individual JobRunner.
 */
public class JMSClientSupport {

   /** Configuration property specifies how often to check for new job messages (defaults to 10000 ms / 10 seconds) */
   public static final String Config_PollFrequency = "PIP.JobPollFrequency";

   /** Configuration property specifies how often pending JMS queue reads timeout while updating our state in the looop (defaults to 10000 ms / 10 seconds) */
   public static final String Config_ReceiveTimeout = "PIP.JMSReceiveTimeout";

   /** Configuration property that returns the maximum number of bytes to stream in a output slice message from each output stream (STDOUT, STDERR) */
   public static final String Config_OutputLimit = "PIP.OutputLimit";

   protected int mInstanceIndex;
   protected String[] mConfigFiles;
   protected JmsTemplate mJobQueue;
   protected JmsTemplate mResultsQueue;
   protected JmsTemplate mOutputQueue;
   protected List<String> mApplicationIDs;
   protected ClientLogger mLogger;
   protected JobRunner mRenderer;
   protected ILoadBalancer mLoadBalancer;

   /** How long we should sleep between polls of the job queue */
   protected long mDefaultSleep;

   /** How long to wait on the main job queue for JMS messages to appear */
   protected long mReceiveTimeout;

   /** The default size in bytes to allow each output slice to include */
   protected long mDefaultOutputLimit;
   
   /** Set to true in shutdown method */
   protected boolean mShuttingdown;

   /** Job receiver thread */
   protected Thread mMainQueueThread;

   // Use synchronized(mJobMap) to lock on access
   protected Map<String, JobRunner> mJobMap = new HashMap<String, JobRunner>();

   // Heartbeat timer
   protected Timer mHeartbeatTimer;

   // Use to record the time when the jobserver started so we can insert the uptime field on the heartbeat messages
   protected long mStartTime;

   /** Used to keep track of how many scheduling jobs this job server has executed */
   protected int mCumulativeJobCount;

   /** Configuration properties or defaults */
   protected Properties mConfigProperties;

   /** Broadcast topic that servers send message to */
   protected JmsTemplate mBroadcastTopic;

   /** Connection to broadcast topic */
   protected TopicConnection mTopicConnection;

   /** Session for the broadcast topic */
   protected TopicSession mTopicSession;

   /** Broadcast topic subscriber */
   protected MessageConsumer mTopicConsumer;

   /** Message listener for the broadcast topic */
   protected DefaultMessageListenerContainer mTopicListener;

   /** Broadcast topic publisher */
   protected MessageProducer mTopicProducer;


   public JMSClientSupport(Properties configProperties, ClientLogger logger, JobRunner runner, ILoadBalancer balancer) {

      // 1.) Store the configuration properties or defaults
      mConfigProperties = configProperties;

      // 2.) Place a reference to the logger that we will use to log job output here
      mLogger = logger;

      // 3.) Record the start time and keep track of how many jobs we run
      mStartTime = System.currentTimeMillis();
      mCumulativeJobCount = 0;

      // 4.) Keep track of the renderer
      mRenderer = runner;

      // 5.) Keep track of the load balancer and set the callback
      balancer.setClientSupport(this);

      // 6.) Get the application ids served by the runner
      List<String> applicationIDs = runner.getApplicationIDs();

      // An empty id list is only logged. Construction continues.
      if(applicationIDs.size() == 0) {
         logger.logMessage(Level.SEVERE, "There are no application ids specified for \"" + runner.getName() + "\" renderer");
      }

      // 7.) We store our own copy of the application ids
      mApplicationIDs = new ArrayList<String>();
      for(String id : applicationIDs) {
         mApplicationIDs.add(id);
      }

      // 8.) Also keep track of the rendering load balancer
      mLoadBalancer = balancer;

      // 9.) Rescue some parameters from the configuration
      // A.) Default run frequency of 10 seconds
      mDefaultSleep = PIPClusterSupport.getLongValue(configProperties, Config_PollFrequency, 10000, logger);

      // B.) Default JMS queue receive timeout of 10 seconds
      mReceiveTimeout = PIPClusterSupport.getLongValue(configProperties, Config_ReceiveTimeout, 10000, logger);

      // C.) Get the output slice maximum size in bytes
      mDefaultOutputLimit = PIPClusterSupport.getLongValue(configProperties, Config_OutputLimit, 50000, logger);

      // D.) Initial shutting down flag to false
      mShuttingdown = false;

      // 10.) Connect to the JMS queues
      initialize();

      // E.) automatically shutdown the JMS listeners and heartbeat timer
      Runtime.getRuntime().addShutdownHook(new java.lang.Thread("PIP-Auto Shutdown") {
         public void run() {

            // Signal our main message thread to set itself to shutdown state
            JMSClientSupport.this.shutdown(0);

            JMSClientSupport.this.mLogger.logMessage(Level.INFO, "Scheduling jobserver " + JMSClientSupport.this.mRenderer.getID() + " gracefully shut down");
         }
      });

      // 11.) Note that we are initialized
      mLogger.logMessage(Level.INFO, "Job renderer ready");
   }

   protected void initialize() {

      // Create the JNDI context used to look up the JMS connection factories and destinations:
      //   queueFactoryName = "sas/jms/QueueConnectionFactory"
      //   topicFactoryName = "sas/jms/TopicConnectionFactory"
      //   jobQueueName     = "sas/jms/scheduler.pip.jobQueue"
      //   outputQueueName  = "sas/jms/scheduler.pip.outputQueue"
      //   resultsQueueName = "sas/jms/scheduler.pip.resultsQueue"
      //   broadcastTopicName = "sas/jms/scheduler.pip.broadcastTopic"

      /*
       * Attempt to get the JMS connection reference .. if we fail, then wait and retry the connection.
       * We will keep this up for 30 minutes .. after which we will consider this a fatal error.
       */
      InitialContext jmsContext = JMSExecutionProvider.initializeJMSContext(mConfigProperties);
      // 60 retries with a 30 second sleep is about 30 minutes. The exception is thrown on the 61st
      // failure. Progress is logged every 4 failures, roughly every 2 minutes.
      int MAX_TRIES = 60;
      int SLEEP_TIME = 30; // in seconds so 60X30 == 30 minutes
      int LOG_MESSAGE_PER_TRIES = 4;
      int retryCount = 0;

      while(true) {
         try {
            // Look them up - ConnectionFactory is the super-type of QueueConnectionFactory and TopicConnectionFactory.
            ConnectionFactory queueConnectionFactory = (QueueConnectionFactory) JMSExecutionProvider.getFactory(jmsContext,
                  "sas/jms/QueueConnectionFactory", "QueueConnectionFactory");
            ConnectionFactory topicConnectionFactory = (TopicConnectionFactory) JMSExecutionProvider.getFactory(jmsContext,
                  "sas/jms/TopicConnectionFactory", "TopicConnectionFactory");

            // Assign credentials to the queue and topic connection factories.
            if(JMSExecutionProvider.areCredentialsProvided(mConfigProperties) == true) {
               // configureSecurity may return a different object, so the factory is replaced. The
               // topic result must still be a TopicConnectionFactory for the cast below.
               queueConnectionFactory = (ConnectionFactory) JMSExecutionProvider.configureSecurity(queueConnectionFactory, mConfigProperties);
               topicConnectionFactory = (ConnectionFactory) JMSExecutionProvider.configureSecurity(topicConnectionFactory, mConfigProperties);
            }

            // Job or work queue ... used to convey information about work to be done
            mJobQueue = new JmsTemplate(queueConnectionFactory);
            JMSExecutionProvider.configureQueue(jmsContext, mJobQueue, "sas/jms/scheduler.pip.jobQueue");

            // Results queue ... used to convey information about work in progress and work completed
            mResultsQueue = new JmsTemplate(queueConnectionFactory);
            JMSExecutionProvider.configureQueue(jmsContext, mResultsQueue, "sas/jms/scheduler.pip.resultsQueue");

            // Output slice queue ... used to send output (STDOUT, STDERR) content as it is collected
            mOutputQueue = new JmsTemplate(queueConnectionFactory);
            JMSExecutionProvider.configureQueue(jmsContext, mOutputQueue, "sas/jms/scheduler.pip.outputQueue");

            // Construct and start the connection for the topic.
            mTopicConnection = ((TopicConnectionFactory) topicConnectionFactory).createTopicConnection();
            if(mTopicConnection == null) {
               throw new IllegalStateException("Failed to create JMS topic connection.");
            }

            // Create a non-transacted session for the broadcast topic
            mTopicSession = (TopicSession) mTopicConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            if(mTopicSession == null) {
               throw new IllegalStateException("Failed to create JMS topic session.");
            }

            // Broadcast topic ... used to convey minimal information describing all work in progress and work
            // completed.
            mBroadcastTopic = new JmsTemplate(topicConnectionFactory);
            Topic broadcastTopic = JMSExecutionProvider.configureTopic(jmsContext, mBroadcastTopic, mTopicSession, "sas/jms/scheduler.pip.broadcastTopic");

            // Create the broadcast topic subscriber
            mTopicConsumer = mTopicSession.createSubscriber(broadcastTopic);
            if(mTopicConsumer == null) {
               throw new IllegalStateException("Failed to create broadcast JMS topic subscriber.");
            }

            // The topic producer is used to send an occasional heart beat message on all topics
            mTopicProducer = mTopicSession.createPublisher(broadcastTopic);
            if(mTopicProducer == null) {
               throw new IllegalStateException("Failed to create broadcast JMS topic publisher.");
            }

            // Configure the message listener for the topic.  See processBroadcastMessage(...) for information
            // regarding the messages received by this listener.
            mTopicListener = new DefaultMessageListenerContainer();
            mTopicListener.setConnectionFactory(topicConnectionFactory);
            mTopicListener.setDestination(broadcastTopic);
            mTopicListener.setMessageListener(new MessageListener() {
               public void onMessage(Message message) {
                  JMSClientSupport.this.processBroadcastMessage(message);
               }
            });
            // The Spring listener container must be initialized before start() or it will not run.
            mTopicListener.afterPropertiesSet();

            mTopicListener.start();
            // Starting the connection is what lets the session-based subscriber receive messages.
            // The listener container opens its own connection from the factory.
            mTopicConnection.start();
            break;
         } catch(NamingException lookupFailure) {
            // JNDI lookup failures are not retried
            throw new IllegalStateException("Failed to lookup required JMS objects in JNDI.", lookupFailure);
         } catch(JMSException jmsFailure) {
            // Retry until MAX_TRIES attempts have failed
            if(++retryCount > MAX_TRIES) {
               throw new IllegalStateException("Failed to initialize required JMS objects.", jmsFailure);
            }
         } catch(java.lang.IllegalStateException alreadyFailed) {
            // Thrown above when one of the JMS objects could not be created
            if(++retryCount > MAX_TRIES) {
               throw alreadyFailed;
            }
         }

         closeTopicResources();

         try {
            // An interrupt only cuts the wait short. The retry loop continues.
            Thread.sleep(SLEEP_TIME * 1000); // 30 * 1000 => 30 seconds
         } catch(InterruptedException ie) {
         }

         // Simple message customization to indicate we are still running
         if((retryCount % LOG_MESSAGE_PER_TRIES) == 0) {
            mLogger.logMessage(Level.INFO,
                  "Have received " + retryCount + " failures attempting to initialize required JMS objects for Distributed-IP scheduler job runner: " + mRenderer.getName());
         }
      }

      mLogger.logMessage(Level.INFO, "Successfully initialized required JMS objects for Distributed-IP scheduler job runner: " + mRenderer.getName());

      // Send a hearbeat message every 60 seconds
      mHeartbeatTimer = new Timer("PIP-Heartbeat");
      // The first heartbeat goes out immediately, then every 60000 ms, until shutdown cancels the
      // timer.
      mHeartbeatTimer.schedule(new TimerTask() {
         /**
          * Sends the heartbeat message on the broadcast topic.
          */
         public void run() {
            try {
               // 1.) Build list of Job IDs that we are currently running
               StringBuffer tempRendevousIDs = new StringBuffer();
               // Keys are copied under the map lock. The list ends with a comma, for example
               // "a,b,".
               synchronized(JMSClientSupport.this.mJobMap) {
                  for(String id : JMSClientSupport.this.mJobMap.keySet()) {
                     tempRendevousIDs.append(id);
                     tempRendevousIDs.append(",");
                  }
               }
               String currentRendevousIDs = tempRendevousIDs.toString();

               // 2.) Delivery state information to any parties monitoring activity.
               MapMessage message = JMSClientSupport.this.mTopicSession.createMapMessage();

               message.setStringProperty("resultType", "Heartbeat"); // Mark the message as a heartbeat

               // Build our list of application ids
               StringBuffer appIDs = new StringBuffer();
               for(String id : JMSClientSupport.this.mApplicationIDs) {
                  appIDs.append(id);
                  appIDs.append(",");
               }

               message.setStringProperty("ApplicationIDList", appIDs.toString());
               message.setStringProperty("rendererID", JMSClientSupport.this.mRenderer.getID());
               message.setLongProperty("timeStamp", System.currentTimeMillis());
               message.setStringProperty("rendevousIDList", currentRendevousIDs);
               // Uptime is in milliseconds since construction.
               message.setLongProperty("upTime", System.currentTimeMillis() - JMSClientSupport.this.mStartTime);
               message.setLongProperty("totalJobs", JMSClientSupport.this.mCumulativeJobCount);
               message.setStringProperty("resultType", "Heartbeat");

               // 3.) Send the heartbeat message on the topic.
               JMSClientSupport.this.mTopicProducer.send(message);

               JMSClientSupport.this.mLogger.logMessage(Level.FINE,
                     "Heartbeat sent: JobIDs=" + currentRendevousIDs.toString() + " AppIDs=" + JMSClientSupport.this.mApplicationIDs.toString());
            } catch(Exception e) {
               JMSClientSupport.this.mLogger.logMessage(Level.WARNING, e);
            }
         }

      }, 0, 60000);

      /*
       * Create a thread that reads the queue for new message ... if we do find one, then
       * dequeue it and launch a new script mRenderer that will run a job
       */
      mMainQueueThread = new Thread(new Runnable() {
         public void run() {
            boolean exceptionOccurred = false;
            // A bounded receive timeout lets receiveSelected return so the loop can recheck the
            // shutdown flag.
            JMSClientSupport.this.mJobQueue.setReceiveTimeout(JMSClientSupport.this.mReceiveTimeout);

            // Determine what application ids we have .. a scheduler job queue message must match one of ours
            StringBuffer buffer = new StringBuffer();
            boolean first = true;
            buffer.append("(");
            // With ids A and B this builds (applicationID='A' OR applicationID='B'). An empty id
            // list yields "()".
            for(String appID : JMSClientSupport.this.mApplicationIDs) {
               if(!first) {
                  buffer.append(" OR ");
               }

               buffer.append("applicationID=" + JMSClientSupport.selectorLiteral(appID));
               first = false;
            }
            buffer.append(")");
            String messageSelector = buffer.toString();

            boolean inWaitState = true;

            while(true) {
               try {
                  boolean shuttingDown = false;
                  // Reads the flag under the same lock that shutdown uses to set it.
                  synchronized(JMSClientSupport.this) {
                     shuttingDown = JMSClientSupport.this.mShuttingdown;
                  }

                  // If shutting down we'll remain in this loop until we all jobs are finished -- we stop
                  // listening on the job queue and simply wait until all jobs are finished
                  if(shuttingDown == true) {
                     // While shutting down, the queue is no longer read. The receiver thread ends
                     // only when no job is registered in mJobMap.
                     synchronized(JMSClientSupport.this.mJobMap) {
                        if(JMSClientSupport.this.mJobMap.size() == 0) {
                           return;
                        }
                     }

                     // Rechecks the running jobs every 2 seconds while draining.
                     Thread.sleep(2 * 1000);
                  } else {
                     // If we can't take on more work, we should wait until one of our active
                     // rendering threads finishes before start a new one
                     if(JMSClientSupport.this.mLoadBalancer.canTakeOnWork() == false) {
                        // Wait one default circuit
                        Thread.sleep(JMSClientSupport.this.mDefaultSleep);
                        inWaitState = false;
                     }

                     // Otherwise lets take another scheduling job to run
                     else {
                        // 5.) Pick the message with the highest priority, raising the priority of messages that have been waiting
                        Message msg = null;

                        // Browsing does not remove anything. The chosen message is only removed by
                        // the receiveSelected call below, so another job server may take it in
                        // between.
                        msg = JMSClientSupport.this.mJobQueue.browseSelected(messageSelector, new BrowserCallback<Message>() {
                           public Message doInJms(Session session, QueueBrowser browser) throws JMSException {
                              Enumeration items = browser.getEnumeration();
                              // Starting at -1 means only a message whose aged priority is 0 or
                              // more can be picked. When all aged priorities are below 0, or the
                              // queue is empty, null comes back and the loop sleeps.
                              int maxPriority = -1;
                              Message bestMessage = null;
                              long currentTime = System.currentTimeMillis();

                              while(items.hasMoreElements()) {
                                 Object o = items.nextElement();
                                 if(o instanceof Message) {
                                    try {
                                       // Lets dynamically alter the priority of long waiting messages upwards by the minutes they have been waiting
                                       int messagePriority = ((Message) o).getIntProperty("priority");
                                       if(((Message) o).getStringProperty("rendevousID") == null) {
                                          continue;
                                       }
                                       long messagePosted = ((Message) o).getJMSTimestamp();
                                       // Aging adds one point per whole minute since the JMS
                                       // timestamp, with integer division truncating. For example,
                                       // priority 5 posted 150 seconds ago gives 150000 / 1000 /
                                       // 60 = 2, so it is ranked as 7.
                                       messagePriority = (int) (messagePriority + ((currentTime - messagePosted) / 1000 / 60)); // Each message after one minute, becomes one point higher prioirty

                                       // Strict greater-than means that among equal aged
                                       // priorities the one enumerated first wins.
                                       if(messagePriority > maxPriority) {
                                          bestMessage = (Message) o;
                                          maxPriority = messagePriority;
                                       }
                                    } catch(JMSException e) {
                                       // Skip messages whose properties cannot be read
                                    } catch(NumberFormatException e) {
                                       // Skip messages whose properties cannot be read
                                    }
                                 }
                              }

                              return bestMessage;
                           }
                        });

                        // Find out if there are any messages that we can grab
                        if(msg == null) {
                           // Wait one default circuit
                           Thread.sleep(JMSClientSupport.this.mDefaultSleep);
                           inWaitState = false;
                        }

                        // Otherwise we do have something to do
                        else {
                           // Gather up the message info
                           final String rendevousID = msg.getStringProperty("rendevousID");

                           // A message without a rendevousID cannot be received by id. It is left
                           // on the queue because it was only browsed.
                           if(rendevousID == null) {
                              continue;
                           }

                           final String callbackServerID = msg.getStringProperty("CallbackServer");
                           // inWaitState is true at startup and right after a job was grabbed. It
                           // is false after any idle sleep. So the load balancer's wait time is
                           // asked for only on the first pass after a grab; after idling, the next
                           // message is taken at once.
                           if(inWaitState) {
                              String tempJobXML = msg.getStringProperty("jobXML");
                              Job tempJob = Job.createFromXML(new BufferedReader(new StringReader(tempJobXML)), JMSClientSupport.this.mLogger);
                              long sleepTime = JMSClientSupport.this.mLoadBalancer.getWaitTime(tempJob);
                              // A negative wait from the balancer means this job is not taken now.
                              // The loop sleeps one poll period and browses again, and inWaitState
                              // stays true.
                              if(sleepTime < 0) {
                                 Thread.sleep(JMSClientSupport.this.mDefaultSleep);
                                 continue;
                              }

                              Thread.sleep(sleepTime);
                              inWaitState = false;
                           }

                           // Use the RendevousID to receive (remove) this message from the queue
                           msg = JMSClientSupport.this.mJobQueue.receiveSelected(messageSelector + " AND " + "rendevousID" + "=" + JMSClientSupport.selectorLiteral(rendevousID));

                           // Another job server may have taken the message in the meantime
                           if(msg != null) {
                              // Great we grabbed it, set our sleep to zero (only wait when we don't have anything)
                              inWaitState = true;

                              // Increment our stats
                              JMSClientSupport.this.mCumulativeJobCount++;

                              // We have message, it's a job, grab the job and render
                              String jobXML = msg.getStringProperty("jobXML");
                              final String outputAreaName = msg.getStringProperty("outputSavePath");
                              final Job j = Job.createFromXML(new BufferedReader(new StringReader(jobXML)), JMSClientSupport.this.mLogger);

                              JMSClientSupport.this.mLogger.logMessage(Level.FINE, "Grabbed job off job queue: " + j.getCommand() + " (" + rendevousID + ")");

                              // Render the job
                              WorkerThreadInterface workThread = ThreadPool.instance().executeAsynchronously(new Runnable() {
                                 public void run() {
                                    // Register that we are working on the job
                                    synchronized(JMSClientSupport.this.mJobMap) {
                                       // The job is put in mJobMap before START is sent and
                                       // removed before FINISH is sent. Heartbeats and
                                       // getCurrentJobCount read this map.
                                       JMSClientSupport.this.mJobMap.put(rendevousID, JMSClientSupport.this.mRenderer);
                                    }

                                    // 6.) Send message to results queue indicating that we started
                                    JMSClientSupport.this.mResultsQueue.convertAndSend(new Object[] {
                                    }, new MessagePostProcessor() {
                                       public Message postProcessMessage(Message message) throws JMSException {
                                          message.setStringProperty("resultType", "START");
                                          message.setStringProperty("rendererID", JMSClientSupport.this.mRenderer.getID());
                                          message.setLongProperty("timeStamp", System.currentTimeMillis());
                                          message.setStringProperty("rendevousID", rendevousID);
                                          message.setStringProperty("CallbackServer", callbackServerID);

                                          return message;
                                       }
                                    });

                                    // Declare our streams outside of the try block
                                    int exitCode = 0;
                                    // Every caught path overwrites endStatus: 4 on normal return,
                                    // 1 when interrupted, 128 on any other exception. exitCode
                                    // stays 0 unless runJob returned a value.
                                    int endStatus = RunningItem.Code_Running;
                                    PrintStream outputStream = null, errorStream = null;

                                    // Try to render the job and get an exit status
                                    try {
                                       // Create some special print streams to forward output stream info to the originating server over the JMS output queue
                                       if(j.isCaptureOutputStream()) {
                                          // Each captured stream gets its own writer to the output
                                          // queue, tagged STDOUT or STDERR. The output limit is
                                          // read when the job starts, so setDefaultOutputLimit
                                          // only affects jobs started later.
                                          outputStream = new PrintStream(new JobPrintStream2(new QueueOutputStream(new QueueWriter(JMSClientSupport.this.mOutputQueue, callbackServerID),
                                                "STDOUT", rendevousID, outputAreaName, 8192, JMSClientSupport.this.getDefaultOutputLimit())));
                                       } else {
                                          // A discarding stream keeps both streams non-null for
                                          // runJob when capture is off.
                                          outputStream = new PrintStream(new NullOutputStream());
                                       }

                                       if(j.isCaptureErrorStream()) {
                                          errorStream = new PrintStream(new JobPrintStream2(new QueueOutputStream(new QueueWriter(JMSClientSupport.this.mOutputQueue, callbackServerID),
                                                "STDERR", rendevousID, outputAreaName, 8192, JMSClientSupport.this.getDefaultOutputLimit())));
                                       } else {
                                          errorStream = new PrintStream(new NullOutputStream());
                                       }

                                       JMSClientSupport.this.mLogger.logMessage(Level.FINE, "Rendering job: " + j.getCommand() + " (" + rendevousID + ")");
                                       exitCode = JMSClientSupport.this.mRenderer.runJob(j, rendevousID, outputStream, errorStream);
                                       JMSClientSupport.this.mLogger.logMessage(Level.FINE, "Rendering job complete: " + j.getCommand() + " (" + rendevousID + ") exitCode=" + exitCode);

                                       endStatus = 4;
                                    } catch(InterruptedException i) {
                                       endStatus = 1;
                                       JMSClientSupport.this.mLogger.logMessage(Level.FINE, "Rendering job killed: " + j.getCommand() + " (" + rendevousID + ")");
                                    } catch(Exception e) {
                                       endStatus = 128;
                                       JMSClientSupport.this.mLogger.logMessage(Level.FINE, "Rendering job failed: " + j.getCommand() + " (" + rendevousID + ")");
                                    } finally {
                                       // Both streams are closed in finally, on every outcome,
                                       // before the job leaves mJobMap and before FINISH is sent.
                                       if(outputStream != null) {
                                          outputStream.close();
                                       }

                                       if(errorStream != null) {
                                          errorStream.close();
                                       }
                                    }

                                    // Register that we aren't working on the job anymore
                                    synchronized(JMSClientSupport.this.mJobMap) {
                                       JMSClientSupport.this.mJobMap.remove(rendevousID);
                                    }

                                    // 8.) Send message to results queue indicating that we finished
                                    final int status = endStatus;
                                    final int rc = exitCode;
                                    JMSClientSupport.this.mResultsQueue.convertAndSend(new Object[] {
                                    }, new MessagePostProcessor() {
                                       public Message postProcessMessage(Message message) throws JMSException {
                                          message.setStringProperty("resultType", "FINISH");
                                          message.setLongProperty("timeStamp", System.currentTimeMillis());
                                          message.setStringProperty("rendevousID", rendevousID);
                                          message.setIntProperty("status", status);
                                          message.setIntProperty("exitCode", rc); // Return the exit code from the job
                                          message.setStringProperty("CallbackServer", callbackServerID);
                                          return message;
                                       }
                                    });
                                 }
                              });

                              // If job is higher priority, swap the thread's priority to run higher than normal
                              int priority = Thread.NORM_PRIORITY;
                              // Jobs with priority 100 or more get MAX_PRIORITY. The worker may
                              // already be running when this is set.
                              if(j.getPriority() >= 100) {
                                 priority = Thread.MAX_PRIORITY;
                              }
                              workThread.setPriority(priority);
                           }

                           // The repeated-error flag is cleared only after a pass that found a
                           // message to try. Idle polls leave it as is.
                           exceptionOccurred = false;
                        }
                     }
                  }
               } catch(JMSException j) {
                  // Log at WARNING the first time, at INFO while the errors repeat
                  if(exceptionOccurred == true) {
                     JMSClientSupport.this.mLogger.logMessage(Level.INFO,
                           "JMS error occurred while trying to retrieve a potential job to run from the Job queue.  Is the JMS queue server running on the port specified in the configuration?");
                     JMSClientSupport.this.mLogger.logMessage(Level.INFO, j);
                  } else {
                     JMSClientSupport.this.mLogger.logMessage(Level.WARNING,
                           "JMS error occurred while trying to retrieve a potential job to run from the Job queue.  Is the JMS queue server running on the port specified in the configuration?");
                     JMSClientSupport.this.mLogger.logMessage(Level.WARNING, j);
                     exceptionOccurred = true;
                  }

                  try {
                     // Back off 30 seconds after a JMS failure before browsing again.
                     Thread.sleep(30 * 1000);
                  } catch(InterruptedException ex) {
                  }
               } catch(Exception e) {
                  // Log at WARNING the first time, at INFO while the errors repeat
                  if(exceptionOccurred == true) {
                     JMSClientSupport.this.mLogger.logMessage(Level.INFO, "Error occurred while trying to retrieve a potential job to run from the Job queue.");
                     JMSClientSupport.this.mLogger.logMessage(Level.INFO, e);
                  } else {
                     JMSClientSupport.this.mLogger.logMessage(Level.WARNING, "Error occurred while trying to retrieve a potential job to run from the Job queue.");
                     JMSClientSupport.this.mLogger.logMessage(Level.WARNING, e);
                     exceptionOccurred = true;
                  }

                  try {
                     Thread.sleep(30 * 1000);
                  } catch(InterruptedException ex) {
                  }
               }
            }
         }
      }, "PIP-Job receiver");

      // Start the thread
      mMainQueueThread.start();
   }

   /**
    * Closes the broadcast topic listener and connection left by a failed initialization attempt.
    */
   private void closeTopicResources() {
      if(mTopicListener != null) {
         mTopicListener.shutdown();
         mTopicListener = null;
      }
      if(mTopicConnection != null) {
         try {
            mTopicConnection.close();
         } catch(JMSException e) {
         }
         mTopicConnection = null;
         mTopicSession = null;
      }
   }

   /**
    * Quotes a value as a JMS message selector string literal, doubling embedded single quotes.
    */
   private static String selectorLiteral(String value) {
      // Wraps the value in single quotes and doubles any embedded quote. For example, O'Brien
      // becomes 'O''Brien'. A null value becomes the literal text null inside quotes.
      return "'" + String.valueOf(value).replace("'", "''") + "'";
   }

   public JobRunner getRenderer() {
      return mRenderer;
   }

   /**
    * Get the total number of current jobs under management
    */
   public int getCurrentJobCount() {
      // Counts only jobs whose worker thread has already registered itself.
      synchronized(mJobMap) {
         return mJobMap.size();
      }
   }

   public long getDefaultOutputLimit() {
      return mDefaultOutputLimit;
   }

   public void setDefaultOutputLimit(long defaultOutputLimit) {
      mDefaultOutputLimit = defaultOutputLimit;
   }

   public void shutdown(long timeout) {
      /*
       * Signal the job receiver thread to stop taking new work
       */
      synchronized(this) {
         mShuttingdown = true;
      }

      try {
         try {
            // Broadcast delivery is stopped first, so no kill requests arrive during shutdown.
            mTopicListener.shutdown();
            mTopicConnection.close();
         } catch(JMSException e) {
            e.printStackTrace();
         }

         mHeartbeatTimer.cancel();

         // Don't wait forever for the main queue processing thread to quit, it's typically waiting for a new message on the
         // jobQ
         mMainQueueThread.join(timeout / 2);

         /*
          * Cleanup our thread pool
          */
         ThreadPool.instance().completeShutdown();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Callback from the topic listener.
    *
    * @param message
    *           Posted message to be processed.
    */
   public void processBroadcastMessage(Message message) {

      try {
         // Messages must include the rendevousID
         String rendevousID = message.getStringProperty("rendevousID");
         // Heartbeats carry rendevousIDList rather than rendevousID, so they end here.
         if(rendevousID == null) {
            return;
         }

         // ... and a message type.
         String messageType = message.getStringProperty("resultType");
         if(messageType == null) {
            return;
         }

         // Only kill requests are acted on. Every other resultType is ignored.
         if(messageType.equals("KillRequest")) {

            mLogger.logMessage(Level.FINE, "kill job request received for: " + rendevousID);

            boolean force = false;
            String forceFlag = message.getStringProperty("forceKill");
            if(forceFlag != null) {
               // parseBoolean is true only for "true" in any letter case. Anything else means no
               // force.
               force = Boolean.parseBoolean(forceFlag);
            }

            // The kill is passed to the runner even when this server is not running that id.
            getRenderer().killJob(rendevousID, force);
         }
      } catch(Exception ex1) {
         mLogger.logMessage(Level.WARNING, ex1);
      }
   }
} // JMSClientSupport
