/*
 * Connects a client to a metadata repository and to scheduling and workspace servers, and creates,
 * queries, schedules and deletes the flows and jobs stored there as JFJob objects. Each instance
 * holds a default factory, object store, repository id, session and user context, set by the
 * second constructor or the setters, which most methods hand to MetaUtilities. Connected Scheduler
 * and IWorkspace objects live in two static maps shared by all instances, keyed by a GUID
 * connection id written onto the caller's server info. Flow queries send the first filter rule as
 * an XMLSELECT search and apply the rest in memory, and JFJob change events are relayed to one
 * listener.
 */
package com.ralnoro.scheduler.server;

import com.ralnoro.entities.GUID;
import com.ralnoro.filter.model.FilterRule;
import com.ralnoro.filter.model.FilterSelector;
import com.ralnoro.iom.SAS.IFileService;
import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.Job;
import com.ralnoro.metadata.remote.Machine;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryEvent;
import com.ralnoro.metadata.remote.MdFactoryListener;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.SyncStep;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.metadata.remote.Transformation;
import com.ralnoro.metadata.remote.TransformationActivity;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.scheduler.api.build.ImportFlowFromCSV;
import com.ralnoro.scheduler.api.build.ImportFlowFromSAS;
import com.ralnoro.scheduler.api.build.ImportFlowFromXML;
import com.ralnoro.scheduler.api.deployjob.DataStepProgramDeployer;
import com.ralnoro.scheduler.api.oma.BatchJob;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.DeployedJob;
import com.ralnoro.scheduler.api.oma.FolderNode;
import com.ralnoro.scheduler.api.oma.FolderTree;
import com.ralnoro.scheduler.api.oma.JobEvent;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.oma.MetaUtilitiesContext;
import com.ralnoro.scheduler.api.oma.MetaUtilitiesContextHolder;
import com.ralnoro.scheduler.api.oma.SubmitFlow;
import com.ralnoro.scheduler.api.oma.TriggerEvent;
import com.ralnoro.scheduler.api.report.ReportFlowToCSV;
import com.ralnoro.scheduler.api.report.ReportFlowToSAS;
import com.ralnoro.scheduler.api.report.ReportFlowToXML;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.ip.IPScheduler;
import com.ralnoro.scheduler.api.servers.lsf.LSFCalendar;
import com.ralnoro.scheduler.api.servers.lsf.LSFScheduler;
import com.ralnoro.scheduler.api.servers.os.OSScheduler;
import com.ralnoro.scheduler.model.BatchServerInfo;
import com.ralnoro.scheduler.model.CompareDisplayInfoObjects;
import com.ralnoro.scheduler.model.DeployedJobCodeGenerationInterface;
import com.ralnoro.scheduler.model.DeployedJobInterface;
import com.ralnoro.scheduler.model.DirectoryInfo;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FileEventInfo;
import com.ralnoro.scheduler.model.FileInfo;
import com.ralnoro.scheduler.model.FlowColumnSelectorModel;
import com.ralnoro.scheduler.model.FlowHistory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.GroupingEventInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.InvalidRecurrenceException;
import com.ralnoro.scheduler.model.JobColumnSelectorModel;
import com.ralnoro.scheduler.model.JobDeployerInterface;
import com.ralnoro.scheduler.model.JobInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SASAppServer;
import com.ralnoro.scheduler.model.SASFolder;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TimeEventInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.connection.FatalConnectionFactoryException;
import com.ralnoro.services.connection.InvalidCredentialsException;
import com.ralnoro.services.information.OMIServer;
import com.ralnoro.services.information.OMIServerRepository;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.CallbackCancelledException;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.IntStream;

import org.apache.log4j.Logger;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.PortableServer.CurrentPackage.NoContext;

/**
 * Registers itself as an MdFactoryListener only through setFactoryListener; the three Md*
 * callbacks near the end turn factory events into calls on m_listener.
 */
public class ServerUtilities implements MdFactoryListener {
  /**
   * Localized message source for exception texts and login prompt titles; static, so every
   * instance shares it.
   */
  private static ResourceBundle m_bundle = MetaUtilities.getMyResourceBundle(ServerUtilities.class);

  private static final Logger LOGGER = Logger.getLogger(ServerUtilities.class);

  /**
   * Prompt given to the first constructor. When set, connectToSchedulingServer uses it instead of
   * the flow's own prompt, and it is passed on to ServerFlowInfo objects and to redeployment.
   */
  private PromptCallbackInterface m_prompt;

  private SessionContextInterface m_defaultSessionContext;
  private UserContextInterface m_defaultUserContext;

  private MdFactory m_defaultMdFactory;
  private MdObjectStore m_defaultMdStore;
  /**
   * Short repository name without the prefix. setDefaultMdRepository keeps it in step with
   * m_defaultMdRepositoryId; DeployedFlow constructors here receive this short form, while
   * metadata searches receive the id.
   */
  private String m_defaultMdRepository;
  private String m_defaultMdRepositoryId;

  /**
   * True once this object is registered with m_defaultMdFactory, so setFactoryListener registers
   * only once and removeFactoryListener unregisters only what was registered.
   */
  private boolean m_bListeningToFactory = false;
  private ServerUtilitiesListener m_listener = null;

  // cached list of all flows and jobs
  private List<JobInfo> m_allFlowsAndJobs;

  /**
   * Set true after a load into m_allFlowsAndJobs succeeds; while false, both getAllJobsAndFlows
   * methods reload even when readFromServer is false. No method here resets it to false.
   */
  private boolean m_listAvailable;

  /**
   * Connected schedulers keyed by the GUID connection id stored on SchedulerServerInfo. Because
   * the map is static, a connection made through one instance is found by getSchedulingServer on
   * any other; entries leave only through disconnectFromSchedulingServer.
   */
  private static Map<String, Scheduler> m_schedulerCache = Collections.synchronizedMap(new HashMap<String, Scheduler>());

  /**
   * Workspace connections keyed by the connection id stored on a BatchServerInfo or
   * SchedulerServerInfo, filled by the connection methods and emptied one entry at a time by
   * disconnectFromWorkspaceServer.
   */
  private static Map<String, IWorkspace> m_workspaceCache = Collections.synchronizedMap(new HashMap<String, IWorkspace>());

  /**
   * Result codes of removeScheduledFlow, deleteScheduledFlow, deleteUnscheduledFlow and
   * deleteDeployedFlow.
   */
  public final static int OKAY = 0;
  public final static int NOT_REMOVED_FROM_SCHEDULER = 1;
  public final static int NOT_REMOVED_FROM_METADATA = 2;

  /**
   * Result codes of makeSchedulerConnection: it passes on the scheduler's own code, and adds
   * SYSTEM_UNSUPPORTED when no login can be found and SERVER_NOT_CONNECTED on a
   * SchedulerException.
   */
  public final static int SERVER_NOT_CONNECTED = 0;
  public final static int SERVER_CONNECTED = 1;
  public final static int USER_ABORTED = 2;
  public final static int SYSTEM_ABORTED = 3;
  public final static int SYSTEM_UNSUPPORTED = 4;

  final public static String Tzclient = "client"; //$NON-NLS-1$
  final public static String Tzserver = "server"; //$NON-NLS-1$

  final static public String OMR_FOLDER_DEFAULT = "/Shared Data";

  /**
   * Returns the characters that are not allowed in a filename.
   */
  final public static String INVALIDFILENAMECHARACTERS = MetaUtilities.INVALIDFILENAMECHARACTERS;

  /**
   * Stores only the prompt. Factory, store, repository and session start null and must be set
   * through the setters before any metadata call.
   */
  public ServerUtilities(PromptCallbackInterface prompt) {
    m_prompt = prompt;
  }

  /**
   * Derives the repository context from the user's authentication server, which must be an
   * OMIServer whose foundation repository is an OMIServerRepository, or the casts fail. The object
   * store is named after the user. The user context serves only this lookup and is not kept as the
   * default, so setDefaultUserContext is still needed before workspace connections.
   * RemoteException and ServiceException are rethrown as SchedulerException with the original as
   * cause.
   */
  public ServerUtilities(SessionContextInterface session, UserContextInterface user) throws com.ralnoro.scheduler.model.SchedulerException {
    try {
      OMIServer server = (OMIServer) user.getAuthServer();

      setDefaultMdFactory(server.getMdFactory());
      setDefaultMdStore(server.getMdFactory().createObjectStore(null, "ServerUtilities_" + //$NON-NLS-1$
          user.getName()));
      setDefaultMdRepository(((OMIServerRepository) server.getFoundationRepository()).getDefaultRepositoryId());
      setDefaultSessionContext(session);

      MetaUtilitiesContext context = new MetaUtilitiesContext(getDefaultMdFactory(), getDefaultMdStore(), getDefaultMdRepository(),
          getDefaultSessionContext());

      // Publishes the same factory, store, repository and session through the holder, so code that
      // reads MetaUtilitiesContextHolder gets the context this instance just built.
      MetaUtilitiesContextHolder.setMetaUtilitiesContext(context);
    } catch (RemoteException e) {
      SchedulerException se = new SchedulerException(e.toString());
      se.initCause(e);
      throw se;
    } catch (ServiceException e) {
      SchedulerException se = new SchedulerException(e.toString());
      se.initCause(e);
      throw se;
    }
  }

  /**
   * Clears only the MetaUtilities caches; the static scheduler and workspace maps of this class
   * keep their entries.
   */
  public void clearServerCaches() {
    MetaUtilities.clearCaches();
  }

  /**
   * Returns one SchedulerServerInfo per scheduler component of the given type, each taken from a
   * freshly built Scheduler rather than from the cache. Any RemoteException or MdException
   * discards the partial results and returns null, not an empty list.
   */
  public List<SchedulerServerInfo> getSchedulingServers(int type) {
    boolean setAppServer = MetaUtilities.isAppServerResource(m_defaultMdStore, m_defaultMdRepositoryId);
    List<SchedulerServerInfo> list = new ArrayList<SchedulerServerInfo>();

    try {
      List<?> temp;
      temp = MetaUtilities.getSchedulerServers(type, m_defaultMdStore, m_defaultMdRepositoryId);
      Iterator<?> i = temp.iterator();
      while (i.hasNext()) {
        ServerComponent sc = (ServerComponent) i.next();
        Scheduler s = MetaUtilities.getSchedulingServer(sc, setAppServer);
        SchedulerServerInfo sinfo = s.getServerComponent();
        list.add(sinfo);
      }
    } catch (RemoteException ex) {
      list = null;
    } catch (MdException ex) {
      list = null;
    }
    return list;
  }

  /**
   * Returns false when the flow has no scheduler, true without connecting when the scheduler needs
   * a connection neither for advanced properties nor for time events, and otherwise the result of
   * a full connectToSchedulingServer. Exceptions from resolving the scheduler propagate.
   */
  public boolean checkSchedulerConnection(ServerFlowInfo info, String timezone, String stdout, String stderr, String flowDefDir, int maxHistory, int maxHistoryPerFlow)
      throws SchedulerException {
    SchedulerServerInfo sinfo = info.getInfo().getScheduler();
    if (sinfo == null) {
      return false;
    }
    Scheduler scheduler = getSchedulingServer(sinfo);
    if (!scheduler.isConnectionNeededForAdvanceProperties() && !scheduler.isConnectionNeededForTimeEvents()) {
      return true;
    }
    return connectToSchedulingServer(info, timezone, stdout, stderr, flowDefDir, maxHistory, maxHistoryPerFlow);
  }

  /**
   * Connects with explicit credentials and, on success, applies defaults once and caches the
   * scheduler. A null or empty user makes it use the stored login identity of the server instead,
   * and the password argument is then replaced as well.
   */
  public int makeSchedulerConnection(SchedulerServerInfo sinfo, String user, String password, String timeZone, String stdout, String stderr, String flowDefDir, int maxHistory,
      int maxHistoryPerFlow) throws SchedulerException {
    int rc = OKAY;
    try {
      Scheduler scheduler = getSchedulingServer(sinfo);
      if (user == null || user.length() == 0) {
        PasswordAuthentication pw = MetaUtilities.getLoginIdentity(sinfo);
        // With neither a user nor a stored identity, no connection is attempted.
        if (pw == null) {
          return SYSTEM_UNSUPPORTED;
        }
        user = pw.getUserName();
        password = String.copyValueOf(pw.getPassword());
      }
      rc = scheduler.makeConnection(user, password);
      if (rc == SERVER_CONNECTED) {
        setSchedulerDefaults(scheduler, timeZone, stdout, stderr, flowDefDir, maxHistory, maxHistoryPerFlow);
        // A new id is issued when the info has none or its id no longer maps to a cached
        // scheduler, for example after disconnectFromSchedulingServer. The same id goes onto sinfo
        // and onto the scheduler's own component, so a lookup through either object finds the
        // entry. When the id still maps, getSchedulingServer already returned that cached
        // scheduler, so nothing changes.
        if ((sinfo.getConnectionId() == null) || (m_schedulerCache.get(sinfo.getConnectionId()) == null)) {
          String connectionId = GUID.newGUID();
          sinfo.setConnectionId(connectionId);
          scheduler.getServerComponent().setConnectionId(connectionId);
          m_schedulerCache.put(connectionId, scheduler);
        }
      }
    } catch (SchedulerException e) {
      // Only SchedulerException becomes SERVER_NOT_CONNECTED; runtime exceptions still propagate.
      rc = SERVER_NOT_CONNECTED;
      e.printStackTrace();
    }

    return rc;
  }

  /**
   * Points the current thread's context class loader at the loader of this class, for code run
   * during connection that loads classes through the context loader. The change stays on the
   * thread after the call returns.
   */
  private static void setClassLoader() {

    ClassLoader classloader = ServerUtilities.class.getClassLoader();
    Thread currThread = Thread.currentThread();
    currThread.setContextClassLoader(classloader);

  }

  public boolean isConnectionNeededForAdvanceProperties(SchedulerServerInfo sinfo) throws SchedulerException {
    Scheduler scheduler = getSchedulingServer(sinfo);
    return scheduler.isConnectionNeededForAdvanceProperties();
  }

  public boolean isConnectionNeededForTimeEvents(SchedulerServerInfo sinfo) throws SchedulerException {
    Scheduler scheduler = getSchedulingServer(sinfo);
    return scheduler.isConnectionNeededForTimeEvents();
  }

  /**
   * Connects through the scheduler's own login handling, using this object's prompt when set and
   * the flow's prompt otherwise. On success the flow's scheduler info is replaced by the
   * scheduler's component, the deployed flow if any gets the scheduler, defaults are applied once
   * and the scheduler is cached as in makeSchedulerConnection. SchedulerException, MdException and
   * RemoteException all give false with no detail.
   */
  @SuppressWarnings("deprecation")
  public boolean connectToSchedulingServer(ServerFlowInfo info, String timezone, String stdout, String stderr, String flowDefDir, int maxHistory, int maxHistoryPerFlow) {
    setClassLoader();
    SchedulerServerInfo sinfo = info.getInfo().getScheduler();
    if (sinfo == null) {
      return false;
    }
    try {
      Scheduler scheduler = getSchedulingServer(sinfo);
      boolean rc = scheduler.connectToSchedulingServer((m_prompt != null) ? m_prompt : info.getPrompt());
      if (rc)
      {
        FlowInfo finfo = info.getInfo();
        // From here on sinfo is the scheduler's component, so the connection id set below lands on
        // the object the flow now holds.
        sinfo = scheduler.getServerComponent();
        finfo.setScheduler(sinfo);

        DeployedFlow dflow = info.getDeployedFlow();

        if (dflow != null) {
          dflow.setScheduleServer(scheduler);
        }
        setSchedulerDefaults(scheduler, timezone, stdout, stderr, flowDefDir, maxHistory, maxHistoryPerFlow);

        if ((sinfo.getConnectionId() == null) || (m_schedulerCache.get(sinfo.getConnectionId()) == null)) {
          String connectionId = GUID.newGUID();
          sinfo.setConnectionId(connectionId);
          scheduler.getServerComponent().setConnectionId(connectionId);
          m_schedulerCache.put(connectionId, scheduler);
        }
      }
      return rc;
    } catch (SchedulerException ex) {
    } catch (MdException ex) {
    } catch (RemoteException ex) {
    }
    return false;
  }

  /**
   * Only forgets the cache entry. No call is made on the scheduler and sinfo keeps its id, so the
   * next getSchedulingServer misses the cache and builds a new scheduler from metadata.
   */
  public void disconnectFromSchedulingServer(SchedulerServerInfo sinfo) {
    if (sinfo.getConnectionId() != null) {
      m_schedulerCache.remove(sinfo.getConnectionId());
    }
  }

  /**
   * True when getSchedulingServer yields a scheduler; its exceptions propagate rather than giving
   * false.
   */
  public boolean isValidScheduler(SchedulerServerInfo scheduler) throws SchedulerException {
    return getSchedulingServer(scheduler) != null;
  }

  /**
   * Clears the scheduler's done flag first, because setSchedulerDefaults returns early once
   * defaults are set and would otherwise ignore the new values.
   */
  public void resetSchedulerDefaults(ServerFlowInfo info, String timeZone, String stdout, String stderr, String flowDefDir, int maxHistory, int maxHistoryPerFlow)
      throws SchedulerException {
    SchedulerServerInfo sinfo = info.getInfo().getScheduler();
    Scheduler scheduler = getSchedulingServer(sinfo);
    scheduler.setDefaultsSet(false);
    setSchedulerDefaults(scheduler, timeZone, stdout, stderr, flowDefDir, maxHistory, maxHistoryPerFlow);
  }

  /**
   * Applies settings once per Scheduler object, guarded by its defaults flag. LSFScheduler gets
   * the time zone orientation and output directory, plus stdout and stderr only when non-null so a
   * null leaves the current value untouched; OSScheduler gets the history limits; IPScheduler and
   * any other type get nothing but are still marked done. A null scheduler is ignored.
   */
  public static void setSchedulerDefaults(Scheduler scheduler, String timeZone, String stdout, String stderr, String flowDefDir, int maxHistory, int maxHistoryPerFlow) {
    if (scheduler == null) {
      return;
    }
    if (scheduler.areDefaultsSet()) {
      return;
    }
    if (scheduler instanceof LSFScheduler) {
      ((LSFScheduler) scheduler).setTimeZoneOrientation(timeZone);
      if (stdout != null) {
        ((LSFScheduler) scheduler).setStdout(stdout);
      }
      if (stderr != null) {
        ((LSFScheduler) scheduler).setStderr(stderr);
      }
      ((LSFScheduler) scheduler).setOutputDirectory(flowDefDir);
    } else if (scheduler instanceof OSScheduler) {
      ((OSScheduler) scheduler).setMaximumsOnHistory(maxHistory, maxHistoryPerFlow);
    } else if (scheduler instanceof IPScheduler) {
      // Nothing at this point
    }
    scheduler.setDefaultsSet(true);
  }

  /**
   * Returns null rather than an empty list when the metadata query throws MdException;
   * RemoteException propagates.
   */
  public List<?> getAppServersWithDeployedDirectories() throws RemoteException {
    try {
      return MetaUtilities.getSASAppServers(m_defaultMdStore, m_defaultMdRepositoryId);
    } catch (MdException ex) {
      return null;
    }
  }

  /**
   * Builds one BatchServerInfo per component with name, class identifier and target operating
   * system, then lets MetaUtilities fill further properties from the component. MdException gives
   * null; RemoteException propagates.
   */
  public List<BatchServerInfo> getBatchServers(int type, int subtype) throws RemoteException {
    try {
      List<BatchServerInfo> list = new ArrayList<BatchServerInfo>();
      Iterator<?> i = MetaUtilities.getBatchServers(type, subtype, m_defaultMdStore, m_defaultMdRepositoryId).iterator();
      while (i.hasNext()) {
        ServerComponent sc = (ServerComponent) i.next();
        BatchServerInfo batchserver = new BatchServerInfo(sc.getName(), sc.getClassIdentifier(), CommandUtilities.getTargetOSForBatchServer(sc));
        MetaUtilities.setBatchServerProperties(batchserver, sc);
        list.add(batchserver);

      }
      return list;
    } catch (MdException ex) {
      return null;
    }

  }

  public ServerContext getSASAppServer(SASAppServer appserver) throws RemoteException {
    try {
      String strSelect = "<XMLSELECT search=\"*[@Id=" + quoteSearchValue(appserver.getId()) + "]\" />";
      List<?> list = m_defaultMdFactory.getOMIUtil().getMetadataObjectsSubset(m_defaultMdStore, m_defaultMdRepositoryId, "ServerContext", 8584, strSelect);
      if (list.size() != 1) {
        return null;
      } else {
        return (ServerContext) list.get(0);
      }
    } catch (MdException ex) {
      return null;
    }
  }

  /**
   * Goes from the batch server's component to its ServerContext and returns a SASAppServer
   * carrying that context's name and id; either exception gives null.
   */
  public SASAppServer getSASAppServerFromBatchServer(BatchServerInfo bsinfo) {
    try {
      ServerComponent sc = MetaUtilities.getBatchServerComponent(bsinfo, m_defaultMdStore, m_defaultMdRepositoryId);
      ServerContext appserver = IWorkspaceServer.getServerContext(sc);
      return new SASAppServer(appserver.getName(), appserver.getId(), null);
    } catch (RemoteException ex) {
      return null;
    } catch (MdException ex) {
      return null;
    }
  }

  /**
   * True when a component exists in metadata for the info; MdException counts as invalid and
   * RemoteException propagates.
   */
  public boolean isValidBatchServer(BatchServerInfo batchserver) throws RemoteException {
    try {
      return MetaUtilities.getBatchServerComponent(batchserver, m_defaultMdStore, m_defaultMdRepositoryId) != null;
    } catch (MdException ex) {
      return false;
    }
  }

  /**
   * Without a prompt, a SchedulerException from the cached or default-credential connection
   * reaches the caller.
   */
  public IWorkspace checkConnectionToWorkspaceServer(BatchServerInfo batchserver) throws RemoteException, InvalidParameterException, SchedulerException, CallbackCancelledException {
    return checkConnectionToWorkspaceServer(batchserver, null);
  }

  /**
   * First tries the cached workspace or a connection with the default user context. Only when that
   * throws SchedulerException and a prompt is given does it ask for credentials, repeating while
   * the attempt returns null. An exception during a prompted attempt ends the loop and propagates,
   * and cancelling returns null.
   */
  public IWorkspace checkConnectionToWorkspaceServer(BatchServerInfo batchserver, PromptCallbackInterface prompt) throws RemoteException, InvalidParameterException,
      SchedulerException, CallbackCancelledException {
    IWorkspace iworkspace = null;
    try {
      ServerComponent sc = MetaUtilities.getBatchServerComponent(batchserver, m_defaultMdStore, m_defaultMdRepositoryId);
      iworkspace = getWorkspaceServer(batchserver, this, m_defaultUserContext, sc);
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    } catch (SchedulerException e) {
      if (prompt == null) {
        throw e;
      }
      String title = MetaUtilities.messageString(m_bundle.getString("ServerUtilities.Login.WorkspaceServer.Title.fmt"), batchserver.getName());
      while (iworkspace == null) {
        String[] rc = prompt.promptLogin(title, null, null);
        // The prompt answers with an array of a numeric code, the user and the password. Code 1
        // means proceed, any other number cancels, and a non-numeric code throws
        // NumberFormatException.
        if (Integer.valueOf(rc[0]).intValue() == 1) {
          try {
            ServerComponent sc = MetaUtilities.getBatchServerComponent(batchserver, m_defaultMdStore, m_defaultMdRepositoryId);
            iworkspace = makeConnectionToWorkspaceServer(sc, rc[1], rc[2]);
            // A prompted connection is cached only when the info has no connection id yet;
            // otherwise it is returned without touching the cache.
            if ((iworkspace != null) && (batchserver.getConnectionId() == null)) {
              String connectionId = GUID.newGUID();
              batchserver.setConnectionId(connectionId);
              m_workspaceCache.put(connectionId, iworkspace);
            }
          } catch (MdException mde) {
            SchedulerException se = new SchedulerException(mde.getLocalizedMessage());
            se.initCause(mde);
            throw se;
          }
        } else {
          return null;
        }
      }
    }
    return iworkspace;
  }

  /**
   * Connects with explicit credentials: it goes from the component to its ServerContext, reads
   * that app server's TCP/IP connection for the fixed class identifier, and opens a workspace at
   * that host and port under the component's name. A missing connection entry throws a localized
   * SchedulerException; metadata, credential and connection-factory errors are rethrown as
   * SchedulerException with the cause kept.
   */
  private IWorkspace makeConnectionToWorkspaceServer(ServerComponent sc, String user, String pass) throws RemoteException, InvalidParameterException, SchedulerException,
      CallbackCancelledException {
    IWorkspace iworkspace = null;
    try {
      ServerContext context = IWorkspaceServer.getServerContext(sc);
      SASAppServer appserver = new SASAppServer(context.getName(), context.getId(), null);
      try {
        ServerComponent appsrv = getSASAppServer(appserver);
        TCPIPConnection tcpip = IWorkspaceServer.getTCPIPConnection(appsrv, "440196D4-90F0-11D0-9F41-00A024BB830C");
        if (tcpip == null) {
          throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("ServerUtilities.ErrorMsg.NoWorkspaceServer.fmt"), sc.getName()));
        }
        String host = tcpip.getHostName();
        int port = tcpip.getPort();
        iworkspace = IWorkspaceServer.makeConnection(user, pass, "440196D4-90F0-11D0-9F41-00A024BB830C", sc.getName(), host, port);
        return iworkspace;
      } catch (MdException ex) {
        SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
        se.initCause(ex);
        throw se;
      } catch (InvalidCredentialsException ex) {
        SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
        se.initCause(ex);
        throw se;
      } catch (FatalConnectionFactoryException ex) {
        SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
        se.initCause(ex);
        throw se;
      }
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    }
  }

  /**
   * Only removes the cache entry; the IWorkspace is not closed here, so whoever opened it closes
   * it, as createDataStepDeployedJob does.
   */
  public void disconnectFromWorkspaceServer(BatchServerInfo binfo) {
    if (binfo.getConnectionId() != null) {
      m_workspaceCache.remove(binfo.getConnectionId());
    }
  }

  /**
   * Returns the workspace cached under bsi's connection id, or opens one through getIWorkspace
   * with the given user context. A new workspace is cached under a fresh id only when bsi has no
   * id; when bsi's id points at a removed entry, the workspace is returned uncached and the next
   * call opens another.
   */
  public static IWorkspace getWorkspaceServer(BatchServerInfo bsi, ServerUtilities util, UserContextInterface user, ServerComponent sc) throws SchedulerException,
      RemoteException, MdException, InvalidParameterException, CallbackCancelledException {
    IWorkspace iworkspace = ServerUtilities.getWorkspaceServerFromCache(bsi);
    if (iworkspace == null) {
      ServerContext context = IWorkspaceServer.getServerContext(sc);
      SASAppServer appserver = new SASAppServer(context.getName(), context.getId(), null);
      iworkspace = getIWorkspace(user, util, appserver);
      if (bsi.getConnectionId() == null) {
        String connectionId = GUID.newGUID();
        bsi.setConnectionId(connectionId);
        m_workspaceCache.put(connectionId, iworkspace);
      }
    }
    return iworkspace;
  }

  /**
   * A null connection id means nothing was cached for this info, so the map is not consulted.
   */
  private static IWorkspace getWorkspaceServerFromCache(BatchServerInfo bsi) {
    IWorkspace iworkspace = null;
    if (bsi.getConnectionId() != null) {
      iworkspace = m_workspaceCache.get(bsi.getConnectionId());
    }
    return iworkspace;
  }

  public IWorkspace checkConnectionToWorkspaceServer(SchedulerServerInfo schedserver) throws RemoteException, InvalidParameterException, SchedulerException,
      CallbackCancelledException {

    return checkConnectionToWorkspaceServer(schedserver, null);

  }

  /**
   * Finds the workspace server deployed on the scheduler's machine: the first ServerComponent
   * there whose class identifier equals the fixed identifier used throughout this class, compared
   * exactly. With no such component it returns null. On SchedulerException the prompt loop works
   * as in the BatchServerInfo version, with cancelling breaking out so null is returned.
   */
  public IWorkspace checkConnectionToWorkspaceServer(SchedulerServerInfo schedserver, PromptCallbackInterface prompt) throws RemoteException, InvalidParameterException,
      SchedulerException, CallbackCancelledException {
    IWorkspace iworkspace = null;
    ServerComponent sc = null;
    try {
      ServerComponent sched = MetaUtilities.getSchedulerServer(schedserver, m_defaultMdStore, m_defaultMdRepositoryId);

      Machine machine = sched.getAssociatedMachine();

      Iterator<?> i = machine.getDeployedComponents().iterator();
      while (i.hasNext()) {
        Object obj = i.next();

        if (!(obj instanceof ServerComponent)) {
          continue;
        }

        ServerComponent temp = (ServerComponent) obj;

        if (temp.getClassIdentifier().compareTo("440196D4-90F0-11D0-9F41-00A024BB830C") == 0) {
          sc = temp;
          break;
        }
      }

      if (sc != null) {
        ServerContext context = IWorkspaceServer.getServerContext(sc);
        SASAppServer appserver = new SASAppServer(context.getName(), context.getId(), null);

        // Uses the default user context and neither reads nor fills the workspace cache; only a
        // prompted connection below is cached.
        iworkspace = getIWorkspace(m_defaultUserContext, this, appserver);
      }
      return iworkspace;
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    } catch (SchedulerException se) {
      if (prompt == null) {
        throw se;
      }

      String title = MetaUtilities.messageString(m_bundle.getString("ServerUtilities.Login.WorkspaceServer.Title.fmt"), schedserver.getName());
      while (iworkspace == null) {
        String[] rc = prompt.promptLogin(title, null, null);

        if (Integer.valueOf(rc[0]).intValue() == 1) {
          iworkspace = makeConnectionToWorkspaceServer(sc, rc[1], rc[2]);
          if ((iworkspace != null) && (schedserver.getConnectionId() == null)) {
            String connectionId = GUID.newGUID();
            schedserver.setConnectionId(connectionId);
            m_workspaceCache.put(connectionId, iworkspace);
          }
        } else {
          break;
        }
      }
    }
    return iworkspace;
  }

  /**
   * Connects through the default user context with no cache lookup or storage.
   */
  public IWorkspace checkConnectionToWorkspaceServer(SASAppServer appserver) throws RemoteException, InvalidParameterException, SchedulerException,
      CallbackCancelledException {
    return getIWorkspace(m_defaultUserContext, this, appserver);
  }

  /**
   * Static, yet needs a ServerUtilities instance to resolve the app server. It checks that the app
   * server has a TCP/IP connection for the fixed class identifier before calling IWorkspaceServer,
   * so a missing definition gives a localized error naming the server. MdException becomes a
   * SchedulerException with cause.
   */
  public static IWorkspace getIWorkspace(UserContextInterface user, ServerUtilities server, SASAppServer appserver) throws SchedulerException, InvalidParameterException,
      RemoteException, CallbackCancelledException {
    try {
      ServerComponent sc = server.getSASAppServer(appserver);
      TCPIPConnection tcpip = IWorkspaceServer.getTCPIPConnection(sc, "440196D4-90F0-11D0-9F41-00A024BB830C");
      if (tcpip == null) {
        throw new SchedulerException(MetaUtilities.messageString(m_bundle.getString("ServerUtilities.ErrorMsg.NoWorkspaceServer.fmt"), sc.getName()));
      }
      return IWorkspaceServer.checkConnectionToServer(user, sc, "440196D4-90F0-11D0-9F41-00A024BB830C");

    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    }
  }

  /**
   * Also passes the session to MetaUtilities.setSessionContext. Always returns true.
   */
  public boolean setDefaultSessionContext(SessionContextInterface session) {
    m_defaultSessionContext = session;
    MetaUtilities.setSessionContext(m_defaultSessionContext);
    return true;
  }

  public SessionContextInterface getDefaultSessionContext() {
    return m_defaultSessionContext;
  }

  /**
   * Takes the user context from the default session. Returns false with no session or when the
   * session has no user context, leaving the current default in place; a RemoteException clears
   * the default to null and also returns false.
   */
  public boolean setDefaultUserContext() {
    if (m_defaultSessionContext != null) {
      try {
        UserContextInterface userContext = m_defaultSessionContext.getUserContext();
        if (userContext == null) {
          return false;
        }
        return setDefaultUserContext(userContext);
      } catch (RemoteException e) {
        setDefaultUserContext(null);
      }
    }
    return false;
  }

  public boolean setDefaultUserContext(UserContextInterface user) {
    m_defaultUserContext = user;
    return true;
  }

  public UserContextInterface getDefaultUserContext() {
    return m_defaultUserContext;
  }

  /**
   * Obtains the factory from MetaUtilities for the current default session, so
   * setDefaultSessionContext must run first. Either exception leaves the previous factory in place
   * and returns false.
   */
  public boolean setDefaultMdFactory(boolean debug) {
    try {
      m_defaultMdFactory = MetaUtilities.getMdFactory(m_defaultSessionContext);

      return true;
    } catch (MdException ex) {
      return false;
    } catch (RemoteException ex) {
      return false;
    }
  }

  /**
   * Removes the challenge handler from the default user context if one is set; returns true also
   * when there is no user context.
   */
  public boolean clearChallengeCallbackHandler() {
    try {
      if (m_defaultUserContext != null) {
        m_defaultUserContext.setChallengeCallbackHandler(null);
      }
      return true;
    } catch (RemoteException e) {
      return false;
    }
  }

  public static boolean usePortableTimeEvent() {
    return MetaUtilities.usePortableTimeEvent();
  }

  public static void setPortableTimeEvent(boolean flag) {
    MetaUtilities.setPortableTimeEvent(flag);
  }

  /**
   * Returns an empty string instead of failing when the lookup throws MdException; RemoteException
   * propagates.
   */
  public String getFolderLocation(SASFolder folder) throws RemoteException {
    try {
      return MetaUtilities.getFolderLocation(folder, m_defaultMdStore, m_defaultMdRepositoryId);
    } catch (MdException ex) {
      return "";
    }
  }

  /**
   * Splits the path at its last slash into folder name and parent path, then reads the folder's id
   * from metadata. "/Shared Data/Flows" gives Flows under "/Shared Data"; "Jobs" gives Jobs under
   * "/"; "a/b" gives b under "/a"; "/Top" gives Top with parent "" turned into "/". Any of the
   * listed lookup failures returns null.
   */
  public SASFolder getFolder(String name) {
    try {
      String folder = name;
      String path = "/";
      int lastslash = name.lastIndexOf("/");
      if (lastslash > -1) {
        folder = name.substring(lastslash + 1);
        path = name.substring(0, lastslash);
        if (!path.startsWith("/")) {
          path = "/" + path;
        }
      }
      SASFolder sasfolder = new SASFolder(folder, path);
      Tree tree = MetaUtilities.getFolder(sasfolder, m_defaultMdStore, m_defaultMdRepositoryId);
      sasfolder.setId(tree.getId());
      return sasfolder;
    } catch (RemoteException e1) {
    } catch (NotFound e1) {
    } catch (NoContext e1) {
    } catch (MdException e1) {
    }
    return null;
  }

  /**
   * Resolves the folder, then uses the matching node's object from the given tree when one is
   * found. The location splits at its last slash as in getFolder, but the parent is not forced to
   * start with a slash, lookup errors propagate, and no id is set on the returned SASFolder.
   */
  public SASFolder findFolder(String folderName, FolderTree folderTree) throws RemoteException, NotFound, NoContext, MdException {
    Tree folder = MetaUtilities.getFolder(folderName, m_defaultMdStore, m_defaultMdRepositoryId);

    FolderNode folderNode = MetaUtilities.findNode(folderTree.getRootNode(), folder);
    if (folderNode != null) {
      folder = (Tree) folderNode.getUserObject();
    }

    String location = MetaUtilities.getFolderLocation(folder);
    String path = "/";
    String name = location;
    int lastslash = location.lastIndexOf("/");
    if (lastslash > -1) {
      name = location.substring(lastslash + 1);
      path = location.substring(0, lastslash);
    }
    return new SASFolder(name, path);
  }

  /**
   * Creates the default folder only when the lookup says it does not exist: NotFound directly, or
   * NoContext caused by NotFound. Other errors are taken to mean it exists, and creation failures
   * are swallowed, so the method never reports failure.
   */
  public void setDefaultFolder(String defaultDefaultFolder) {
    boolean createFolder = false;
    try {
      MetaUtilities.getDefaultFolder(m_defaultMdStore, m_defaultMdRepositoryId);
    } catch (NotFound nf) {
      createFolder = true;
    } catch (NoContext nc) {
      if (nc.getCause() instanceof NotFound) {
        createFolder = true;
      }
    } catch (MdException mde) {
      // Assume folder exists
    } catch (RemoteException re) {
      // Assume folder exists
    }

    if (createFolder) {
      try {
        MetaUtilities.createDefaultFolder();
      } catch (MdException mde) {
        // Unable to create
      } catch (RemoteException re) {
        // Unable to create
      }
    }
  }

  public boolean setDefaultMdFactory(MdFactory factory) {
    m_defaultMdFactory = factory;

    return true;
  }

  public MdFactory getDefaultMdFactory() {
    return m_defaultMdFactory;
  }

  public boolean setDefaultMdStore(MdObjectStore store) {
    m_defaultMdStore = store;

    return true;
  }

  /**
   * Creates a store on first use when a factory is set; a failed creation leaves the field null so
   * the next call tries again.
   */
  public MdObjectStore getDefaultMdStore() {
    if ((m_defaultMdStore == null) && (m_defaultMdFactory != null)) {
      try {
        m_defaultMdStore = m_defaultMdFactory.createObjectStore(null, "ServerUtilities");
      } catch (RemoteException e) {
        m_defaultMdStore = null;
      }
    }

    // caution, if the store cannot be created, it returns null
    return m_defaultMdStore;
  }

  /**
   * Accepts either the full id or the short name. A value longer than 8 characters is taken as the
   * full id, and the short name is what follows its first 9 characters, so A0000001.A5XYZ gives
   * A5XYZ. A shorter value is the short name and gets the A0000001. prefix for the id. A null
   * value throws NullPointerException.
   */
  public boolean setDefaultMdRepository(String repos) {
    if (repos.length() > 8) {
      m_defaultMdRepository = repos.substring(9);
      m_defaultMdRepositoryId = repos;
    } else {
      m_defaultMdRepository = repos;
      m_defaultMdRepositoryId = "A0000001." + repos;
    }

    return true;
  }

  /**
   * Returns the full id, not the short name, despite the getter's name; calls such as
   * getBatchServerComponent(..., getDefaultMdRepository()) therefore pass the id.
   */
  public String getDefaultMdRepository() {
    return m_defaultMdRepositoryId;
  }

  public static boolean setAllowFlowPrefixForLogfile(boolean flag) {
    CommandUtilities.setAllowFlowPrefixForLogfile(flag);
    return true;
  }

  public static boolean isAppServerResource() {
    return MetaUtilities.isAppServerResource();
  }

  public static void setAppServerResource(boolean flag) {
    MetaUtilities.setAppServerResource(flag);
  }

  /**
   * Reloads when forced or when no list is cached, but only if a default store exists. A failed
   * load prints the exception and returns the previous list, which may be null. The returned list
   * is the cached field itself, shared with the rename, add and delete helpers.
   */
  public List<?> getAllJobsAndFlows(boolean readFromServer) throws RemoteException {
    if (readFromServer || !m_listAvailable) {
      try {
        if (m_defaultMdStore != null) {
          m_allFlowsAndJobs = MetaUtilities.getJFJobList(m_defaultMdStore, m_defaultMdRepositoryId);
          m_listAvailable = true;
        }
      } catch (MdException ex) {
        ex.printStackTrace();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return m_allFlowsAndJobs;
  }

  /**
   * Loads by role through the factory: SCHEDULER_JOB entries first, then SCHEDULER_FLOW entries,
   * into one new list. The field is replaced before loading, so a failure or a missing factory
   * leaves an empty or partly filled list while m_listAvailable keeps its old value.
   */
  public List<JobInfo> getAllJobsAndFlowsByRole(boolean readFromServer) throws RemoteException {
    if (readFromServer || !m_listAvailable) {
      m_allFlowsAndJobs = new ArrayList<JobInfo>();
      try {
        if (m_defaultMdFactory != null) {
          List<JobInfo> jobs = MetaUtilities.getJFJobList("SCHEDULER_JOB", m_defaultMdFactory, m_defaultMdRepositoryId);
          List<JobInfo> flows = MetaUtilities.getJFJobList("SCHEDULER_FLOW", m_defaultMdFactory, m_defaultMdRepositoryId);
          m_allFlowsAndJobs.addAll(jobs);
          m_allFlowsAndJobs.addAll(flows);
          m_listAvailable = true;
        }
      } catch (MdException ex) {
        ex.printStackTrace();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return m_allFlowsAndJobs;
  }

  /**
   * Renames the first cached entry whose id matches exactly and returns false when none matches.
   * Entries must be DisplayInfo objects and the list must already be loaded.
   */
  public boolean renameInListForAllJobsAndFlows(String id, String neoName) {
    int size = m_allFlowsAndJobs.size();
    for (int index = 0; index < size; index++) {
      DisplayInfo i = (DisplayInfo) m_allFlowsAndJobs.get(index);
      String fqid = i.getId();
      if (fqid.compareTo(id) == 0) {
        i.setName(neoName);
        return true;
      }
    }
    return false;
  }

  /**
   * Appends without checking for duplicates.
   */
  public boolean addToListForAllJobsAndFlows(JobInfo info) {
    return m_allFlowsAndJobs.add(info);
  }

  /**
   * Matches name followed by id as one string, so an entry named Flow1 with id A5.B is found by a
   * JobInfo with the same pair; only the first match is removed.
   */
  public boolean deleteFromListForAllJobsAndFlows(JobInfo info) {
    int size = m_allFlowsAndJobs.size();
    for (int index = 0; index < size; index++) {
      DisplayInfo i = (DisplayInfo) m_allFlowsAndJobs.get(index);
      String atext = i.getName() + i.getId();
      String btext = info.getName() + info.getId();
      if (atext.compareTo(btext) == 0) {
        m_allFlowsAndJobs.remove(index);
        return true;
      }
    }
    return false;
  }

  /**
   * Keeps deployed jobs from the cached list whose names are not in filter, so ["JobA"] drops
   * JobA; a null filter keeps all. The list is loaded first if none is cached. Both exceptions
   * become SchedulerException without a cause.
   */
  public List<JobInfo> getDeployedJobs(List<?> filter) throws SchedulerException {
    List<JobInfo> joblist = new ArrayList<JobInfo>();
    try {
      List<?> list = MetaUtilities.getDeployedJobs(getAllJobsAndFlows(false));
      int listsize = list.size();
      for (int i = 0; i < listsize; i++) {
        JobInfo job = (JobInfo) list.get(i);
        if (filter != null) {
          if (!filter.contains(job.getName())) {
            joblist.add(job);
          }
        } else {
          joblist.add(job);
        }
      }
      return joblist;
    } catch (RemoteException e) {
      throw new SchedulerException(e.getLocalizedMessage());
    } catch (MdException e) {
      throw new SchedulerException(e.getLocalizedMessage());
    }
  }

  /**
   * Wraps each member of the flow: jobs as ServerJobInfo bound to this flow, sub-flows as
   * ServerFlowInfo using this object's prompt. Errors are printed and whatever was built so far is
   * returned, possibly an empty list.
   */
  public List<DisplayInfo> getJobsForFlow(FilterSelector filter, ServerFlowInfo flow) {
    String flowid = flow.getId();
    List<DisplayInfo> list = new ArrayList<DisplayInfo>();
    try {
      SortedSet<?> jfjoblist = getJobsFromRepository(filter, flowid, m_defaultMdStore, m_defaultMdRepositoryId, true);
      Iterator<?> i = jfjoblist.iterator();
      while (i.hasNext()) {
        Object obj = i.next();
        if (obj instanceof JobInfo) {
          JobInfo job = (JobInfo) obj;
          list.add(new ServerJobInfo(job, flow, this));
        } else if (obj instanceof FlowInfo) {
          FlowInfo subflow = (FlowInfo) obj;
          list.add(new ServerFlowInfo(subflow, this, m_prompt));
        }
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (MdException e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Fills the flow's job list from metadata; failures are printed in debug mode and otherwise
   * silent.
   */
  public void setJobListInFlow(FlowInfo info) {
    try {
      DeployedFlow.setJobsInInfo(info, m_defaultMdStore);
    } catch (RemoteException e) {
      if (MetaUtilities.isDebug()) {
        e.printStackTrace();
      }
    } catch (MdException e) {
      if (MetaUtilities.isDebug()) {
        e.printStackTrace();
      }
    } catch (SchedulerException e) {
      if (MetaUtilities.isDebug()) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns null when the flow does not exist or the lookup throws; the wrapper gets no prompt.
   */
  public ServerFlowInfo getFlow(String id) {

    ServerFlowInfo flow = null;
    try {
      FlowInfo info = MetaUtilities.getFlowFromRepository(id, m_defaultMdStore, m_defaultMdRepositoryId, false);
      if (info != null) {
        flow = new ServerFlowInfo(info, this, null);
      } else {
        if (MetaUtilities.isDebug()) {
          System.err.println("Null FLOWINFO returned from SAS Metadata.");
        }
      }
    } catch (RemoteException e) {
    } catch (MdException e) {
    }
    return flow;
  }

  /**
   * Returns the elements of itemsList whose id matches a flow found by the filter, in the sorted
   * order of the repository results; itemsList must hold ServerFlowInfo objects. Errors give an
   * empty or partial list.
   */
  public List<ServerFlowInfo> getFlows(FilterSelector filter, List<?> itemsList) {
    List<ServerFlowInfo> returnList = new ArrayList<ServerFlowInfo>();
    try {
      SortedSet<?> jfjoblist = getFlowsFromRepository(filter, m_defaultMdStore, m_defaultMdRepositoryId, true);
      Iterator<?> i = jfjoblist.iterator();
      while (i.hasNext()) {
        FlowInfo flow = (FlowInfo) i.next();
        int numItems = itemsList.size();
        for (int x = 0; x < numItems; x++) {
          ServerFlowInfo info = (ServerFlowInfo) itemsList.get(x);
          if (flow.getId().compareTo(info.getId()) == 0) {
            returnList.add(info);
            break;
          }
        } // end for
      } // end while
    } catch (RemoteException e) {
    } catch (MdException e) {
    }
    return returnList;
  }

  public SortedSet<?> getFlowsFromRepository(int select) {
    return getFlowsFromRepository(select, false);
  }

  /**
   * Passes the int selector straight to MetaUtilities; null on either exception.
   */
  public SortedSet<?> getFlowsFromRepository(int select, boolean displayOnly) {
    try {
      return MetaUtilities.getFlowsFromRepository(select, m_defaultMdStore, m_defaultMdRepositoryId, displayOnly);
    } catch (MdException e) {
      return null;
    } catch (RemoteException e) {
      return null;
    }
  }

  /**
   * Copies each scheduler history entry into a model FlowHistory. The id is cast to int, and start
   * and finish times become GregorianCalendar values in the default zone, left unset when the
   * scheduler gives null. Scheduler lookup errors propagate as SchedulerException.
   */
  public List<FlowHistory> getFlowHistoryList(SchedulerServerInfo sinfo, String userid, List<FlowInfo> flowNames, int count) throws SchedulerException {
    List<FlowHistory> returnList = new ArrayList<FlowHistory>();
    Scheduler scheduler = getSchedulingServer(sinfo);
    List<com.ralnoro.scheduler.api.servers.FlowHistory> histories = scheduler.getFlowHistoryList(userid, flowNames, count);

    Iterator<com.ralnoro.scheduler.api.servers.FlowHistory> i = histories.iterator();

    while (i.hasNext()) {
      com.ralnoro.scheduler.api.servers.FlowHistory item = i.next();
      FlowHistory record = new FlowHistory();
      record.setIdDataBinding((int) item.getID());
      Date date = item.getStartTime();
      if (date != null) {
        Calendar start = new GregorianCalendar();
        start.setTime(date);
        record.setStartTimeDataBinding(start);
      }
      date = item.getFinishTime();
      if (date != null) {
        Calendar finish = new GregorianCalendar();
        finish.setTime(date);
        record.setFinishTimeDataBinding(finish);
      }
      record.setStateDataBinding(item.getState());
      record.setStatusDataBinding(item.getStatus());
      record.setInstanceNameDataBinding(item.getInstanceName());
      record.setFlowNameDataBinding(item.getFlowName());
      record.setSchedulerFlowNameDataBinding(item.getSchedulerFlowName());
      record.setErrorCodeDataBinding(item.getErrorCode());
      returnList.add(record);
    }
    return returnList;

  }

  /**
   * Deletes metadata only after the scheduler removal returned OKAY, so a flow that stays
   * scheduled keeps its metadata and NOT_REMOVED_FROM_SCHEDULER is returned.
   */
  public int deleteScheduledFlow(ServerFlowInfo flow) {
    int rc = removeScheduledFlow(flow);
    if (rc == OKAY) {
      if (deleteFlowFromMetadata(flow)) {
        rc = OKAY;
      } else {
        rc = NOT_REMOVED_FROM_METADATA;
      }
    }
    return rc;
  }

  /**
   * Removes the flow from its scheduler and marks it unsubmitted in both the info and the deployed
   * flow, committing without validation. Without a scheduler, or when removal fails, it still
   * marks and commits but returns NOT_REMOVED_FROM_SCHEDULER. Any exception in the whole sequence
   * also yields that code.
   */
  public int removeScheduledFlow(ServerFlowInfo flow) {
    try {
      DeployedFlow dflow = flow.getDeployedFlow();

      FlowInfo info = dflow.getInfo();
      Scheduler scheduler = dflow.getSchedulingServer();
      if (scheduler == null) {
        info.setFlowSubmitted(false);
        dflow.setFlowSubmitted(false);
        dflow.commitChangesWithNoValidation();
        return NOT_REMOVED_FROM_SCHEDULER;
      }
      boolean success = false;
      try {
        success = scheduler.removeFlow(info);
      } catch (UnsupportedOperationException ex) {
        success = true;
      } catch (Exception ex) {
        // Generic catch
      }
      if (!success) {
        dflow.setFlowSubmitted(false);
        info.setFlowSubmitted(false);
        dflow.commitChangesWithNoValidation();
        return NOT_REMOVED_FROM_SCHEDULER;
      }

      info.setFlowSubmitted(false);
      dflow.setFlowSubmitted(false);

      // When the scheduler derives a separate run-now name, that entry is removed too; its failure
      // is only printed and does not change the result.
      String flowname = scheduler.genFlowName(info);
      String runnowname = scheduler.runNowName(flowname);
      if (flowname.compareTo(runnowname) != 0) {
        try {
          scheduler.removeFlow(runnowname);
        } catch (SchedulerException e) {
          e.printStackTrace();
        }
      }

      dflow.commitChangesWithNoValidation();
    } catch (Exception e) {
      e.printStackTrace();
      return NOT_REMOVED_FROM_SCHEDULER;
    }
    return OKAY;
  }

  public int deleteUnscheduledFlow(ServerFlowInfo flow) {
    // Try to delete the flow from the scheduling server first,
    // in case it is for some reason still scheduled.
    try {
      DeployedFlow dflow = flow.getDeployedFlow();
      Scheduler scheduler = dflow.getSchedulingServer();
      if (scheduler != null) {
        String flowname = scheduler.genFlowName(dflow.getInfo());
        String runnowname = scheduler.runNowName(flowname);
        if (flowname.compareTo(runnowname) != 0) {
          scheduler.removeFlow(runnowname);
        }
      }
    } catch (Exception ex) {
      // Failures are expected when the flow is not scheduled
      if (MetaUtilities.isDebug()) {
        ex.printStackTrace();
      }
    }

    // The metadata result alone decides the return code.
    if (!deleteFlowFromMetadata(flow)) {
      return NOT_REMOVED_FROM_METADATA;
    }
    return OKAY;
  }

  /**
   * Any exception from the delete is printed and reported as false.
   */
  public boolean deleteFlowFromMetadata(ServerFlowInfo flow) {
    DeployedFlow dflow = flow.getDeployedFlow();
    try {
      return dflow.delete();
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  public FlowInfo createFlow(String flowname, SchedulerServerInfo scheduler, SASFolder sasfolder, List<?> listofJobs) throws SchedulerException {
    return createFlow(flowname, scheduler, sasfolder, listofJobs, null);
  }

  /**
   * Creates and commits a new flow. The scheduler may be null, leaving the flow without a
   * scheduling server, and a trigger, when given, becomes its single trigger event. A failed
   * commit throws the localized UnableToWrite message; other failures become SchedulerException
   * with cause.
   */
  public FlowInfo createFlow(String flowname, SchedulerServerInfo scheduler, SASFolder sasfolder, List<?> listofJobs, TriggerEventInfo trigger) throws SchedulerException {
    MdObjectStore store = null;
    Scheduler schedulingServer = null;
    try {
      if (scheduler != null) {
        schedulingServer = getSchedulingServer(scheduler);
      }
      // A separate store holds the new flow's objects; the finally block disposes it after the
      // returned info has been read.
      store = m_defaultMdFactory.createObjectStore(null, "createFlow");
      DeployedFlow flow = new DeployedFlow(flowname, store, m_defaultMdRepository, schedulingServer, (List) listofJobs);
      Tree folder = MetaUtilities.getFolder(sasfolder, store, m_defaultMdRepositoryId);
      flow.setFolder(folder);
      if (trigger != null) {
        TriggerEvent triggerEvent = new TriggerEvent(trigger, schedulingServer, store, m_defaultMdRepositoryId);
        List<TriggerEvent> triggers = new ArrayList<TriggerEvent>();
        triggers.add(triggerEvent);
        flow.setTriggerEventList(triggers);
        flow.setTriggerEvent(trigger);

      }

      if (!flow.commitChanges()) {
        throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.UnableToWrite.txt"));
      }
      return flow.getInfo();
    } catch (IllegalArgumentException e) {
      SchedulerException se = new SchedulerException(e.toString());
      se.initCause(e);
      throw se;
    } catch (RemoteException e) {
      SchedulerException se = new SchedulerException(e.toString());
      se.initCause(e);
      throw se;
    } catch (MdException e) {
      SchedulerException se = new SchedulerException(e.toString());
      se.initCause(e);
      throw se;
    } catch (NotFound e) {
      SchedulerException se = new SchedulerException(e.toString());
      se.initCause(e);
      throw se;
    } catch (NoContext e) {
      SchedulerException se = new SchedulerException(e.toString());
      se.initCause(e);
      throw se;
    } finally {
      if (store != null) {
        try {
          store.dispose();
        } catch (RemoteException e) {
          if (MetaUtilities.isDebug()) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Reads the Holidays@Sys calendar of the first scheduler component of the fixed type id, which
   * must be an LSFScheduler or the cast fails. The expression is split on commas; each part is
   * year/month/day with the month lowered by one for Calendar, so X(y1/m1/d1,y2/m2/d2) gives two
   * dates. Dates within queryDate and endQueryDate, both inclusive, are kept. Errors are printed
   * and the list so far is returned.
   */
  public List<Calendar> getHolidays(Calendar queryDate, Calendar endQueryDate) {
    List<Calendar> returnList = new ArrayList<Calendar>();
    try {
      List<ServerComponent> schedulers = MetaUtilities.getSchedulerServers("a1661499-5d7d-4fcc-8fc3-c6509853e116", m_defaultMdStore, m_defaultMdRepositoryId);
      if ((schedulers != null) && (schedulers.size() > 0)) {
        LSFScheduler sch = (LSFScheduler) MetaUtilities.getSchedulingServer(schedulers.get(0));
        LSFCalendar lsfcal = sch.getCalendar("Holidays@Sys");
        if (lsfcal != null) {
          String[] dates = lsfcal.getJFCalendar().getExpression().split(",");
          int numDates = dates.length;
          String firstDate = dates[0];
          // Only the first and last parts carry the parentheses, so only they are trimmed: text up
          // to "(" from the first, and from ")" on from the last.
          dates[0] = firstDate.substring(firstDate.indexOf("(") + 1);
          String lastDate = dates[numDates - 1];
          dates[numDates - 1] = lastDate.substring(0, lastDate.indexOf(")"));

          for (int x = 0; x < numDates; x++) {
            String dateStr = dates[x];
            int firstSlash = dateStr.indexOf("/");
            int secondSlash = dateStr.lastIndexOf("/");
            int year = Integer.valueOf(dateStr.substring(0, firstSlash)).intValue();
            int month = Integer.valueOf(dateStr.substring(firstSlash + 1, secondSlash)).intValue() - 1;
            int day = Integer.valueOf(dateStr.substring(secondSlash + 1)).intValue();
            Calendar cal = new GregorianCalendar(year, month, day);
            // cal is at midnight, so a queryDate later on the same day excludes that date.
            if (!(cal.before(queryDate) || cal.after(endQueryDate))) {
              returnList.add(cal);
            }
          }
        }
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (MdException e) {
      e.printStackTrace();
    } catch (SchedulerException e) {
      e.printStackTrace();
    }
    return returnList;
  }

  /**
   * Same parsing as getHolidays applied to the Outages@Sys calendar; dates come back as midnight
   * in the default time zone.
   */
  public List<Calendar> getOutages(Calendar queryDate, Calendar endQueryDate) {
    List<Calendar> returnList = new ArrayList<Calendar>();
    try {
      List<ServerComponent> schedulers = MetaUtilities.getSchedulerServers("a1661499-5d7d-4fcc-8fc3-c6509853e116", m_defaultMdStore, m_defaultMdRepositoryId);
      if ((schedulers != null) && (schedulers.size() > 0)) {
        LSFScheduler sch = (LSFScheduler) MetaUtilities.getSchedulingServer(schedulers.get(0));
        LSFCalendar lsfcal = sch.getCalendar("Outages@Sys");
        if (lsfcal != null) {
          String[] dates = lsfcal.getJFCalendar().getExpression().split(",");
          int numDates = dates.length;
          String firstDate = dates[0];
          dates[0] = firstDate.substring(firstDate.indexOf("(") + 1);
          String lastDate = dates[numDates - 1];
          dates[numDates - 1] = lastDate.substring(0, lastDate.indexOf(")"));

          for (int x = 0; x < numDates; x++) {
            String dateStr = dates[x];
            int firstSlash = dateStr.indexOf("/");
            int secondSlash = dateStr.lastIndexOf("/");
            int year = Integer.valueOf(dateStr.substring(0, firstSlash)).intValue();
            // Calendar months are zero based
            int month = Integer.valueOf(dateStr.substring(firstSlash + 1, secondSlash)).intValue() - 1;
            int day = Integer.valueOf(dateStr.substring(secondSlash + 1)).intValue();
            Calendar cal = new GregorianCalendar(year, month, day);
            if (!(cal.before(queryDate) || cal.after(endQueryDate))) {
              returnList.add(cal);
            }
          }
        }
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    } catch (MdException e) {
      e.printStackTrace();
    } catch (SchedulerException e) {
      e.printStackTrace();
    }
    return returnList;
  }

  /**
   * Only the flow's trigger event is evaluated; with no trigger, or a trigger without an event,
   * the list is empty. count limits the result, with 0 meaning no limit.
   * InvalidRecurrenceException is printed and rethrown as SchedulerException with cause.
   */
  public List<Calendar> getNextScheduledDates(FlowInfo flow, Calendar queryDate, Calendar endQueryDate, int count) throws SchedulerException {
    List<Calendar> returnList = new ArrayList<Calendar>();
    try {
      TriggerEventInfo trigger = flow.getTriggerEvent();
      if ((trigger != null) && (trigger.getEvent() != null)) {
        DisplayInfo info = trigger.getEvent();
        Scheduler sch = getSchedulingServer(flow.getScheduler());
        List<Calendar> temp = processNextScheduledDates(info, sch, queryDate, endQueryDate, count);
        if (temp.size() > 0) {
          returnList.addAll(temp);
        } else {
          if (MetaUtilities.isDebug()) {
            System.out.println("getNextScheduledDates returns an empty list");
          }
        }
      }
      return returnList;
    } catch (InvalidRecurrenceException e) {
      e.printStackTrace();
      SchedulerException se = new SchedulerException(e.toString());
      se.initCause(e);
      throw se;
    }
  }

  /**
   * Computes run times recursively by event type: time events expand their recurrence dates by
   * their hour and minute lists, file events give nothing, and grouping events combine the times
   * of their dependencies. count caps the list, with 0 meaning unlimited.
   */
  private List<Calendar> processNextScheduledDates(DisplayInfo info, Scheduler sch, Calendar queryDate, Calendar endQueryDate, int count) throws InvalidRecurrenceException,
      SchedulerException {
    List<Calendar> returnList = new ArrayList<Calendar>();

    if (info instanceof TimeEventInfo) {
      TimeEventInfo tei = (TimeEventInfo) info;
      IRecurrenceInfo rinfo = tei.getRecurrence();
      if (rinfo != null) {
        List<Calendar> dates = rinfo.getNextDates(queryDate, endQueryDate, count);
        if (dates != null) {
          Iterator<Calendar> i = dates.iterator();
          while (i.hasNext()) {
            Calendar cal = i.next();
            // Each recurrence date is expanded to every hour and minute pair: hours {8, 20} with
            // minutes {0, 30} give 08:00, 08:30, 20:00 and 20:30 on that date.
            int[] hours = sch.getListFromHourMinuteStr(tei.getHours());
            // The scheduler reads '*' as the 24 hours, so a '*' in the minutes gives all 60 here.
            int[] minutes = tei.getMinutes().indexOf('*') >= 0 ? IntStream.range(0, 60).toArray() : sch.getListFromHourMinuteStr(tei.getMinutes());
            for (int x = 0; x < hours.length; x++) {
              for (int y = 0; y < minutes.length; y++) {
                // The same Calendar is changed for every pair, so only clones go into the list;
                // adding cal itself would leave every entry at the last pair.
                cal.set(Calendar.HOUR_OF_DAY, hours[x]);
                cal.set(Calendar.MINUTE, minutes[y]);
                // Times before queryDate are dropped, which can cut the early slots of the first
                // date; endQueryDate is applied only through getNextDates.
                if (!cal.before(queryDate) && ((count == 0) || (returnList.size() < count))) {
                  returnList.add((Calendar) cal.clone());
                }
              }
            }
          }
        } else {
          if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
            String s = "  Null list of next dates: " + rinfo.toString();
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug(s);
            } else {
              System.out.println(s);
            }
          }
        }
      }
    } else if (info instanceof FileEventInfo) {
      // File events have no computable dates
    } else if (info instanceof GroupingEventInfo) {
      // A grouping event takes all times of each dependency (count 0) and counts in how many
      // dependencies each instant appears. Event type 0 keeps instants found in all of them; any
      // other type keeps every instant seen. With dependency A at t1, t2 and B at t2, t3 the
      // counts are 1, 2, 1, so type 0 yields t2 and other types t1, t2, t3. The TreeMap keeps
      // results in ascending time.
      GroupingEventInfo gei = (GroupingEventInfo) info;
      List<DisplayInfo> deps = gei.getDependencies();

      int numDeps = deps.size();
      int maxSize = 9999; // arbitrary

      // The matrix is allocated in full, numDeps rows of 9999 slots, and slots past a dependency's
      // own times stay null and are skipped below.
      Calendar[][] matrix = new Calendar[numDeps][maxSize];

      for (int x = 0; x < numDeps; x++) {
        List<Calendar> temp = processNextScheduledDates(deps.get(x), sch, queryDate, endQueryDate, 0);
        int tsize = (temp.size() < maxSize) ? temp.size() : maxSize;
        for (int y = 0; y < tsize; y++) {
          matrix[x][y] = temp.get(y);
        }
      }

      // Now we have a matrix full of dates; count how many dependencies contain each date.
      TreeMap<Long, Integer> map = new TreeMap<Long, Integer>();

      for (int x = 0; x < numDeps; x++) {
        Calendar[] dep = matrix[x];
        int depSize = dep.length;
        for (int y = 0; y < depSize; y++) {
          Calendar cal = dep[y];
          if (cal != null) {

            // Keys are epoch milliseconds, so two Calendar objects count as the same instant
            // whatever their zone.
            Object obj = map.get(Long.valueOf(cal.getTime().getTime()));
            Integer i;
            if (obj == null) {
              i = Integer.valueOf(0);
            } else {
              i = (Integer) obj;
            }
            i = Integer.valueOf(i.intValue() + 1); // Increment counter

            map.put(Long.valueOf(cal.getTime().getTime()), i);
          }
        } // end for
      } // end for

      if (count == 0) // We are returning all the dates in the set defined by queryDate and
                      // endQueryDate
      {
        if (gei.getEventType() == 0) {
          Set<Long> keys = map.keySet();
          Iterator<Long> it = keys.iterator();
          while (it.hasNext()) {
            Long cStr = it.next();
            Calendar c = new GregorianCalendar();
            c.setTime(new Date(cStr.longValue()));

            Integer i = map.get(Long.valueOf(c.getTime().getTime()));

            String s2 = ""; //$NON-NLS-1$
            String s3 = ""; //$NON-NLS-1$
            if (i.intValue() == numDeps) {
              returnList.add(c);
              s3 = "Adding " + c.getTime().toString() + " to list of return dates";
            }
            if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
              s2 = "  " + c.getTime().toString() + " is in " + i + " dependencies";
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(s2);
                LOGGER.debug(s3);
              } else {
                System.out.println(s2);
                System.out.println(s3);
              }
            }
          } // end while
        } else // OR grouping
        {
          Set<Long> keys = map.keySet();
          Iterator<Long> it = keys.iterator();
          while (it.hasNext()) {
            Long cStr = it.next();
            Calendar c = new GregorianCalendar();
            c.setTime(new Date(cStr.longValue()));
            returnList.add(c);
          } // end while
        } // end if
      } // end if(count == 0)
      else // We are returning a specific number of dates defined by count
      {
        if (gei.getEventType() == 0) {
          if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
            String s1 = "Comparing lists of dates for AND grouping of events: " + numDeps; //$NON-NLS-1$
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug(s1);
            } else {
              System.out.println(s1);
            }
          }
          Set<Long> keys = map.keySet();
          Iterator<Long> it = keys.iterator();
          // The count limit is checked before each key, so iteration stops as soon as count
          // matching instants are collected.
          while (it.hasNext() && (returnList.size() < count)) {
            Long cStr = it.next();
            Calendar c = new GregorianCalendar();
            c.setTime(new Date(cStr.longValue()));

            Integer i = map.get(Long.valueOf(c.getTime().getTime()));

            String s2 = ""; //$NON-NLS-1$
            String s3 = ""; //$NON-NLS-1$
            if (i.intValue() == numDeps) {
              returnList.add(c);
              s3 = "Adding " + c.getTime().toString() + " to list of return dates";
            }
            if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
              s2 = "  " + c.getTime().toString() + " is in " + i + " dependencies";
              if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(s2);
                LOGGER.debug(s3);
              } else {
                System.out.println(s2);
                System.out.println(s3);
              }
            }

          } // end while
        } else // OR grouping
        {
          if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
            String s1 = "Comparing lists of dates for OR grouping of events: " + numDeps; //$NON-NLS-1$
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug(s1);
            } else {
              System.out.println(s1);
            }
          }
          Set<Long> keys = map.keySet();
          Iterator<Long> it = keys.iterator();
          while (it.hasNext() && (returnList.size() < count)) {
            Long cStr = it.next();
            Calendar c = new GregorianCalendar();
            c.setTime(new Date(cStr.longValue()));
            returnList.add(c);
          } // end while
        } // end if
      } // end if/else
    }

    return returnList;
  }

  /**
   * Saves edits to a flow, handling renames specially. A new name must be unique among flows. A
   * submitted flow is removed from the scheduler under its old name, plus its run-now entry, and
   * marked unsubmitted; if the main removal did not happen the changes are committed and an error
   * thrown, otherwise the deployed flow is reset from the info. An unsubmitted rename or an
   * unchanged name builds a new DeployedFlow from the info. The final commit result is returned.
   */
  public boolean updateDeployedFlow(ServerFlowInfo finfo) throws SchedulerException {

    try {
      FlowInfo info = finfo.getInfo();
      DeployedFlow flow = null;

      JFJob jfjob = MetaUtilities.getJFJob(finfo.getId(), m_defaultMdStore, m_defaultMdRepositoryId);
      // A missing JFJob gives an empty old name, so any non-empty new name is handled as a rename.
      String oldname = (jfjob != null) ? jfjob.getName() : "";

      if (oldname.compareTo(finfo.getName()) != 0) {
        if (!isUniqueFlow(finfo.getName(), finfo.getId())) {

          String message = m_bundle.getString("ServerUtilities.ErrorMsg.FlowAlreadyExists.txt");
          IllegalArgumentException e = new IllegalArgumentException(message);
          SchedulerException ex = new SchedulerException(message);
          ex.initCause(e);
          throw ex;
        }

        if (finfo.isFlowSubmitted()) {
          flow = finfo.getDeployedFlow();

          Scheduler scheduler = flow.getSchedulingServer();
          try {
            boolean notRemoved = true;

            // A FlowInfo carrying the old name makes the scheduler generate the name the flow was
            // submitted under, not the new one.
            FlowInfo temp = new FlowInfo(oldname, info.getTriggerEvent(), info.getScheduler());
            String flowname = scheduler.genFlowName(temp);
            // Removal is tried only on a connected scheduler; when disconnected, notRemoved stays
            // true and the method ends in the error below. An unsupported removal counts as
            // removed.
            if (scheduler.isConnected()) {
              try {
                if (scheduler.removeFlow(flowname)) {
                  notRemoved = false;
                }
              } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
                notRemoved = false;
              } catch (SchedulerException se) {
                se.printStackTrace();
              }
            }

            String runnowname = scheduler.runNowName(flowname);
            if (flowname.compareTo(runnowname) != 0) {
              try {
                scheduler.removeFlow(runnowname);
              } catch (UnsupportedOperationException ex) {

              } catch (SchedulerException se) {
                se.printStackTrace();
              }
            }
            info.setFlowSubmitted(false);
            flow.setFlowSubmitted(false);
            jfjob.setName(info.getName());
            finfo.setName(info.getName());
            // Commits before throwing so the unsubmitted state and the new name are saved even
            // though the scheduler may still hold the old entry.
            if (notRemoved) {
              flow.commitChanges();

              throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.UnableToRemoveFromScheduler.txt"));
            }
          } catch (UnsupportedOperationException ex) {
            throw new SchedulerException(ex.getMessage());
          }
          flow.resetFromInfo(info, null, scheduler);
        } else {
          flow = new DeployedFlow(info, m_defaultMdStore, m_defaultMdRepository);
          flow.getMetadataObject().setName(info.getName());
          finfo.setName(info.getName());
        }
      } else {
        flow = new DeployedFlow(info, m_defaultMdStore, m_defaultMdRepository);
      }
      if (flow == null) {
        return false;
      } else {
        return flow.commitChanges();
      }
    } catch (MdException e) {
      throw new SchedulerException(e.getMessage());
    } catch (RemoteException e) {
      throw new SchedulerException(e.getMessage());
    }
  }

  /**
   * Builds a DeployedFlow from the info in the default store and returns its commit result;
   * MdException is wrapped with cause.
   */
  public boolean commitFlowToOMR(FlowInfo info) throws SchedulerException, RemoteException {
    try {
      DeployedFlow flow = new DeployedFlow(info, m_defaultMdStore, m_defaultMdRepository);
      return flow.commitChanges();
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    }
  }

  public boolean updateSASAppServerDirectories(SASAppServer server) throws SchedulerException, RemoteException {
    try {
      return MetaUtilities.updateSASAppServerDirectories(server, m_defaultMdStore, m_defaultMdRepositoryId);
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    }
  }

  /**
   * A name must satisfy both the scheduler's rule and DeployedFlow.isValidFlowName. If resolving
   * the scheduler or either check throws, only DeployedFlow.isValidName is applied instead.
   */
  public boolean isValidFlowName(String name, SchedulerServerInfo ssi) {
    try {
      Scheduler scheduler = getSchedulingServer(ssi);
      if (!scheduler.isValidFlowName(name) || !DeployedFlow.isValidFlowName(name)) {
        return false;
      }
    } catch (Exception ex) {
      if (!DeployedFlow.isValidName(name)) {
        return false;
      }

    }
    return true;
  }

  /**
   * Without scheduler info the MetaUtilities rule is used; otherwise the scheduler's own, whose
   * lookup errors propagate.
   */
  public String makeValidFlowName(String name, SchedulerServerInfo ssi) throws SchedulerException {
    String validFlowName = null;
    if (ssi == null) {
      validFlowName = MetaUtilities.makeValidFlowName(name);
    } else {
      Scheduler scheduler = getSchedulingServer(ssi);
      validFlowName = scheduler.makeValidFlowname(name);
    }

    return validFlowName;

  }

  /**
   * Creates and commits a deployed job in a folder for a batch server. The name must be valid and
   * unused in the folder, and associatedJob must be non-null. The deployed job is committed up to
   * three times: after creation, after its arguments change, and after JCL settings on a JCL batch
   * server. Every caught exception, SchedulerException included, is rethrown as a new
   * SchedulerException carrying only the message.
   */
  public JobInfo createDeployedJob(String jobName, BatchServerInfo bsinfo, SASFolder sasFolder, DisplayInfo associatedJob, String jobArgs) throws SchedulerException {
    if (!DeployedJob.isValidName(jobName)) {
      throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.InvalidJobName.txt"));
    }

    try {
      ServerComponent bsComponent = MetaUtilities.getBatchServerComponent(bsinfo, getDefaultMdStore(), getDefaultMdRepository());
      Tree folder = MetaUtilities.getFolder(sasFolder, getDefaultMdStore(), getDefaultMdRepository());
      if (MetaUtilities.doesJobExist(jobName, folder, getDefaultMdStore(), getDefaultMdRepository())) {
        throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.JobAlreadyExists.txt"));
      }
      if (associatedJob == null) {
        throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.MissingAssociatedJob.txt"));
      }

      // Need to either create or get a job to associate with the deployed job
      Job job = null;
      // The associated id picks the source: SCHEDULER_TERMINAL_JOB creates a terminal job object;
      // any other id loads that job or, failing that, builds one from a transformation with the
      // same id; a null or empty id creates a plain job placed only in the target folder.
      if ((associatedJob.getId() != null) && !associatedJob.getId().equals("")) {
        if (associatedJob.getId().equals("SCHEDULER_TERMINAL_JOB")) {
          job = MetaUtilities.createTerminalJobObject(jobName, getDefaultMdStore(), getDefaultMdRepository());
        } else {
          job = MetaUtilities.getAssociatedJob(associatedJob.getId(), getDefaultMdStore(), getDefaultMdRepository());
          if (job == null) {
            Transformation t = MetaUtilities.getTransformation(associatedJob.getId(), getDefaultMdStore(), getDefaultMdRepository());
            if (t == null) {
              throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.MissingAssociatedJob.txt"));
            }
            job = BatchJob.makeJobFromTransformation(t, true);

          }
        }
      } else {
        job = MetaUtilities.createJobObject(jobName, getDefaultMdStore(), getDefaultMdRepository());
        job.getTrees().clear();
        job.getTrees().add(folder);
      }
      DeployedJob deployedJob = null;
      if ((jobArgs != null) && (jobArgs.length() != 0)) {
        deployedJob = new DeployedJob(job, bsComponent, getDefaultUserContext(), jobArgs);
      } else {
        deployedJob = new DeployedJob(job, bsComponent, getDefaultUserContext());
      }
      deployedJob.getDeployedJobObject().setName(jobName);
      deployedJob.setFolder(folder);
      if (!deployedJob.commitChangesWithNoValidation()) {
        throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.UnableToWrite.txt"));
      }
      // Argument substitution runs after the first commit, and a second commit happens only when
      // it changed the arguments.
      String newJobArgs = deployedJob.replaceCommandLineArgs(jobArgs);
      if ((newJobArgs != null) && (!newJobArgs.equals(jobArgs))) {
        deployedJob.setJobArgs(newJobArgs);
        if (!deployedJob.commitChangesWithNoValidation()) {
          throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.UnableToWrite.txt"));
        }
      }

      // A JCL batch server without a deployment directory takes the component's JCLDir property
      // before JCL generation is checked.
      if (bsinfo.getOperatingSystem() == BatchServerInfo.JCL_OPERATING_SYSTEM) {
        if (deployedJob.getDeploymentDirectory() == null) {
          deployedJob.setDeploymentDirectory(MetaUtilities.getProperty(bsComponent, "JCLDir"));
        }
        deployedJob.checkJCLGeneration();
        if (!deployedJob.commitChangesWithNoValidation()) {
          throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.UnableToWrite.txt"));
        }
      }

      return deployedJob.getInfo();
    } catch (RemoteException e) {
      throw new SchedulerException(e.getMessage());
    } catch (MdException e) {
      throw new SchedulerException(e.getMessage());
    } catch (SchedulerException e) {
      throw new SchedulerException(e.getMessage());
    } catch (NotFound e) {
      throw new SchedulerException(e.getMessage());
    } catch (NoContext e) {
      throw new SchedulerException(e.getMessage());
    } catch (InvalidParameterException e) {
      throw new SchedulerException(e.getMessage());
    }
  }

  /**
   * Deploys an existing program file as a job. The source is copied through a workspace into the
   * deployment directory as the job name, with invalid file characters replaced, plus .sas; a JCL
   * file with the same base name is written for JCL servers; then metadata linking the deployed
   * job, its target file and the original source is built and committed. The batch server must be
   * of type DATA_STEP and the name, directory and source name must be given.
   */
  public JobInfo createDataStepDeployedJob(String jobName, BatchServerInfo bsinfo, SASFolder sasFolder, String sourceFileName, DirectoryInfo deploymentDir)
      throws SchedulerException {
    if (bsinfo.getType() != BatchServerInfo.DATA_STEP) {
      throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.InvalidBatchServer.txt"));
    }

    if (!DeployedJob.isValidName(jobName)) {
      throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.InvalidJobName.txt"));
    }
    if (deploymentDir == null) {
      throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.MissingDeploymentDir.txt"));
    }
    if (sourceFileName == null) {
      throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.MissingSourceFile.txt"));
    }
    IWorkspace iworkspace = null;
    try {
      ServerComponent bsComponent = MetaUtilities.getBatchServerComponent(bsinfo, getDefaultMdStore(), getDefaultMdRepository());

      // Create metadata objects
      Tree folder = MetaUtilities.getFolder(sasFolder, getDefaultMdStore(), getDefaultMdRepository());
      if (MetaUtilities.doesJobExist(jobName, folder, getDefaultMdStore(), getDefaultMdRepository())) {
        throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.JobAlreadyExists.txt"));
      }

      Directory targetDir = MetaUtilities.getDirectory(bsinfo, deploymentDir, getDefaultMdStore(), getDefaultMdRepository());
      if (targetDir == null) {
        throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.DirectoryDoesNotExist.txt"));
      }

      // Save source code to the deployment directory
      String targetBaseName = MetaUtilities.replaceInvalidCharactersInFileName(jobName);
      String targetName = targetBaseName + ".sas";
      String targetPath = deploymentDir.getPath();
      String targetFullPath = CommandUtilities.createFullPath(targetPath, targetName, bsinfo.getOperatingSystem());

      String srcNormalizedPath = CommandUtilities.normalizePath(sourceFileName, bsinfo.getOperatingSystem());
      char pathseparator = CommandUtilities.getPathSeparator(bsinfo.getOperatingSystem());
      // After normalization the name is what follows the last separator. With '/', "/src/prog.sas"
      // gives srcPath "/src"; "dir/prog.sas" has a single separator at index 3, so srcPath becomes
      // "dir/" with it kept; "/prog.sas" has it at index 0, so srcPath stays null and the source
      // is read by bare name.
      String srcName = srcNormalizedPath.substring(srcNormalizedPath.lastIndexOf(pathseparator) + 1);
      String srcPath = null;
      int lastindex = srcNormalizedPath.lastIndexOf(pathseparator);
      if (lastindex > 0) {
        int firstindex = srcNormalizedPath.indexOf(pathseparator);
        if (firstindex == lastindex) {
          srcPath = srcNormalizedPath.substring(0, lastindex + 1);
        } else {
          srcPath = srcNormalizedPath.substring(0, lastindex);
        }
      }
      String srcFullPath = srcName;
      if (srcPath != null) {
        srcFullPath = CommandUtilities.createFullPath(srcPath, srcName, bsinfo.getOperatingSystem());
      }

      // Opens or reuses a workspace without a prompt; the finally block closes it and drops its
      // cache entry, so it is not reused after this method.
      iworkspace = checkConnectionToWorkspaceServer(bsinfo);

      IFileService rio = iworkspace.FileService();

      // The whole source is read into memory and written unchanged to the target path; a false
      // save result throws the SavingFile message.
      StringBuffer contents = CommandUtilities.readFromRemoteFile(rio, srcFullPath, bsinfo.getOperatingSystem());
      if (!(CommandUtilities.saveToRemoteFile(iworkspace, targetFullPath, bsinfo.getOperatingSystem(), contents.toString()))) {
        throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.SavingFile.txt"));
      }

      String jclExt = null;
      if (bsinfo.getOperatingSystem() == BatchServerInfo.JCL_OPERATING_SYSTEM) {

        jclExt = "jcl";
        // The JCL is generated without a run-as user, and every failure while generating or saving
        // it, runtime exceptions included, becomes the same SavingFile message.
        try {
          String runas = null;
          String jcl = DataStepProgramDeployer.GenerateJCLFromBatchServer(targetFullPath, runas, bsComponent, iworkspace);
          String jclName = targetBaseName + "." + jclExt;
          try {
            String strFullJCLName = CommandUtilities.createFullPath(targetPath, jclName, bsinfo.getOperatingSystem());
            if (!(CommandUtilities.saveToRemoteFile(rio, strFullJCLName, bsinfo.getOperatingSystem(), jcl))) {
              throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.SavingFile.txt"));
            }
          } catch (GenericError ge) {
            throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.SavingFile.txt"));
          }
        } catch (MdException e) {
          throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.SavingFile.txt"));
        } catch (RemoteException e) {
          throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.SavingFile.txt"));
        } catch (RuntimeException e) {
          throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.SavingFile.txt"));
        }
      }
      DeployedJob deployedJob = DataStepProgramDeployer.BuildMetaObjects(jobName, targetName, targetBaseName, jclExt, targetDir, bsComponent, getDefaultUserContext(),
          getDefaultMdFactory(), getDefaultMdStore(), getDefaultMdRepository());

      // connect deployedJob source to original source code
      Job job = deployedJob.getJobObject();
      if ((job != null) && (srcName != null)) {
        Directory srcDir = null;
        if (srcPath != null) {
          // The source directory is reused if metadata already has one for the path; otherwise a
          // Directory object named after the last path element is created and given the full path.
          srcDir = MetaUtilities.getDirectoryFromPath(srcPath, getDefaultMdStore(), getDefaultMdRepository());
          if (srcDir == null) {
            srcNormalizedPath = CommandUtilities.normalizePath(srcPath, bsinfo.getOperatingSystem());
            lastindex = srcNormalizedPath.lastIndexOf(pathseparator);
            String dirName = srcNormalizedPath.substring(lastindex + 1);
            srcDir = MetaUtilities.createDirectoryObject(dirName, getDefaultMdStore(), getDefaultMdRepository());
            srcDir.setDirectoryName(srcPath);
          }
        }

        File srcCode = MetaUtilities.createSourceCodeObject(srcName, srcDir, getDefaultMdStore(), getDefaultMdRepository());
        // Splits at the last dot: prog.v2.sas gives file name prog.v2 and extension sas; a name
        // without a dot gets no extension.
        if (srcName.indexOf(".") >= 0) {
          srcCode.setFileName(srcName.substring(0, srcName.lastIndexOf('.')));
          srcCode.setFileExtension(srcName.substring(srcName.lastIndexOf('.') + 1));
        } else {
          srcCode.setFileName(srcName);
        }
        srcCode.getDirectories().add(srcDir);
        MetaUtilities.setSourceForUserWrittenJob(job, srcCode, CommandUtilities
            .getWorkspaceServerComponentFromBatchServer(bsComponent), "SCHEDULER_JOB", getDefaultMdStore(), getDefaultMdRepository());
      }

      // Places the job only in the target folder, replacing any folders set while building it.
      job.getTrees().clear();
      job.getTrees().add(folder);

      deployedJob.setFolder(folder);
      if (!deployedJob.commitChangesWithNoValidation()) {
        throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.UnableToWrite.txt"));
      }
      return deployedJob.getInfo();
    } catch (RemoteException e) {
      throw new SchedulerException(e.getMessage());
    } catch (MdException e) {
      throw new SchedulerException(e.getMessage());
    } catch (SchedulerException e) {
      throw new SchedulerException(e.getMessage());
    } catch (NotFound e) {
      throw new SchedulerException(e.getMessage());
    } catch (NoContext e) {
      throw new SchedulerException(e.getMessage());
    } catch (GenericError e) {
      throw new SchedulerException(e.getMessage());
    } catch (InvalidParameterException e) {
      throw new SchedulerException(e.getMessage());
    } catch (CallbackCancelledException e) {
      throw new SchedulerException(e.getMessage());
    } finally {
      // Close errors are ignored so they cannot replace the method's own result or exception, and
      // the cache entry is removed so a closed workspace is not handed out later.
      if (iworkspace != null) {
        try {
          iworkspace.Close();
        } catch (Exception e) {
          // ignored
        }
        disconnectFromWorkspaceServer(bsinfo);
      }
    }

  }

  /**
   * Redeploys one job through the deployed-job utilities; a return value of 0 is treated as
   * failure and its message thrown.
   */
  public void updateDeployedJob(JobInfo jinfo, String flowname) throws SchedulerException {
    JobDeployerInterface redeployer = getDeployedJobUtilities(m_prompt, null);
    SchedulerResultSet results = redeployer.redeploy(new redeployJobData(jinfo, this));
    if (results.getReturnValue() == 0) {
      throw new SchedulerException(results.getMessage());
    }
  }

  /**
   * Presents a single JobInfo as the one deployed job of a redeploy request, with its batch
   * server, associated job, folder, directory and source all taken from that job.
   */
  private static class redeployJobData implements DeployedJobInterface {
    private JobInfo mc_job;
    private ServerUtilities mc_serverUtil;

    public redeployJobData(JobInfo job, ServerUtilities serverUtil) {
      mc_job = job;
      mc_serverUtil = serverUtil;
    }

    public String GenerateJCLFromTemplate(String filepath, String template) {

      // The run-as value stored on the job is used for the template.
      return GenerateJCLFromTemplate(filepath, mc_job.getRunAsDataBinding(), template);
    }

    public String GenerateJCLFromTemplate(String filename, String runas, String template) {
      return DataStepProgramDeployer.GenerateJCLFromTemplate(filename, runas, template);
    }

    public List<DisplayInfo> getAssociatedJobs() {
      List<DisplayInfo> x = new ArrayList<DisplayInfo>();
      x.add(mc_job.getJob());
      return x;
    }

    public BatchServerInfo getBatchServer() {
      return mc_job.getBatchServer();
    }

    public String[] getDeployedJobNames() {
      return new String[] { mc_job.getName() };
    }

    public List<JobInfo> getDeployedJobs() {
      List<JobInfo> x = new ArrayList<JobInfo>();
      x.add(mc_job);
      return x;
    }

    public String getFileContent() {
      return null;
    }

    /**
     * Only JCL batch servers get a template, fetched through a fresh deployed-job utilities object
     * without prompt or code generator; others get null.
     */
    public String getJCL() {
      if (mc_job.getBatchServer().getOperatingSystemDataBinding() == BatchServerInfo.JCL_OPERATING_SYSTEM) {
        JobDeployerInterface jdi = mc_serverUtil.getDeployedJobUtilities(null, null);
        String template = jdi.getJCLTemplate(mc_job.getBatchServer());
        return template;
      }
      return null;

    }

    /**
     * Returns the directory part of the job's JCL path after normalizing with the fixed value 2:
     * "/u/jcl/job.jcl" gives "/u/jcl". A path with no slash, or only a leading one, comes back
     * whole.
     */
    public String getJCLPath() {
      String jclFile = CommandUtilities.normalizePath(mc_job.getJCL(), 2);
      int index = jclFile.lastIndexOf("/");
      if (index > 0) {
        return jclFile.substring(0, index);
      } else {
        return jclFile;
      }
    }

    public int getNumberOfDirectories() {
      return mc_job.getBatchServer().getDirectories().size();
    }

    public SASFolder getSASFolder() {
      return new SASFolder(mc_job.getLocation());
    }

    public DirectoryInfo getSelectedDirectory() {
      return mc_job.getSourceDir();
    }

    /**
     * Builds the full path of the original source for the batch server's system; an empty or null
     * result means there is no source and gives null.
     */
    public String[] getSourceFileNames() {
      FileInfo src = mc_job.getOriginalSourceFileDataBinding();
      String srcFile = CommandUtilities.createFullPath(src.getPath(), src.getName(), mc_job.getBatchServer().getOperatingSystem());

      if ((srcFile != null) && (srcFile.length() > 0)) {
        return new String[] { srcFile };
      }
      // No original source code
      return null;
    }

    public String getTitle() {
      return "";
    }

  }

  /**
   * Builds an info holding only the id and lets ServerJobInfo fill the rest from metadata; a null
   * deployed job means the id could not be resolved and throws.
   */
  public JobInfo getJobInfoFromId(String id) throws SchedulerException {
    JobInfo jinfo = new JobInfo();
    jinfo.setId(id);

    ServerJobInfo sjinfo = new ServerJobInfo(jinfo, null, this);
    DeployedJob deployedJob = sjinfo.generateAllInformation(true);
    if (deployedJob == null) {
      throw new SchedulerException("Failed to generate deployed job from id.");
    }
    return (JobInfo) sjinfo.getJobInfo();
  }

  /**
   * Same pattern for flows; a RemoteException is rewrapped without a cause.
   */
  public FlowInfo getFlowInfoFromId(String id) throws SchedulerException {
    FlowInfo finfo = new FlowInfo();
    finfo.setId(id);
    ServerFlowInfo sfinfo = new ServerFlowInfo(finfo, this, null);
    try {
      DeployedFlow deployedFlow = sfinfo.generateAllInformation(true);
      if (deployedFlow == null) {
        throw new SchedulerException("Failed to generate deployed flow from id.");
      }
    } catch (RemoteException e) {
      throw new SchedulerException(e.getMessage());
    }
    return sfinfo.getInfo();
  }

  /**
   * A false delete result throws the localized UnableToDeleteJob message.
   */
  public void deleteDeployedJob(JobInfo jinfo) throws SchedulerException {
    try {
      DeployedJob deployedJob = new DeployedJob(jinfo, getDefaultMdStore(), getDefaultMdRepository());
      boolean success = deployedJob.delete();
      if (!success) {
        throw new SchedulerException(m_bundle.getString("ServerUtilities.ErrorMsg.UnableToDeleteJob.txt"));
      }
    } catch (RemoteException e) {
      throw new SchedulerException(e.getMessage());
    } catch (MdException e) {
      throw new SchedulerException(e.getMessage());
    }
  }

  /**
   * Loads the job with a template naming its activities, locations, steps, source and dependency
   * associations, then deletes through DeployedJob.delete with the factory and returns its result.
   */
  public boolean deleteDeployedJob(String id) throws SchedulerException {
    boolean result = false;
    try {
      JFJob jfJob = MetaUtilities
          .getJFJob(id,
              "<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><Steps/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob><TransformationActivity><Steps/></TransformationActivity><SyncStep><SuccessorDependencies/><PredecessorDependencies/><TriggeredEvents/><TriggeringEvents/></SyncStep><Event><Properties/></Event><TransformationStep><Properties/><SuccessorDependencies/><PredecessorDependencies/><Transformations/></TransformationStep></Templates>",
              getDefaultMdStore(), getDefaultMdRepository());
      result = DeployedJob.delete(jfJob, getDefaultMdFactory());
    } catch (RemoteException e) {
      throw new SchedulerException(e.getMessage());
    } catch (MdException e) {
      throw new SchedulerException(e.getMessage());
    }
    return result;
  }

  /**
   * Resolves the flow from its id and picks the deletion path by its submitted state, returning
   * that path's OKAY, NOT_REMOVED_FROM_SCHEDULER or NOT_REMOVED_FROM_METADATA code.
   */
  public int deleteDeployedFlow(String id) throws SchedulerException {
    int result = OKAY;
    try {
      FlowInfo finfo = new FlowInfo();
      finfo.setId(id);
      ServerFlowInfo sfinfo = new ServerFlowInfo(finfo, this, null);
      DeployedFlow deployedFlow = sfinfo.generateAllInformation(true);
      if (deployedFlow == null) {
        throw new SchedulerException("Failed to generate deployed flow from id.");
      }
      if (deployedFlow.isFlowSubmitted()) {
        result = deleteScheduledFlow(sfinfo);
      } else {
        result = deleteUnscheduledFlow(sfinfo);
      }
    } catch (RemoteException e) {
      throw new SchedulerException(e.getMessage());
    }
    return result;
  }

  /**
   * With a scheduler, the name must pass its check and DeployedJob.isValidName; if resolving or
   * checking throws, only DeployedJob.isValidName decides. Without a scheduler, DeployedJob alone
   * decides.
   */
  public boolean isValidJobName(String name, SchedulerServerInfo ssi) {
    if (ssi != null) {
      try {
        Scheduler scheduler = getSchedulingServer(ssi);
        if (!scheduler.isValidJobName(name)) {
          return false;
        }
      } catch (Exception ex) {
        return DeployedJob.isValidName(name);
      }
    }
    return DeployedJob.isValidName(name);
  }

  /**
   * Falls back to the DeployedJob character set when the scheduler cannot be resolved or its query
   * throws.
   */
  public String getInvalidCharsJob(SchedulerServerInfo ssi) {
    try {
      Scheduler scheduler = getSchedulingServer(ssi);
      return scheduler.getInvalidChars(false);
    } catch (Exception ex) {
      return DeployedJob.getInvalidChars();
    }
  }

  public boolean isValidFilename(String filename) {
    return MetaUtilities.isValidFilename(filename);
  }

  /**
   * -1 is returned when the scheduler cannot be resolved or queried.
   */
  public int getMaxJobPriorityFromScheduler(SchedulerServerInfo ssi) {
    try {
      Scheduler scheduler = getSchedulingServer(ssi);
      return scheduler.getMaxJobPriority();
    } catch (Exception ex) {
      return -1;
    }
  }

  /**
   * True when the deployed job has a source-code file object; errors are printed and give false.
   */
  public boolean isJobSourceFile(JobInfo jinfo) {
    try {
      DeployedJob job = new DeployedJob(jinfo, m_defaultMdStore, m_defaultMdRepository);
      File srcfile = job.getSourceCode();
      return srcfile != null;
    } catch (RemoteException ex) {
      ex.printStackTrace();
      return false;
    } catch (MdException ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * A job without source counts as valid; one with source needs a non-blank file name that passes
   * MetaUtilities.isValidFilename.
   */
  public boolean isValidJobSourceFile(JobInfo jinfo) {
    try {
      DeployedJob job = new DeployedJob(jinfo, m_defaultMdStore, m_defaultMdRepository);
      File srcfile = job.getSourceCode();
      if (srcfile == null) {
        return true;
      }
      String filename = job.getSourceCode().getFileName();
      if ((filename == null) || (filename.trim().length() < 1)) {
        return false;
      }
      return MetaUtilities.isValidFilename(filename);
    } catch (RemoteException ex) {
      ex.printStackTrace();
      return false;
    } catch (MdException ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Saves the text through the workspace file service with the fixed value 2 as system argument; a
   * GenericError is printed and gives false.
   */
  public boolean writeJCL(IWorkspace iworkspace, String jclfile, String text) {

    IFileService rio = iworkspace.FileService();

    try {
      return CommandUtilities.saveToRemoteFile(rio, jclfile, 2, text);
    } catch (GenericError e) {
      e.printStackTrace();

    }
    return false;
  }

  /**
   * Reads the JCLDir property of the batch server component; null on either exception.
   */
  public String getJCLDir(BatchServerInfo info) {
    try {
      ServerComponent sc = MetaUtilities.getBatchServerComponent(info, m_defaultMdStore, m_defaultMdRepositoryId);
      return MetaUtilities.getProperty(sc, "JCLDir");
    } catch (MdException ex) {
      return null;
    } catch (RemoteException ex) {
      return null;
    }
  }

  /**
   * Reads the whole file through the workspace file service; a GenericError is printed and gives
   * null.
   */
  public String readJCL(IWorkspace iworkspace, String jclfile) {

    IFileService rio = iworkspace.FileService();

    try {
      StringBuffer jcl = CommandUtilities.readFromRemoteFile(rio, jclfile, 2);
      return jcl.toString();
    } catch (GenericError e) {
      e.printStackTrace();
    }

    return null;

  }

  /**
   * Lists every JFJob with the name, duplicates included, in a temporary store; any whose FQID
   * differs from id, ignoring case, makes the name taken, so a flow keeping its own name finds
   * only itself. Lookup errors count as unique. The store is disposed and the list cleared in
   * finally.
   */
  public boolean isUniqueFlow(String name, String id) {
    // returnDupes = true
    List<JFJob> list = null;
    MdObjectStore tempStore = null;
    try {
      tempStore = m_defaultMdFactory.createObjectStore();
      list = MetaUtilities.getJFJobList(name, true, tempStore, m_defaultMdRepositoryId);

      if (list.size() > 0) {
        for (int i = 0; i < list.size(); i++) {
          if (list.get(i).getFQID().compareToIgnoreCase(id) != 0) {
            return false;
          }
        }
      }
    } catch (RemoteException ex) {
      return true;
    } catch (MdException ex) {
      return true;
    } finally {
      if (tempStore != null) {
        try {
          tempStore.dispose();
        } catch (RemoteException ex) {
          // ignore exception, assume store exists
        }
        tempStore = null;
      }
      if (list != null) {
        list.clear();
        list = null;
      }
    }
    return true;
  }

  /**
   * Each call creates a new utilities object bound to this instance and the current default user
   * context.
   */
  public JobDeployerInterface getDeployedJobUtilities(PromptCallbackInterface prompt, DeployedJobCodeGenerationInterface codegen) {
    return new ServerDeployedJobUtilities(this, prompt, codegen, m_defaultUserContext);
  }

  /**
   * Schedules the flow, telling the scheduler to remove a previous submission when the flow is
   * already submitted. Afterwards a set deployed flow is updated from the info; otherwise the flow
   * is committed to metadata and a failed commit throws.
   */
  public SchedulerResultSet submitFlow(ServerFlowInfo flow, boolean modified, boolean errorOnDelete) throws SchedulerException {
    DeployedFlow dflow = flow.isDeployedFlowSet() ? flow.getDeployedFlow() : null;
    FlowInfo info = flow.getInfo();
    Scheduler scheduler = getSchedulingServer(info.getScheduler());
    boolean remove = flow.isFlowSubmitted();
    SchedulerResultSet rc = SubmitFlow.ScheduleFlow(info, scheduler, remove, errorOnDelete);
    if (dflow != null) {
      dflow.updateInfoAfterScheduled(info);
    } else if (!flow.commitChangesToOMR()) {
      throw new SchedulerException("Flow " + info.getName() + " could not be written");
    }
    return rc;
  }

  public SchedulerResultSet submitFlow(ServerFlowInfo flow, boolean modified) throws SchedulerException {
    return submitFlow(flow, modified, false);
  }

  public List<FlowInfo> getSubmittedFlows(String message, String title, List<FlowInfo> notscheduled) throws RemoteException, SchedulerException {
    if (notscheduled != null) {
      return SubmitFlow.getSubmittedFlowInfos(notscheduled, m_defaultMdStore, m_defaultMdRepositoryId);
    } else {
      return SubmitFlow.getSubmittedFlowInfos(m_defaultMdStore, m_defaultMdRepositoryId);
    }
  }

  /**
   * Refreshes triggers from the info before submitting; resubmission always passes modified as
   * true.
   */
  public SchedulerResultSet batchResubmit(ServerFlowInfo flow, boolean errorOnDelete) throws SchedulerException {
    flow.updateTriggers();
    return submitFlow(flow, true, errorOnDelete);
  }

  public SchedulerResultSet batchSubmit(ServerFlowInfo flow, boolean modified) throws SchedulerException {
    flow.updateTriggers();
    return submitFlow(flow, modified);
  }

  /**
   * Runs the cycle check in a temporary store disposed in finally. A non-null result is thrown as
   * an unchecked InvalidParameterException with that text as message.
   */
  public void checkCircularDependencies(FlowInfo flow, String id) throws RemoteException, SchedulerException {
    try {
      MdObjectStore tempstore = m_defaultMdFactory.createObjectStore(null, "checkCircularLogic");
      String path;
      try {
        path = DeployedFlow.hasCircularLogic(flow.getId(), id, tempstore, m_defaultMdRepositoryId);
      } finally {
        tempstore.dispose();
      }
      if (path != null) {
        throw new InvalidParameterException(path);
      }
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    }
  }

  /**
   * True unless a directory with the name is found; every lookup failure, runtime exceptions
   * included, counts as unique.
   */
  public boolean isUniqueDirectory(String name) {
    boolean rc = true;
    MdObjectStore tempStore = null;
    List<?> list = null;
    try {
      tempStore = m_defaultMdFactory.createObjectStore();
      list = MetaUtilities.getDirectoryList(name, tempStore, m_defaultMdRepositoryId);

      if (list.size() > 0) {
        rc = false;
      }
    } catch (MdException ex) {
    } catch (RemoteException ex) {
    } catch (RuntimeException ex) {
    } finally {
      if (tempStore != null) {
        try {
          tempStore.dispose();
        } catch (RemoteException ex) {
          // ignore exception, assume store exists
        }
        tempStore = null;
      }
      if (list != null) {
        list.clear();
        list = null;
      }
    }
    return rc;
  }

  /**
   * Turns a RemoteException into an empty list.
   */
  public List<DirectoryInfo> getDirectories(SASAppServer appserver) {
    try {
      return getDirectoriesFromServer(appserver);
    } catch (RemoteException ex) {
      return new ArrayList<DirectoryInfo>();
    }
  }

  /**
   * Keeps only Directory entries among the app server's data packages, as name and path pairs. An
   * MdException is printed and the list so far is returned.
   */
  public List<DirectoryInfo> getDirectoriesFromServer(SASAppServer appserver) throws RemoteException {
    List<DirectoryInfo> list = new ArrayList<DirectoryInfo>();

    try {
      ServerContext sc = getSASAppServer(appserver);

      AssociationList temp = sc.getDataPackages(true);
      int listsize = temp.size();
      for (int i = 0; i < listsize; i++) {
        if (temp.get(i) instanceof Directory) {
          Directory dir = (Directory) temp.get(i);
          list.add(new DirectoryInfo(dir.getName(), dir.getDirectoryName()));
        }
      }
    } catch (MdException ex) {
      ex.printStackTrace();
    }

    return list;
  }

  /**
   * True when MetaUtilities allows deleting the directory. Otherwise each associated object is
   * reported, in debug mode only, and the answer is false.
   */
  public boolean okayToDeleteDirectory(DirectoryInfo info) {
    try {
      Directory directory = MetaUtilities.getDirectoryFromName(info.getName(), m_defaultMdStore, m_defaultMdRepositoryId);
      if (MetaUtilities.okayToDelete(directory)) {
        return true;
      }

      List<?> list = MetaUtilities.getAssociatedObjects(directory);
      Iterator<?> i = list.iterator();
      while (i.hasNext()) {
        CMetadata obj = (CMetadata) i.next();

        String s = "";
        if (LOGGER.isDebugEnabled() || MetaUtilities.isDebug()) {
          s = MetaUtilities.messageString("The object \"{0}\" of type \"{1}\" is associated to directory \"{2}\".", obj.getName(), obj
              .getCMetadataType(), directory.getName());

          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(s);
          } else {
            System.out.println(s);
          }
        }
      }
      return false;
    } catch (MdException ex) {
      ex.printStackTrace();
      return false;
    } catch (RemoteException ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Deletes only when MetaUtilities allows it; either exception is printed and gives false.
   */
  public boolean deleteDirectory(DirectoryInfo info) {
    try {
      Directory directory = MetaUtilities.getDirectoryFromName(info.getName(), m_defaultMdStore, m_defaultMdRepositoryId);
      if (!MetaUtilities.okayToDelete(directory)) {
        return false;
      }
      return directory.delete();
    } catch (MdException ex) {
      ex.printStackTrace();
      return false;
    } catch (RemoteException ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Null when the lookup or the wrapping throws.
   */
  public ServerJobInfo getJob(String id) {
    ServerJobInfo job = null;
    try {
      JobInfo info = MetaUtilities.getJobInfo(id, m_defaultMdStore, m_defaultMdRepositoryId);
      job = new ServerJobInfo(info, null, this);
      return job;
    } catch (RemoteException e) {
    } catch (MdException e) {
    } catch (SchedulerException e) {
    }
    return job;
  }

  public SortedSet<?> getNonAssociatedJobsFromRepository() throws RemoteException, SchedulerException {
    try {
      return MetaUtilities.getNonAssociatedJobsFromRepository(m_defaultMdStore, m_defaultMdRepositoryId);
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    }
  }

  public SortedSet<?> getJobObjectsFromRepository() throws RemoteException, SchedulerException {
    try {
      return MetaUtilities.getJobObjectsFromRepository(m_defaultMdStore, m_defaultMdRepositoryId);
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    }
  }

  /**
   * Null when the job or its command line cannot be read; errors are swallowed.
   */
  public String getJobCommandline(JobInfo info) {
    String cmd = null;
    try {
      cmd = CommandUtilities.getCommandLine(MetaUtilities.getJFJob(info.getId(), m_defaultMdStore, m_defaultMdRepositoryId));
    } catch (SchedulerException se) {
    } catch (RemoteException re) {
    } catch (MdException mde) {
    }

    return cmd;

  }

  /**
   * Writes the flow as XML into the directory through a workspace on the app server. A successful
   * write returns null, otherwise the reporter's data; a null directory writes with an empty path.
   */
  public String XMLExport(ServerFlowInfo info, String name, SASAppServer appServer, DirectoryInfo dir) throws InvalidParameterException, SchedulerException, IOException {
    DeployedFlow flow = info.getDeployedFlow();
    try {
      IWorkspace workspace = getIWorkspace(m_defaultUserContext, this, appServer);
      ReportFlowToXML reporter = new ReportFlowToXML(flow, name, (dir != null) ? dir.getPath() : "", workspace);
      if (reporter.writeFlow()) {
        return null;
      } else {
        return reporter.getData();
      }
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    } catch (CallbackCancelledException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    }
  }

  /**
   * Credentials come from an identity looked up through the default user context; when none is
   * found or the lookup throws, the importer gets null user and password. A failed parse returns
   * null.
   */
  public FlowInfo XMLImport(IWorkspace workspace, String file, int maxPredsPerJob) throws RemoteException, IOException, SchedulerException {
    String user = null;
    String password = null;
    try {
      UserIdentityInterface uI = m_defaultUserContext.getIdentityByDomain(""); //$NON-NLS-1$
      if (uI != null) {
        user = uI.getPrincipal().toString();
        password = uI.getCredential().toString();
      }

    } catch (Exception ex) {
      user = null;
      password = null;
    }

    ImportFlowFromXML importer = new ImportFlowFromXML(file, workspace, m_defaultMdStore, m_defaultMdRepositoryId, user, password);
    if (importer.parse(maxPredsPerJob)) {
      return importer.getFlowInfo();
    } else {
      return null;
    }
  }

  /**
   * Same flow as XMLExport with ReportFlowToSAS as the writer.
   */
  public String SASExport(ServerFlowInfo info, String name, SASAppServer appServer, DirectoryInfo dir) throws InvalidParameterException, SchedulerException, IOException {
    DeployedFlow flow = info.getDeployedFlow();
    try {
      IWorkspace workspace = getIWorkspace(m_defaultUserContext, this, appServer);
      ReportFlowToSAS reporter = new ReportFlowToSAS(flow, name, (dir != null) ? dir.getPath() : "", workspace);
      if (reporter.writeFlow()) {
        return null;
      } else {
        return reporter.getData();
      }
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    } catch (CallbackCancelledException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    }
  }

  /**
   * Like XMLImport but the importer gets no credentials.
   */
  public FlowInfo SASImport(IWorkspace workspace, String file, int maxPredsPerJob) throws RemoteException, IOException, SchedulerException {
    ImportFlowFromSAS importer = new ImportFlowFromSAS(file, workspace, m_defaultMdStore, m_defaultMdRepositoryId);
    if (importer.parse(maxPredsPerJob)) {
      return importer.getFlowInfo();
    } else {
      return null;
    }
  }

  /**
   * Same flow as XMLExport with ReportFlowToCSV as the writer.
   */
  public String CSVExport(ServerFlowInfo info, String name, SASAppServer appServer, DirectoryInfo dir) throws InvalidParameterException, SchedulerException, IOException {
    DeployedFlow flow = info.getDeployedFlow();
    try {
      IWorkspace workspace = getIWorkspace(m_defaultUserContext, this, appServer);
      ReportFlowToCSV reporter = new ReportFlowToCSV(flow, name, (dir != null) ? dir.getPath() : "", workspace);
      if (reporter.writeFlow()) {
        return null;
      } else {
        return reporter.getData();
      }
    } catch (MdException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    } catch (CallbackCancelledException ex) {
      SchedulerException se = new SchedulerException(ex.getLocalizedMessage());
      se.initCause(ex);
      throw se;
    }
  }

  public FlowInfo CSVImport(IWorkspace workspace, String file, int maxPredsPerJob) throws RemoteException, IOException, SchedulerException {
    ImportFlowFromCSV importer = new ImportFlowFromCSV(file, workspace, m_defaultMdStore, m_defaultMdRepositoryId);
    if (importer.parse(maxPredsPerJob)) {
      return importer.getFlowInfo();
    } else {
      return null;
    }
  }

  /**
   * Replaces the listener and registers this object with the factory for JFJob events if not yet
   * registered. The return value only tells whether a factory exists; a failed registration still
   * returns true, with m_bListeningToFactory false.
   */
  public boolean setFactoryListener(ServerUtilitiesListener listener) {
    if (m_listener != null) {
      removeFactoryListener(m_listener);
    }

    m_listener = listener;

    if (m_defaultMdFactory != null) {
      if (!m_bListeningToFactory) {
        try {
          String[] aryTypes = new String[] { "JFJob" }; //$NON-NLS-1$
          m_defaultMdFactory.addMdFactoryListener(this, aryTypes);
          m_bListeningToFactory = true;
        } catch (RemoteException e) {
          m_bListeningToFactory = false;
        }
      }
      return true;
    }

    return false;
  }

  /**
   * Acts only for the current listener and only when registered. The factory registration is
   * removed only while the default store is open and a factory exists; the listener field is
   * cleared in both cases unless a RemoteException occurs.
   */
  public void removeFactoryListener(ServerUtilitiesListener listener) {
    if ((m_listener != null) && m_listener.equals(listener)) // the same listener
    {
      if (m_bListeningToFactory) // it had been listening
      {
        try {
          if ((m_defaultMdStore != null) && !m_defaultMdStore.isDisposed()) // valid store
          {
            if (m_defaultMdFactory != null) {
              m_defaultMdFactory.removeMdFactoryListener(this);
              m_bListeningToFactory = false;
            }
          }

          m_listener = null;
        } catch (RemoteException e) {
          // ignored
        }
      }
    }
  }

  /**
   * Handles created objects even with no listener, so new JFJobs get loaded into the default
   * store. For each JFJob id it loads the object if the store lacks it, and when a listener exists
   * and the role is SCHEDULER_FLOW, sends an EventObject whose source is the flow's FlowInfo. A
   * load or info error stops processing of the remaining ids.
   */
  public void MdObjectsCreated(MdFactoryEvent evt) throws RemoteException {
    Map<?, ?> mapObject = evt.getObjectMap();

    if (mapObject == null) {
      return;
    }

    Object[] aryID = mapObject.keySet().toArray();
    for (int index = 0; index < aryID.length; index++) {
      String strID = (String) aryID[index];
      String strType = (String) mapObject.get(strID);
      if (strType.equalsIgnoreCase("JFJob")) {
        // force to register with store
        if (m_defaultMdStore.getObject(strID) == null) {
          try {
            MetaUtilities.getJFJob(strID, m_defaultMdStore, m_defaultMdRepositoryId);
          } catch (SchedulerException exc) {
            exc.printStackTrace();
            return;
          } catch (MdException e) {
            e.printStackTrace();
            return;
          }
        }

        if (m_listener != null) {
          Root root = (Root) m_defaultMdStore.getObject(strID);
          if (root instanceof JFJob) {
            JFJob jfjob = (JFJob) root;
            String role = jfjob.getTransformRole();
            if (role.compareTo("SCHEDULER_FLOW") == 0) {
              try {
                FlowInfo info = DeployedFlow.getInfo(jfjob, m_defaultMdStore, true);
                EventObject obj = new EventObject(info);
                m_listener.ObjectsCreated(obj);
              } catch (MdException e) {
                e.printStackTrace();
                return;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Forwards each deleted id without a '$' and with a null or JFJob type, as an EventObject whose
   * source is the id string. Nothing happens without a listener.
   */
  public void MdObjectsDeleted(MdFactoryEvent evt) throws RemoteException {
    if (m_listener != null) {
      Map<?, ?> mapObject = evt.getObjectMap();

      if (mapObject == null) {
        return;
      }

      Object[] aryID = mapObject.keySet().toArray();
      for (int index = 0; index < aryID.length; index++) {
        String strID = (String) aryID[index];
        String strType = (String) mapObject.get(strID);
        if (strID.indexOf('$') == -1) {
          if ((strType == null) || strType.equalsIgnoreCase("JFJob")) {
            EventObject obj = new EventObject(strID);
            m_listener.ObjectsDeleted(obj);
          }
        }
      }
    }
  }

  /**
   * Same filtering as MdObjectsDeleted, forwarded to ObjectsModified.
   */
  public void MdObjectsModified(MdFactoryEvent evt) throws RemoteException {
    if (m_listener != null) {
      Map<?, ?> mapObject = evt.getObjectMap();

      if (mapObject == null) {
        return;
      }

      Object[] aryID = mapObject.keySet().toArray();
      for (int index = 0; index < aryID.length; index++) {
        String strID = (String) aryID[index];
        String strType = (String) mapObject.get(strID);

        if (strID.indexOf('$') == -1) {
          if ((strType == null) || strType.equalsIgnoreCase("JFJob")) {
            EventObject obj = new EventObject(strID);
            m_listener.ObjectsModified(obj);
          }
        }
      }
    }
  }

  /**
   * Returns the cached scheduler for the info's connection id, or builds one from metadata without
   * caching it. On a cache hit with a different info object, the caller's info receives the
   * username and password of the cached component.
   */
  public Scheduler getSchedulingServer(SchedulerServerInfo ssi) throws SchedulerException {
    Scheduler scheduler = ServerUtilities.getSchedulingServerFromCache(ssi);
    if (scheduler != null) {
      SchedulerServerInfo ssi2 = scheduler.getServerComponent();
      if (ssi != ssi2) {
        ssi.setUsername(ssi2.getUsername());
        ssi.setPassword(ssi2.getPassword());
      }
    } else {
      scheduler = MetaUtilities.getSchedulingServer(ssi, m_defaultMdStore);
    }

    return scheduler;
  }

  /**
   * Null when the info has no connection id or nothing is cached under it.
   */
  public static Scheduler getSchedulingServerFromCache(SchedulerServerInfo ssi) {
    Scheduler scheduler = null;
    if (ssi.getConnectionId() != null) {
      scheduler = m_schedulerCache.get(ssi.getConnectionId());
    }
    return scheduler;
  }

  /**
   * Finds flows matching a filter. The first rule becomes an XMLSELECT search chosen by its column
   * key: 0 name, 2 creation time and 5 id are searched directly, 6 matches the compute location's
   * server name, 8 the SCHEDULEID property value, and 1, 3 and 4 fetch all JFJobs with a
   * TransformationActivity and test job count, modification time or last execution in memory.
   * Non-flows are dropped, the remaining rules filter in memory, and survivors become FlowInfo
   * sorted by CompareDisplayInfoObjects.
   */
  public static SortedSet<FlowInfo> getFlowsFromRepository(FilterSelector filter, MdObjectStore store, String repos, boolean displayOnly) throws MdException, RemoteException {
    TreeSet<FlowInfo> flowlist = new TreeSet<FlowInfo>(new CompareDisplayInfoObjects());
    MdFactory factory = store.getFactory();
    int flags = 532876;
    String selectXML = null;
    List<?> flows = null;

    // filter must hold at least one rule, since the first is read unconditionally.
    FilterRule rule = filter.getRule(0);
    String column = rule.getColumnName();
    int columnID = FlowColumnSelectorModel.getColumnKeyFromName(column);

    switch (columnID) {
    case 0:

      selectXML = "<XMLSELECT search=\"JFJob[" + getSelectXMLSub("@Name", rule.getCondition(), rule.getValue()) + "]\" />"
          + "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" + "<TransformationActivity><Steps/></TransformationActivity></Templates>";
      flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

      // Walks backward so removing index x does not shift entries not yet visited.
      for (int x = flows.size() - 1; x >= 0; x--) {
        JFJob obj = (JFJob) flows.get(x);

        String role = obj.getTransformRole();
        if (role.compareTo("") == 0) {// No role stored yet: derive it from the job activities
          if (obj.getJobActivities().size() > 0) {
            role = "SCHEDULER_FLOW";
          } else {
            role = "SCHEDULER_JOB";
          }

          obj.setTransformRole(role);
        }

        if (!("SCHEDULER_FLOW".equalsIgnoreCase(role))) {
          flows.remove(x);
        }
      }
      break;

    case 1:
      selectXML = "<XMLSELECT search=\"JFJob[JobActivities/*TransformationActivity]\"/>" + "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>"
          + "<TransformationActivity><Steps/></TransformationActivity></Templates>";
      flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

      for (int x = flows.size() - 1; x >= 0; x--) {
        JFJob flow = (JFJob) flows.get(x);

        String role = flow.getTransformRole();
        if (role.compareTo("") == 0) {// No role stored yet: derive it from the job activities
          if (flow.getJobActivities().size() > 0) {
            role = "SCHEDULER_FLOW";
          } else {
            role = "SCHEDULER_JOB";
          }

          flow.setTransformRole(role);
        }

        if (!("SCHEDULER_FLOW".equalsIgnoreCase(role))) {
          flows.remove(x);
        } else {
          if (!matchJobCountCriteria(flow, rule)) {
            flows.remove(x);
          }
        }
      }
      break;

    case 2:
      selectXML = "<XMLSELECT search=\"JFJob[" + getSelectXMLSub("@MetadataCreated", rule.getCondition(), rule.getValue()) + "]\" />"
          + "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity>"
          + "<Steps/></TransformationActivity></Templates>";
      flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

      for (int x = flows.size() - 1; x >= 0; x--) {
        JFJob obj = (JFJob) flows.get(x);

        String role = obj.getTransformRole();
        if (role.compareTo("") == 0) { // No role stored yet: derive it from the job activities
          if (obj.getJobActivities().size() > 0) {
            role = "SCHEDULER_FLOW";
          } else {
            role = "SCHEDULER_JOB";
          }

          obj.setTransformRole(role);
        }

        if (!("SCHEDULER_FLOW".equalsIgnoreCase(role))) {
          flows.remove(x);
        }
      }
      break;

    case 3:
      selectXML = "<XMLSELECT search=\"JFJob[JobActivities/*TransformationActivity]\"/><Templates>"
          + "<JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity>"
          + "<Steps/></TransformationActivity></Templates>";
      flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

      for (int x = flows.size() - 1; x >= 0; x--) {
        JFJob flow = (JFJob) flows.get(x);

        String role = flow.getTransformRole();
        if (role.compareTo("") == 0) {// No role stored yet: derive it from the job activities
          if (flow.getJobActivities().size() > 0) {
            role = "SCHEDULER_FLOW";
          } else {
            role = "SCHEDULER_JOB";
          }

          flow.setTransformRole(role);
        }

        if (!("SCHEDULER_FLOW".equalsIgnoreCase(role))) {
          flows.remove(x);
        } else {
          TransformationActivity activity = (TransformationActivity) flow.getJobActivities().get(0);

          Date server = DeployedFlow.getDateModified(flow, activity);
          if (!matchTimeCriteria(server, rule)) {
            flows.remove(x);
          }
        }
      }
      break;

    case 4:
      selectXML = "<XMLSELECT search=\"JFJob[JobActivities/*TransformationActivity]\"/>"
          + "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob><TransformationActivity>"
          + "<Steps/></TransformationActivity></Templates>";
      flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

      for (int x = flows.size() - 1; x >= 0; x--) {
        JFJob obj = (JFJob) flows.get(x);

        String role = obj.getTransformRole();
        if (role.compareTo("") == 0) {// No role stored yet: derive it from the job activities
          if (obj.getJobActivities().size() > 0) {
            role = "SCHEDULER_FLOW";
          } else {
            role = "SCHEDULER_JOB";
          }

          obj.setTransformRole(role);
        }

        if (!("SCHEDULER_FLOW".equalsIgnoreCase(role))) {
          flows.remove(x);
        } else {
          JFJob flow = (JFJob) flows.get(x);
          if (!matchLastExecutionCriteria(flow, store, rule)) {
            flows.remove(x);
          }
        }
      }
      break;

    case 5:

      selectXML = "<XMLSELECT search=\"JFJob[" + getSelectXMLSub("@Id", rule.getCondition(), rule.getValue()) + "]\" />"
          + "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" + "<TransformationActivity><Steps/></TransformationActivity></Templates>";

      flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

      for (int x = flows.size() - 1; x >= 0; x--) {
        JFJob obj = (JFJob) flows.get(x);

        String role = obj.getTransformRole();
        if (role.compareTo("") == 0) {// No role stored yet: derive it from the job activities
          if (obj.getJobActivities().size() > 0) {
            role = "SCHEDULER_FLOW";
          } else {
            role = "SCHEDULER_JOB";
          }

          obj.setTransformRole(role);
        }

        if (!("SCHEDULER_FLOW".equalsIgnoreCase(role))) {
          flows.remove(x);
        }
      }
      break;

    case 6:

      selectXML = "<XMLSELECT search=\"JFJob[ComputeLocations/ServerComponent[" + getSelectXMLSub("@Name", rule.getCondition(), rule.getValue()) + "]]\" />"
          + "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" + "<TransformationActivity><Steps/></TransformationActivity></Templates>";

      flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

      for (int x = flows.size() - 1; x >= 0; x--) {
        JFJob obj = (JFJob) flows.get(x);

        String role = obj.getTransformRole();
        // Unlike the other keys, an empty role is not derived here, so a JFJob without a stored
        // role is dropped.
        if (!("SCHEDULER_FLOW".equalsIgnoreCase(role))) {
          flows.remove(x);
        }
      }
      break;

    // The first-rule search for key 8 compares the SCHEDULEID property, while key 8 in later rules
    // compares the scheduled user from DeployedFlow.getScheduledUser.
    case 8:
      selectXML = "<XMLSELECT search=\"JFJob[Properties/Property[@PropertyName='SCHEDULEID' and "
          + getSelectXMLSub("@DefaultValue", rule.getCondition(), rule.getValue()) + "]]\" />"
          + "<Templates><JFJob><JobActivities/><ComputeLocations/><Properties/><Trees/><Steps/></JFJob>" + "<TransformationActivity><Steps/></TransformationActivity></Templates>";
      flows = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", flags, selectXML);

      for (int x = flows.size() - 1; x >= 0; x--) {
        JFJob obj = (JFJob) flows.get(x);

        String role = obj.getTransformRole();
        if (role.compareTo("") == 0) {// No role stored yet: derive it from the job activities
          if (obj.getJobActivities().size() > 0) {
            role = "SCHEDULER_FLOW";
          } else {
            role = "SCHEDULER_JOB";
          }

          obj.setTransformRole(role);
        }

        if (!("SCHEDULER_FLOW".equalsIgnoreCase(role))) {
          flows.remove(x);
        }
      }
      break;

    // An unknown key leaves flows null, so later rules are skipped and an empty set is returned.
    default:
      break;
    }

    if (flows != null) {
      // Filter individually
      int numRules = filter.getRuleCount();
      for (int i = 1; i < numRules; i++) // we processed first "and" already
      {
        rule = filter.getRule(i);
        column = rule.getColumnName();
        columnID = FlowColumnSelectorModel.getColumnKeyFromName(column);

        switch (columnID) {
          case 0:
            for (int x = flows.size() - 1; x >= 0; x--) {
              JFJob obj = (JFJob) flows.get(x);
              // Conditions 0 to 3 test equality, prefix, suffix and containment, case-sensitive;
              // any other condition keeps the flow.
              switch (rule.getCondition()) {
                case 0:
                  if (obj.getName().compareTo(rule.getValue()) != 0) {
                    flows.remove(x);
                  }
                  break;
                case 1:
                  if (!obj.getName().startsWith(rule.getValue())) {
                    flows.remove(x);
                  }
                  break;
                case 2:
                  if (!obj.getName().endsWith(rule.getValue())) {
                    flows.remove(x);
                  }
                  break;
                case 3:
                  if (obj.getName().indexOf(rule.getValue()) < 0) {
                    flows.remove(x);
                  }
                  break;
              }
            }
            break;

          case 5:
            for (int x = flows.size() - 1; x >= 0; x--) {
              JFJob obj = (JFJob) flows.get(x);
              switch (rule.getCondition()) {
                case 0:
                  if (obj.getId().compareTo(rule.getValue()) != 0) {
                    flows.remove(x);
                  }
                  break;
                case 1:
                  if (!obj.getId().startsWith(rule.getValue())) {
                    flows.remove(x);
                  }
                  break;
                case 2:
                  if (!obj.getId().endsWith(rule.getValue())) {
                    flows.remove(x);
                  }
                  break;
                case 3:
                  if (obj.getId().indexOf(rule.getValue()) < 0) {
                    flows.remove(x);
                  }
                  break;
              }
            }
            break;

          case 8:
            for (int x = flows.size() - 1; x >= 0; x--) {
              JFJob obj = (JFJob) flows.get(x);
              try {
                String username = DeployedFlow.getScheduledUser(obj);
                switch (rule.getCondition()) {
                  case 0:
                    if (username.compareTo(rule.getValue()) != 0) {
                      flows.remove(x);
                    }
                    break;
                  case 1:
                    if (!username.startsWith(rule.getValue())) {
                      flows.remove(x);
                    }
                    break;
                  case 2:
                    if (!username.endsWith(rule.getValue())) {
                      flows.remove(x);
                    }
                    break;
                  case 3:
                    if (username.indexOf(rule.getValue()) < 0) {
                      flows.remove(x);
                    }
                    break;
                }
              } catch (RuntimeException ex) {
                // A failure to read the scheduled user drops this flow instead of aborting the
                // query.
                flows.remove(x);
              }
            }
            break;

          case 6:
            for (int x = flows.size() - 1; x >= 0; x--) {
              JFJob obj = (JFJob) flows.get(x);
              try {
                String schName = DeployedFlow.getSchedulerComponent(obj).getName();

                switch (rule.getCondition()) {
                  case 0:
                    if (schName.compareTo(rule.getValue()) != 0) {
                      flows.remove(x);
                    }
                    break;
                  case 1:
                    if (!schName.startsWith(rule.getValue())) {
                      flows.remove(x);
                    }
                    break;
                  case 2:
                    if (!schName.endsWith(rule.getValue())) {
                      flows.remove(x);
                    }
                    break;
                  case 3:
                    if (schName.indexOf(rule.getValue()) < 0) {
                      flows.remove(x);
                    }
                    break;
                }
              } catch (RuntimeException ex) {
                flows.remove(x);
              }
            }
            break;

          case 4: {
            for (int x = flows.size() - 1; x >= 0; x--) {
              JFJob flow = (JFJob) flows.get(x);
              if (!matchLastExecutionCriteria(flow, store, rule)) {
                flows.remove(x);
              }
            }
          }
            break;

          case 2:
            for (int x = flows.size() - 1; x >= 0; x--) {
              JFJob flow = (JFJob) flows.get(x);

              Date server = DeployedFlow.getDateCreated(flow);

              if (!matchTimeCriteria(server, rule)) {
                flows.remove(x);
              }
            }
            break;

          case 3:
            for (int x = flows.size() - 1; x >= 0; x--) {
              JFJob flow = (JFJob) flows.get(x);

              TransformationActivity activity = (TransformationActivity) flow.getJobActivities().get(0);
              Date server = DeployedFlow.getDateModified(flow, activity);

              if (!matchTimeCriteria(server, rule)) {
                flows.remove(x);
              }
            }
            break;

          case 1:
            for (int x = flows.size() - 1; x >= 0; x--) {
              JFJob flow = (JFJob) flows.get(x);
              if (!matchJobCountCriteria(flow, rule)) {
                flows.remove(x);
              }
            }
            break;

          default:
            break;
        }
      }
    }

    if (flows != null) {
      // Each survivor is converted in the given store with displayOnly passed through; the TreeSet
      // drops entries its comparator treats as equal.
      for (int x = 0; x < flows.size(); x++) {
        JFJob flow = (JFJob) flows.get(x);
        FlowInfo info = DeployedFlow.getInfo(flow, store, displayOnly);
        flowlist.add(info);
      }
    }

    return flowlist;
  }

  /**
   * Lists the members of one flow as FlowInfo or JobInfo, sorted by CompareDisplayInfoObjects.
   * Members are the first transformation of each non-sync step in the flow's first activity,
   * skipping deleted roles. Every filter rule, from the first, is applied in memory using job
   * column keys. An MdException gives an empty list, as does a flow id that matches nothing.
   */
  public static SortedSet<DisplayInfo> getJobsFromRepository(FilterSelector filter, String flowId, MdStore store, String repos, boolean displayOnly) throws MdException,
      RemoteException {
    TreeSet<DisplayInfo> joblist = new TreeSet<DisplayInfo>(new CompareDisplayInfoObjects());

    ArrayList<JFJob> jobs = new ArrayList<JFJob>();

    try {
      JFJob flow = null;
      String strSelect = "<XMLSELECT search=\"*[@Id=" + quoteSearchValue(flowId) + "]\" />"
          + "<Templates><JFJob><JobActivities/><ComputeLocations/><TargetSpecifications/><Properties/><Trees/><AssociatedJob/><SourceCode/><SourceSpecifications/></JFJob></Templates>";

      MdFactory factory = store.getFactory();
      List<?> list = factory.getOMIUtil().getMetadataObjectsSubset(store, repos, "JFJob", 8588, strSelect);
      if (list.size() > 0) {
        flow = (JFJob) list.get(0);

        TransformationActivity activity = (TransformationActivity) flow.getJobActivities().get(0);

        Iterator<?> i = activity.getSteps().iterator();
        while (i.hasNext()) {
          TransformationStep step = (TransformationStep) i.next();
          // Sync steps are internal and never shown to the user
          if (step instanceof SyncStep) {
            continue;
          }
          try {
            JFJob jfjob = (JFJob) step.getTransformations().get(0);

            String role = jfjob.getTransformRole();
            if ((role.compareTo("SCHEDULER_FLOW_DELETE") == 0) || (role.compareTo("SCHEDULER_JOB_DELETE") == 0)) {
              continue;
            }

            // Renames the step in the store's copy to the member's display name; nothing is
            // committed here.
            step.setName(JobEvent.getName(jfjob));
            jobs.add(jfjob);
          } catch (ArrayIndexOutOfBoundsException ex) {
            // Steps without transformations are skipped
          }
        }

        int numRules = filter.getRuleCount();
        for (int n = 0; n < numRules; n++) {
          FilterRule rule = filter.getRule(n);
          String column = rule.getColumnName();
          int columnID = JobColumnSelectorModel.getColumnKeyFromName(column);
          switch (columnID) {
            case 0:
              for (int x = jobs.size() - 1; x >= 0; x--) {
                JFJob job = jobs.get(x);
                switch (rule.getCondition()) {
                  case 0:
                    if (job.getName().compareTo(rule.getValue()) != 0) {
                      jobs.remove(x);
                    }
                    break;
                  case 1:
                    if (!job.getName().startsWith(rule.getValue())) {
                      jobs.remove(x);
                    }
                    break;
                  case 2:
                    if (!job.getName().endsWith(rule.getValue())) {
                      jobs.remove(x);
                    }
                    break;
                  case 3:
                    if (job.getName().indexOf(rule.getValue()) < 0) {
                      jobs.remove(x);
                    }
                    break;
                }
              }
              break;

            case 1:
              for (int x = jobs.size() - 1; x >= 0; x--) {
                JFJob job = jobs.get(x);
                switch (rule.getCondition()) {
                  case 0:
                    if (job.getId().compareTo(rule.getValue()) != 0) {
                      jobs.remove(x);
                    }
                    break;
                  case 1:
                    if (!job.getId().startsWith(rule.getValue())) {
                      jobs.remove(x);
                    }
                    break;
                  case 2:
                    if (!job.getId().endsWith(rule.getValue())) {
                      jobs.remove(x);
                    }
                    break;
                  case 3:
                    if (job.getId().indexOf(rule.getValue()) < 0) {
                      jobs.remove(x);
                    }
                    break;
                }
              }
              break;

            case 2:
              for (int x = jobs.size() - 1; x >= 0; x--) {
                JFJob job = jobs.get(x);
                Date server = DeployedJob.getDateCreated(job);
                if (!matchTimeCriteria(server, rule)) {
                  jobs.remove(x);
                }
              }
              break;

            case 3:
              for (int x = jobs.size() - 1; x >= 0; x--) {
                JFJob job = jobs.get(x);
                Date server = DeployedJob.getDateModified(job);

                if (!matchTimeCriteria(server, rule)) {
                  jobs.remove(x);
                }
              }
              break;

            case 4:
              for (int x = jobs.size() - 1; x >= 0; x--) {
                JFJob job = jobs.get(x);
                try {
                  String bserverName = DeployedJob.getBatchServer(job).getName();
                  switch (rule.getCondition()) {
                    case 0:
                      if (bserverName.compareTo(rule.getValue()) != 0) {
                        jobs.remove(x);
                      }
                      break;
                    case 1:
                      if (!bserverName.startsWith(rule.getValue())) {
                        jobs.remove(x);
                      }
                      break;
                    case 2:
                      if (!bserverName.endsWith(rule.getValue())) {
                        jobs.remove(x);
                      }
                      break;
                    case 3:
                      if (bserverName.indexOf(rule.getValue()) < 0) {
                        jobs.remove(x);
                      }
                      break;
                  }
                } catch (RuntimeException ex) {
                  jobs.remove(x);
                }
              }
              break;

            case 6:
              for (int x = jobs.size() - 1; x >= 0; x--) {
                JFJob job = jobs.get(x);
                try {
                  String username = DeployedJob.getRunAs(job);
                  switch (rule.getCondition()) {
                    case 0:
                      if (username.compareTo(rule.getValue()) != 0) {
                        jobs.remove(x);
                      }
                      break;
                    case 1:
                      if (!username.startsWith(rule.getValue())) {
                        jobs.remove(x);
                      }
                      break;
                    case 2:
                      if (!username.endsWith(rule.getValue())) {
                        jobs.remove(x);
                      }
                      break;
                    case 3:
                      if (username.indexOf(rule.getValue()) < 0) {
                        jobs.remove(x);
                      }
                      break;
                  }
                } catch (RuntimeException ex) {
                  jobs.remove(x);
                }
              }
              break;

            case 7:
              for (int x = jobs.size() - 1; x >= 0; x--) {
              }
              break;

            case 8:
              for (int x = jobs.size() - 1; x >= 0; x--) {
                JFJob job = jobs.get(x);
                switch (rule.getCondition()) {
                  case 0:
                    if (job.getId().compareTo(rule.getValue()) != 0) {
                      jobs.remove(x);
                    }
                    break;
                  case 1:
                    if (!job.getId().startsWith(rule.getValue())) {
                      jobs.remove(x);
                    }
                    break;
                  case 2:
                    if (!job.getId().endsWith(rule.getValue())) {
                      jobs.remove(x);
                    }
                    break;
                  case 3:
                    if (job.getId().indexOf(rule.getValue()) < 0) {
                      jobs.remove(x);
                    }
                    break;
                }
              }
              break;

            case 9:
              for (int x = jobs.size() - 1; x >= 0; x--) {
                JFJob job = jobs.get(x);
                try {
                  String username = DeployedJob.getResponsiblePartyForDeployment(job);
                  switch (rule.getCondition()) {
                    case 0:
                      if (username.compareTo(rule.getValue()) != 0) {
                        jobs.remove(x);
                      }
                      break;
                    case 1:
                      if (!username.startsWith(rule.getValue())) {
                        jobs.remove(x);
                      }
                      break;
                    case 2:
                      if (!username.endsWith(rule.getValue())) {
                        jobs.remove(x);
                      }
                      break;
                    case 3:
                      if (username.indexOf(rule.getValue()) < 0) {
                        jobs.remove(x);
                      }
                      break;
                  }
                } catch (RuntimeException ex) {
                  jobs.remove(x);
                }
              }
              break;

            default:
              break;
          }
        }
      }
    } catch (MdException mde) {
      // creates empty list
      jobs = new ArrayList<JFJob>();
    }

    // Members whose info cannot be built fall back to a minimal record with name, description,
    // FQID and folder location, so one broken member does not hide the rest. Members with a role
    // other than SCHEDULER_FLOW or SCHEDULER_JOB are left out.
    for (int x = 0; x < jobs.size(); x++) {
      JFJob job = jobs.get(x);
      if (job.getTransformRole().equalsIgnoreCase("SCHEDULER_FLOW")) {
        DeployedFlow sflow = new DeployedFlow(job, (MdObjectStore) store);
        FlowInfo info = null;
        try {
          info = sflow.getInfo();
        } catch (SchedulerException ex) {
          info = new FlowInfo(job.getName(), null, null);
          info.setDescription(job.getDesc());
          info.setId(job.getFQID());
          Tree folder = DeployedJob.getFolder(job);
          if (folder != null) {
            info.setLocation(MetaUtilities.getFolderLocation(folder));
            info.setLocationId(folder.getId());
          }
        }
        joblist.add(info);
      } else if (job.getTransformRole().equalsIgnoreCase("SCHEDULER_JOB")) {
        JobInfo info = null;
        try {
          // JCL generation is checked before reading the info; any exception here, including from
          // that check, takes the fallback built from the job's batch server component.
          DeployedJob djob = new DeployedJob(job);
          djob.checkJCLGeneration();
          info = djob.getInfo();
        } catch (Exception ex) {
          ServerComponent batchserver = CommandUtilities.getServerComponentForJob(job);
          BatchServerInfo bsinfo = MetaUtilities.getBatchServer(batchserver);
          info = new JobInfo(job.getName(), job.getId(), bsinfo);
          info.setDescription(job.getDesc());
          info.setId(job.getFQID());
          Tree folder = DeployedJob.getFolder(job);
          if (folder != null) {
            info.setLocation(MetaUtilities.getFolderLocation(folder));
            info.setLocationId(folder.getId());
          }
        }
        joblist.add(info);
      }
    }

    return joblist;
  }

  /**
   * Counts the flow's jobs and compares with the rule value: condition 4 needs more, 5 fewer, 6
   * equal, 7 different. A step counts when its first transformation is a JFJob without a delete
   * role, or when it has no transformation but at least one AssociatedJob association. With 3 such
   * steps and value 2, condition 4 passes and 6 fails. Other conditions and non-numeric values
   * fail.
   */
  private static boolean matchJobCountCriteria(JFJob flow, FilterRule rule) throws MdException, RemoteException {
    TransformationActivity activity = (TransformationActivity) flow.getJobActivities().get(0);
    if (activity == null) {// A flow without an activity has no jobs to count
      return false;
    }
    Iterator<?> i = activity.getSteps().iterator();

    int count = 0;
    while (i.hasNext()) {
      TransformationStep step = (TransformationStep) i.next();

      if (step instanceof SyncStep) {
        continue;
      }

      JFJob jfjob = null;
      try {
        // An empty transformation list lands in the catch below, where the association count
        // decides.
        jfjob = (JFJob) step.getTransformations().get(0);
        if (jfjob == null)
        {
          continue;
        }
        String role = jfjob.getTransformRole();
        if ((role.compareTo("SCHEDULER_FLOW_DELETE") == 0) || (role.compareTo("SCHEDULER_JOB_DELETE") == 0)) {
          continue;
        }
      } catch (ArrayIndexOutOfBoundsException e) {
        MdFactory factory = step.getObjectStore().getFactory();
        int c = factory.getSecurityUtil().getAssociationCountForObject(step, "AssociatedJob");
        if (c == 0) {
          // steps without an associated job are not counted
          continue;
        }
      }
      count++;
    }

    try {
      int value = Integer.parseInt(rule.getValue());
      switch (rule.getCondition()) {
        case 4:
          if (count <= value) {
            return false;
          }
          break;
        case 5:
          if (count >= value) {
            return false;
          }
          break;
        case 6:
          if (count != value) {
            return false;
          }
          break;
        case 7:
          if (count == value) {
            return false;
          }
          break;
        default:
          return false;
      }
    } catch (NumberFormatException ex) {
      return false;
    }

    return true;
  }

  /**
   * Only a flow that is submitted and has stored login information for its scheduler can pass. The
   * finish time comes from the scheduler and is then tested with matchTimeCriteria. Any scheduler
   * error fails the rule.
   */
  private static boolean matchLastExecutionCriteria(JFJob flow, MdObjectStore store, FilterRule rule) throws MdException, RemoteException {
    DeployedFlow dflow = new DeployedFlow(flow, store);
    SubmitFlow submitter = new SubmitFlow(dflow);

    boolean scheduled = dflow.isFlowSubmitted();
    if (scheduled) {
      String user = null;
      String pass = null;
      PasswordAuthentication l = MetaUtilities.getLoginInformation(dflow.getSchedulerComponent());
      if (l != null) {
        user = l.getUserName();
        pass = String.valueOf(l.getPassword());

        try {
          Date timestamp = submitter.getFinishTime(user, pass);
          if (matchTimeCriteria(timestamp, rule)) {
            return true;
          }
        } catch (SchedulerException ex) {
          return false;
        }
      }
      return false;
    } else {
      return false;
    }
  }

  /**
   * Parses the rule value with pattern ddMMMyyyy:HH:mm:ss in GMT with English month abbreviations.
   * Condition 4 passes when the date is at or after the parsed one, condition 5 when at or before;
   * any other condition passes. An unparsable value fails.
   */
  private static boolean matchTimeCriteria(Date sdate, FilterRule rule) {
    DateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy:HH:mm:ss", Locale.US);
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    try {
      Date udate = dateFormat.parse(rule.getValue());

      switch (rule.getCondition()) {
        case 4:
          if (udate.after(sdate)) {
            return false;
          }
          break;
        case 5:
          if (udate.before(sdate)) {
            return false;
          }
          break;
      }
    } catch (ParseException ex) {
      return false;
    }

    return true;
  }

  private static String getSelectXMLSub(String name, int condition, String value) {
    String str = "";
    switch (condition) {
      case 0:
        str = name + "=" + quoteSearchValue(value);
        break;
      case 1:
        // An empty prefix is replaced by a condition that matches any value
        if (value.compareTo("") == 0) {
          str = name + " NE '_RSW123_SOME_STRING_THAT_DOES_NOT_MATCH_ANYTHING'";
        } else {
          str = name + "=:" + quoteSearchValue(value);
        }
        break;
      case 2:
        str = name + "=" + quoteSearchValue("*" + value);
        break;
      case 3:
        str = name + "?" + quoteSearchValue(value);
        break;
      case 4:
        str = name + " GT " + quoteSearchValue(value);
        break;
      case 5:
        str = name + " LT " + quoteSearchValue(value);
        break;
      case 6:
        str = name + " EQ " + quoteSearchValue(value);
        break;
      case 7:
        str = name + " NE " + quoteSearchValue(value);
        break;
      case 8:
        // Terms are joined with or; split drops trailing empty strings, so a;b; gives the same
        // @Name='a' or @Name='b' as a;b, while an empty value still yields one term with ''.
        String[] tokens = value.split(";");
        str = name + "=" + quoteSearchValue(tokens[0]);
        for (int i = 1; i < tokens.length; i++) {
          String v = tokens[i].toString();
          str += " or " + name + "=" + quoteSearchValue(v);
        }
        break;
    }
    return str;
  }

  /**
   * Returns the value as a quoted string literal for use inside the search
   * attribute of an XMLSELECT element.
   */
  private static String quoteSearchValue(String value) {
    // Builds a quoted literal for an XMLSELECT search attribute that is itself delimited by double
    // quotes. First &, < and > become entities so the attribute stays well-formed XML. If the
    // value has no apostrophe, it is wrapped in single quotes and each double quote becomes
    // &quot;. Otherwise it is wrapped in &quot; and its double quotes are dropped. Examples: a<b
    // gives 'a&lt;b', x"y gives 'x&quot;y', and it's gives &quot;it's&quot;. A null value goes
    // through String.valueOf and becomes 'null'.
    String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    if (v.indexOf('\'') < 0) {
      return "'" + v.replace("\"", "&quot;") + "'";
    }
    return "&quot;" + v.replace("\"", "") + "&quot;";
  }
}
