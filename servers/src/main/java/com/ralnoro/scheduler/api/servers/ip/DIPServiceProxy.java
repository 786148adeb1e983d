package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.api.servers.IConsole;
import com.ralnoro.scheduler.model.FlowHistory;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.JobRendererInfo;
import com.ralnoro.scheduler.model.RunHistory;
import com.ralnoro.scheduler.model.ScheduledFlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.visuals.swing.OperationThread;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.svcs.commons.webservice.omrclient.ServiceRegistryHelper;
import com.ralnoro.svcs.scheduling.client.SchedulingExceptionHolder;
import com.ralnoro.svcs.scheduling.client.SchedulingServiceInterface;
import com.ralnoro.workspace.Workspace;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ClassPathResource;

/**
 * <p>Title: DIPServiceProxy</p>
 * <p>Description: Processing class of SAS Scheduling Server</p>
 *
 */
public class DIPServiceProxy extends IPScheduler implements IConsole 
{
  /** Property indicator to determine if we are running inside Schedule-Manager
   */
  public static final String DIP_Running_Inside_ScheduleManager = "DIP_RunningInsideScheduleManager";
  
  /**
   * <p>Title: cRunnableGenerateInfo</p>
   * <p>Description:  Thread to pull the List from the server</p>
   *
   */
  private class cRunnableGenerateInfo implements Runnable {
    public void run() {
      // The user name used here is the one stored on m_schedulingServer when the connection
      // succeeded.
      _getScheduledFlows(m_schedulingServer.getId(), m_schedulingServer.getUsername());
    }
  }
  
  /**
   * <p>Title: cRunnableComplete</p>
   * <p>Description:  Thread complete handler</p>
   *
   */
  private class cRunnableComplete implements Runnable {
    public void run() {
      synchronized(this) {
      }
    }
  }
  
  /**
   * These fields are static, so every instance shares one service proxy, connected server, user id
   * and session context, while m_flows belongs to each instance.
   */
  private static SchedulingServiceInterface m_serviceProxy;
  private static SchedulerServerInfo        m_connectedServer;
  private static ServerComponent            m_sc;
  private List<ScheduledFlowInfo>           m_flows  = null;
  private static String                     m_userID;
  private static ApplicationContext            m_appContext;
  private static SessionContextInterface    m_sessionContext;

  private static String                      _serviceRegistryURL    = null;
  private static boolean                     _useCurrentLogin       = true;
  
  // Constructor
  public DIPServiceProxy(SchedulerServerInfo schedulingServer) {
    super( schedulingServer );
  }

  /**
   * Makes the connection to the core scheduling server.
   * @return true if connected now.
   */ 
  protected boolean maketheConnection(String username, String password) {
    String    p;
    String    u;
    boolean   successFlag = false;
    
    // A connection made by any instance counts for all of them, and the scheduled-flow load below
    // still starts in that case.
    if (m_connectedServer != null) {
      successFlag = true;
    } else
    {
      u = username;
      p = password;
      // With the current login, a missing user falls back to m_userID and a missing password is
      // looked up among the session identities. Otherwise only a missing password is replaced.
      if (_useCurrentLogin) {
        if (u == null) {
          u = m_userID; // fall back to the current user id
        }
        try {
          if (p == null) {
            if (m_sessionContext != null) {
              String domain = null;
              if (m_sc != null) {
                domain = MetaUtilities.getDomain(m_sc);
              }
              UserContextInterface uCtx = m_sessionContext.getUserContext();
              if (uCtx != null) {
                List<UserIdentityInterface> identities = uCtx.getIdentities();
                Iterator<UserIdentityInterface> i = identities.iterator();
                while( i.hasNext() )
                {
                  UserIdentityInterface uI = i.next();
                  // An identity matches only if its domain equals the scheduling server
                  // component's domain and either its principal or its resolved user name equals
                  // the user. The first match wins.
                  if (uI.getDomain().equals(domain))  {
                    if (uI.getPrincipal().equals(u) || 
                        uI.getResolvedUserName().equals(u)) {
                       p = uI.getCredential().toString();
                       break;
                    }
                  }
                }
              }
            }
          }
        } catch(Exception e) {
          // Any failure while reading the identities leaves the password unset, so the connection
          // is not attempted.
          p = null; // mark we did not find a password
        }
      } else if (p == null) {
        p = "Anonymous";
      }
      // If either the user or the password is still null here, no connection is attempted and the
      // method returns false.
      if (u == null)  {
        ; // failed to find user name
      } else
      if (p == null) {
        ; // password is missing
      } else
      {
        // This builds the application context and service proxy only if none exists yet, so
        // m_serviceProxy may still be null afterwards.
        this.getSchedProxy();
        if (m_serviceProxy != null) {
          try {
            m_connectedServer = m_serviceProxy.connectToSchedulingServer(
                                     m_schedulingServer, u,p, "", "", "", "", 0, 0);
            if (m_connectedServer != null) {
              m_sc = MetaUtilities.getSchedulerServer( m_connectedServer );
              m_schedulingServer.setUsername(u);
              // The user name is always recorded on success, but the password is kept only when
              // password caching is allowed.
              if (MetaUtilities.isAllowPasswordCache()) {
                m_schedulingServer.setPassword(p);
              }
              successFlag = true;
            }
          } catch(Exception t) {
            if (this.isDebug()) {
              System.err.println(t.toString());
            }
            successFlag = false;
          } 
        }
      }
    }
    // After any successful connection, the scheduled flows are loaded on a separate operation
    // thread, so m_flows can still be null right after this returns.
    if (successFlag) {
      synchronized(this) {
        OperationThread threadOperation = new OperationThread("SCHEDULEDFLOWS",
                                                          new cRunnableGenerateInfo(),
                                                          new cRunnableComplete());  
        threadOperation.startThread();
      }
    }
    return(successFlag);
  }
  
  /**
   * Closes the connection to the core scheduling server.
   */
  public boolean closeConnection( )  {
    // This resets the shared proxy, context and connected server for all instances, keeping the
    // current user id and session context; the proxy is kept here to disconnect through.
    SchedulingServiceInterface proxy = m_serviceProxy;
    m_flows       = null;
    if (proxy == null) {
      clearAppContext(m_userID, m_sessionContext);
      return(false);
    }
    try {
      proxy.disconnectFromSchedulingServer( m_schedulingServer);
    } catch(SchedulingExceptionHolder see) {
      return(false);      
    } finally {
      clearAppContext(m_userID, m_sessionContext);
    }
    return(true);
  }

  public synchronized void refreshAppContext() { 
    try {
      // If no registry URL is found, nothing is changed and m_appContext stays null, so the next
      // getSchedProxy call tries again.
      _serviceRegistryURL = ServiceRegistryHelper.getClientAccessURL(Workspace.getWorkspace().getUserContext());
      if (_serviceRegistryURL != null) {
        // This sets a JVM-wide system property, visible to everything else running in the same
        // process.
        System.setProperty("registry.url", _serviceRegistryURL);
        // The service proxy is only created when the current login is used. Otherwise
        // m_serviceProxy is left as it was.
        if (_useCurrentLogin) {
          GenericApplicationContext ctx = new GenericApplicationContext();
          ClassLoader rootNodeCl        = PIPScheduler.class.getClassLoader();
          ctx.setClassLoader(rootNodeCl);     
          XmlBeanDefinitionReader beanReader = new XmlBeanDefinitionReader(ctx); 
          // The bean definitions are resolved relative to PIPScheduler's package and class loader,
          // not this class's.
          ClassPathResource contextResource = new ClassPathResource("application-context.xml", PIPScheduler.class);
          beanReader.loadBeanDefinitions(contextResource);
          try {
            ctx.refresh();
            m_serviceProxy = ctx.getBean(SchedulingServiceInterface.class);
          } catch(RuntimeException re) {
            ctx.close();
            throw re;
          }
          if (m_appContext instanceof GenericApplicationContext) {
            ((GenericApplicationContext) m_appContext).close();
          }
          m_appContext = ctx;
        }
      }
    } catch(Exception e) {
      // Any failure is swallowed and m_appContext is left unchanged, so a later call can retry.
      if (MetaUtilities.isDebug()) {
        System.err.println(e.toString());
      }
    }
  }
  
  /**
   * This is static and affects every instance. The next getSchedProxy call rebuilds the context.
   */
  public static void clearAppContext(String userID, SessionContextInterface sessionContext) {
    if (m_appContext instanceof GenericApplicationContext) {
      ((GenericApplicationContext) m_appContext).close();
    }
    m_appContext                  = null;
    m_serviceProxy                = null;
    m_connectedServer             = null;
    m_userID                      = userID;
    m_sessionContext              = sessionContext;
  }
  
  protected void getSchedProxy() {
    if (m_appContext == null) {
      this.refreshAppContext();
    }
  }
  
  /**
   * This method returns an identifier for the implementing class.
   * @return the string classID.  Different from class names.
   */
  public String getClassId() {
    // This is a fixed identifier, deliberately different from the class name.
    return( "c8b4baf0-5f9f-488e-ba76-1201e1e81aef" );
  }

  private boolean checkConnection() {
    // A connection is attempted only when no service proxy exists. An existing proxy counts as
    // connected even if m_connectedServer is null.
    if (m_serviceProxy == null) {
      try {
        if (this.maketheConnection()) {
          return(true);
        } else {
          return(false);
        }
      } catch(SchedulerException t) {
        if (MetaUtilities.isDebug()) System.err.println(t.toString());
        return(false);
      }
    }
    return(true);
  }

  /**
   * This method returns a boolean if the flow has been scheduled.
   *
   * @param flowName is the name of the flow.
   * @return if the flow has been scheduled or not.
   */
  public boolean isFlowScheduled( String flowName ) {
    if ( !checkConnection() ) {
      return(false);
    }
    if( m_serviceProxy!=null ) {
      try {
        FlowInfo foundFlow = m_serviceProxy.getFlowByName( flowName );
        if (foundFlow == null) {
          return(false);
        }
        return( foundFlow.isFlowSubmitted() );
      } catch( Exception t ) {
        return(false);
      }
    } else {
      return(false);
    }
  }

  /**
   * This method returns a boolean if the flow has been scheduled.
   *
   * @param flow is the actual flowInfo.
   * @return if the flow has been scheduled or not.
   */
  public boolean isFlowScheduled( FlowInfo flow ) {
    return( isFlowScheduled(flow.getName()));
  }
  
  /**
   * This method adds a flow to the server's internal flow list.
   *
   * @param flow is the actual flowInfo.
   * @return if the scheduling was successful or not.
   */
  public boolean scheduleFlow( FlowInfo flow )
      throws SchedulerException,
             UnsupportedOperationException ,
             InvalidParameterException {
    if( m_serviceProxy!=null ) {
      try {
        SchedulerResultSet results = m_serviceProxy.scheduleFlow( flow );
        // A server return value of 0 means failure, and any other value means success.
        boolean rc = results.getReturnValue() == 0 ? false : true;
        if (rc) {
          ScheduledFlowInfo sflow    = new ScheduledFlowInfo(flow.getName(), flow.getScheduleDefinitionId(),
                                                             flow.getScheduledUser(), flow.getTriggerId());      
          // Only a successful schedule is recorded in the cached flow list.
          if (m_flows != null) {
            m_flows.add(sflow);
          }
        }
        return(rc);
      } catch( Exception ce ) {
        // Every exception, including runtime ones, is rethrown as a SchedulerException with the
        // original as its cause.
        SchedulerException exc = new SchedulerException();
        exc.initCause( ce );
        throw exc;
      }
    } else {
      return(false);
    }
  }

  /**
   * This method submits the flow to the Scheduling Server.
   *
   * @param flow is the actual flowInfo.
   * @return if the scheduling was successful or not.
   */
  public boolean scheduleFlowNow( FlowInfo flow )
      throws SchedulerException,
             UnsupportedOperationException,
             InvalidParameterException {
    if( m_serviceProxy!=null ) {
      try {
        // This makes the same service call as scheduleFlow but does not add an entry to m_flows.
        SchedulerResultSet results = m_serviceProxy.scheduleFlow( flow );
        return( results.getReturnValue() == 0 ? false : true );
      } catch( SchedulingExceptionHolder ce ) {
        SchedulerException exc = new SchedulerException();
        exc.initCause( ce );
        throw( exc );
      }
    } else {
      return(false);
    }
  }

  /**
   * This method resubmits a flow to the I-Server's flow list.
   *
   * @param flow is the actual flowInfo.
   * @param errorOnDelete is not used by this implementation.
   * @return 0 if success, 2 otherwise.  @see SchedulerResultSet
   */
  public int rescheduleFlow( FlowInfo flow, boolean errorOnDelete)
      throws SchedulerException,
             UnsupportedOperationException {
    if( m_serviceProxy!=null ) {
      try {
        SchedulerResultSet results = m_serviceProxy.scheduleFlow( flow );
        // The service result is inverted into this method's codes. For example, a return value of
        // 1 gives 0 (success), and 0 gives 2. errorOnDelete is ignored.
        int rc = results.getReturnValue() != 0 ? 0 : 2;
        return( rc );
      } catch( SchedulingExceptionHolder ce ) {
        SchedulerException exc = new SchedulerException();
        exc.initCause( ce );
        throw( exc );
      }
    } else {
      return( 2 );
    }
  }

  /**
   * This method removes a flow from the server's internal flow list.
   *
   * @param flow is the actual flowInfo.
   * @param triggerType is the specific type of trigger attached to the flow.
   * @return true if the removal was successful.
   */
  public boolean removeFlow( FlowInfo flow, String triggerType)
      throws UnsupportedOperationException,
             SchedulerException {
    if( m_serviceProxy!=null ) {
      try {
        // triggerType is ignored. Success means the service returned the unscheduled flow, and
        // m_flows is not updated here.
        FlowInfo fInfo = m_serviceProxy.unscheduleFlow( flow );
        return( fInfo != null );
      } catch( SchedulingExceptionHolder ce ) {
        SchedulerException exc = new SchedulerException();
        exc.initCause( ce );
        throw exc;
      }
    } else {
      return(false);
    }
  }

  /**
   * This method removes a flow from the server's internal flow list.
   *
   * @param flowName is the name of the flow.
   * @return true if the removal was successful.
   */
  public boolean removeFlow( String flowName )
      throws UnsupportedOperationException {
    if( m_serviceProxy!=null ) {
      try {
        // The flow is looked up by name first. An unknown name or a service error gives false.
        FlowInfo fInfo = m_serviceProxy.getFlowByName( flowName );
        if (fInfo == null) return(false);
        fInfo = m_serviceProxy.unscheduleFlow( fInfo );
        return( fInfo != null );
      } catch( SchedulingExceptionHolder ce ) {
        return(false);
      }
    } else {
      return(false);
    }
  }

  /**
   * This method returns a flow instance.
   *
   * @param flow is the actual flowInfo.
   * @return The flow instance ID.
   */
  public long getFlowInstance( FlowInfo flow ) {
    if( m_serviceProxy!=null ) {
      try {
        List<FlowHistory> histories = m_serviceProxy.getFlowHistory(flow );
        // The first history entry supplies the instance id, and -2 means no history, an error or
        // no proxy.
        if( histories.size()>0 ) {
          return(histories.get(0).getIdDataBinding());
        } else {
          return( -2 );
        }
      } catch( SchedulingExceptionHolder ce ) {
        return( -2 );
      }
    } else {
      return(-2);
    }
  }

  /**
   * This method returns the most recent flow history data element
   * for a specific flow.
   *
   * @param flow is the actual flowInfo.
   * @return The most recent flow history.  @see FlowHistory
   */
  public com.ralnoro.scheduler.api.servers.FlowHistory getFlowHistory(
          FlowInfo flow ) {
    if( m_serviceProxy!=null ) {
      try {
        List<FlowHistory> histories = m_serviceProxy.getFlowHistory( flow );
        if( histories.size()>0 ) {
          com.ralnoro.scheduler.api.servers.FlowHistory history = new IPFlowHistory(flow.getName(), histories.get(0));
          return( history );
        } else {
          return( null );
        }
      } catch( SchedulingExceptionHolder ce ) {
        return( null );
      }
    } else {
      return(null);
    }
  }

  /**
   * This method returns a list of flow history data elements
   * for a specific flow.
   *
   * @param flow is the actual flowInfo.
   * @param size is the number of how many flows to return.
   * @return a list of flow history objects.
   */
  public List getFlowHistoryList(FlowInfo flow, int size)
  {
    if( m_serviceProxy != null ) {
      try {
        List results = new ArrayList();
        // Range protection
        if( size < 0 ) {
          return(results);
        }
        List<FlowHistory> histories = m_serviceProxy.getFlowHistory( flow );
        for( FlowHistory flowHistory: histories ) {
          if( size > 0 && results.size() >= size ) {
            break;
          }
          com.ralnoro.scheduler.api.servers.FlowHistory history = new IPFlowHistory(flow.getName(), flowHistory);
          results.add( history );
        }
        return( results );
      } catch( SchedulingExceptionHolder ce ) {
        return(new ArrayList());
      }
    } else {
      return(new ArrayList() );
    }
  }
  
  /**
   * This method returns a list of flow history data elements
   * for a specific flow.
   *
   * @param user is the userid making the request
   * @param flows is a list of scheduling ids to list
   * @param size is the number of how many flows to return.
   * @return a list of flow history objects.
   */
   public List getFlowHistoryList(String user, List flows, int size)
   {
     // This overload always returns an empty list and never contacts the server.
     return(new ArrayList());
   }

  /**
   * This method returns a list of flow history data elements
   * for a specific flow.
   *
   * @param flow is the actual flowInfo.
   * @return a list of flow history objects.
   */
  public List getFlowHistoryList(FlowInfo flow )
  {
    // Just call the mass routine
    return( getFlowHistoryList(flow,0));      
  }

  /**
   * This method verifies that the flow is scheduled properly.
   *
   * @param flow is the actual flowInfo.
   * @return true if is properly scheduled.
   */
  public boolean verifyFlowScheduled(FlowInfo flow )
  throws SchedulerException
  {
    // Easy for now, just call the method to tell us
    return( isFlowScheduled(flow));
  }

  
  /**
   * Implemented to get the flow history of the flows on the server.
   * 
   * @param  user      The name of the user running this user interface session.
   * @param  rowCount  The maximum number of results to return.
   */
  public List<com.ralnoro.scheduler.api.servers.FlowHistory> getFlowHistoryList(String user, int rowCount )
  {  
    List<com.ralnoro.scheduler.api.servers.FlowHistory> results = new ArrayList<com.ralnoro.scheduler.api.servers.FlowHistory>();
    if( m_serviceProxy!=null ) {
      try {
        // rowCount is passed to the service as given. On error the list is empty, never null.
        List<FlowHistory> list = m_serviceProxy.getFlowHistoryByScheduler(m_schedulingServer.getId(), user, rowCount );
        Iterator<FlowHistory> it = list.iterator();
        while( it.hasNext() ) {
          FlowHistory hist = it.next();
          IPFlowHistory h = new IPFlowHistory( hist.getFlowName(),hist );
          results.add(h);
        }
      } catch( SchedulingExceptionHolder ce ) {
        if (this.isDebug() ) System.err.println( ce.toString() );
      }
    }
    return(results);
  }

  /**
   * This method pauses a flow.
   *
   * @param flowInstance is the flow instance you wish to over-ride.
   * @return a boolean with the operation status.  true is successful.
   */
  public boolean pauseFlowInstance(String flowInstance)
       throws SchedulerException
       {
    if( m_serviceProxy!=null ) {
      try {
        // The server id always comes from m_schedulingServer. Service errors give false rather
        // than an exception.
        return( m_serviceProxy.pauseFlowInstance(m_schedulingServer.getId(), flowInstance ));
      } catch( SchedulingExceptionHolder t ) {
        if ( isDebug() ) System.out.println( t.toString() );
        return(false);
      }
    } else {
      return(false);
    }
  }

  /**
   * This method resumes a flow that is paused.
   *
   * @param flowInstance is the flow instance you wish to over-ride.
   * @return a boolean with the operation status.  true is successful.
   */
  @Override
  public boolean resumeFlowInstance(String flowInstance)
       throws SchedulerException
       {
    if( m_serviceProxy!=null ) {
      try {
        return( m_serviceProxy.resumeFlowInstance(m_schedulingServer.getId(), flowInstance ));
      } catch( SchedulingExceptionHolder t ) {
        if ( isDebug() ) System.out.println( t.toString() );
        return(false);
      }
    } else {
      return(false);
    }
  }

  /**
   * This method kills a running flow.
   *
   * @param flowInstance is the flow you wish to over-ride.
   * @return boolean
   */
  @Override
  public boolean killFlowInstance( String flowInstance )
       throws SchedulerException
       {
    if( m_serviceProxy!=null ) {
      try {
        return( m_serviceProxy.killFlowInstance( m_schedulingServer.getId(), flowInstance ));
      } catch( SchedulingExceptionHolder t ) {
        if ( isDebug() ) System.out.println( t.toString() );
        return(false);
      }
    } else {
      return(false);
    }
  }

  /**
   * This method loads the list of scheduled flows that have 
   * been submitted to the I-Server's flow list.
   *
   * @param id   is the server ID.
   * @param user The name of the user running this user interface session.
   */
  private void _getScheduledFlows( String id, String user ) {
    synchronized(this) {
      // This loads only once per instance while m_flows is null. Any failure leaves it null, so a
      // later call retries.
      if (m_flows == null)
      {
        try {
          m_flows =
            m_serviceProxy.getScheduledFlowsByScheduler(id , user);
        } catch(NoSuchMethodError nsme) {
          System.err.println(nsme.toString());
        } catch(Exception t) {
          if (this.isDebug()) System.err.println(t.toString());
        }
      }
    }
  }

  /**
   * This method retrieves a list of scheduled flows that have 
   * been submitted to the I-Server's flow list.
   *
   * @param id   is the server ID.
   * @param user The name of the user running this user interface session.
   * @return A list of scheduled flows.
   */
  public List<ScheduledFlowInfo> getScheduledFlows( String id, String user ) {
    // A null id gives null. Once loaded, the cached list is returned no matter which id or user is
    // passed.
    if (id == null ) {
      return(null);
    }
    if (m_flows == null)
    {
      this._getScheduledFlows(id, user);
    }
    return( m_flows );
  }

  /**
   * This method checks to see if there are any jobs being processed on the Server.
   *
   * @param id   is the server ID.
   * @param user The name of the user running this user interface session.
   * @return List
   */
  public List<RunHistory> getRunningJobs( String id, String user ) {
    if (id == null || m_serviceProxy == null) {
      // A null id or a service error gives null rather than an empty list.
      return(null);
    }
    try {
      return(m_serviceProxy.getRunningJobsByScheduler(id, user));
    } catch( SchedulingExceptionHolder t ) {
      if ( isDebug() ) System.out.println( t.toString() );
      return(null);
    }
  }

  /**
   * TriggerFlow causes a flow to run.
   * @param id id of the schedule being triggered.
   */
  public boolean triggerFlow(String id) {

    try {
      // If the cached list is missing, it is loaded synchronously here using the connected
      // server's id and user name.
      if (m_flows == null) {
        this._getScheduledFlows(m_schedulingServer.getId(), m_schedulingServer.getUsername());
      }
      if (m_flows == null || m_serviceProxy == null) {
        return(false);
      }
      for(int i=0; i < m_flows.size(); i++) {
        ScheduledFlowInfo sflow = m_flows.get(i);
        // Objects.equals lets a null id match a flow whose schedule definition id is null. Only
        // the first match is run.
        if (Objects.equals(sflow.getScheduleDefinitionIdDataBinding(), id)) {
          FlowInfo        flow    = m_serviceProxy.getFlowByName(sflow.getName());
          // The flow is fetched again by name so the service's current FlowInfo is submitted, and
          // no entry is added to m_flows.
          return(this.scheduleFlowNow(flow));
        }
      }
    } catch(SchedulerException t) {
      if (this.isDebug()) System.err.println(t.toString());
      return(false);
    } catch(InvalidParameterException t) {
      if (this.isDebug()) System.err.println(t.toString());
      return(false);
    } catch(UnsupportedOperationException t) {
      if (this.isDebug()) System.out.println(t.toString());
      return(false);
    } catch(SchedulingExceptionHolder t) {
      if (this.isDebug()) System.out.println(t.toString());
      return(false);
    }
    // No schedule with the given id was found.
    return(false);
  }
          
  /**
   * DeleteFlow will remove all the scheduling infomation for a specific flow.
   * @param id is the scheduling id for the flow to remove.
   */
  public boolean deleteFlow(String id) {
    try {
      if (m_flows == null) {
        this._getScheduledFlows(m_schedulingServer.getId(), m_schedulingServer.getUsername());
      }
      for(int i=0; i < m_flows.size(); i++) {
        ScheduledFlowInfo sflow = m_flows.get(i);
        // The first flow whose schedule definition id matches is removed, passing a null trigger
        // type.
        if (Objects.equals(sflow.getScheduleDefinitionIdDataBinding(), id)) {
          FlowInfo        flow    = m_serviceProxy.getFlowByName(sflow.getName());
          return(this.removeFlow(flow, null));
        }
      }
    } catch(SchedulerException t) {
      if (this.isDebug()) System.err.println(t.toString());
      return(false);
    } catch(RuntimeException t) {
      if (this.isDebug()) System.err.println(t.toString());
      return(false);
    } catch(SchedulingExceptionHolder t) {
      if (this.isDebug()) System.out.println(t.toString());
      return(false);
    }
    return(false);
  }
    
  /**
   * This method retrieves the standard output from the last run of a job.
   * @param flowInstance is the flow instance id for the flow.
   * @param jobInstance  is the actual job instance.
   * @return a buffer with the contents of the output.
   */
  public StringBuffer getStandardOut(String flowInstance, String jobInstance)
    throws SchedulerException  {
    StringBuffer buffer = null;
    if( m_serviceProxy!=null ) {
      try {
        // This returns null when there is no proxy or the service call fails.
        buffer = m_serviceProxy.getStandardOutput( m_schedulingServer.getId(), flowInstance, jobInstance );
      } catch( SchedulingExceptionHolder se ) {
        if ( isDebug() ) System.out.println( se.toString() );
      }
    }
    return( buffer );
  }

  /**
   * This method retrieves the error output from the last run of a job.
   * @param flowInstance is the flow instance id for the flow.
   * @param jobInstance  is the actual job instance.
   * @return a buffer with the contents of the output.
   */
  public StringBuffer getStandardError(String flowInstance, String jobInstance)
    throws SchedulerException  {
    StringBuffer buffer = null;
    if( m_serviceProxy!=null ) {
      try {
        buffer = m_serviceProxy.getStandardError
                          (  m_schedulingServer.getId(), 
                            flowInstance, jobInstance );
      } catch( SchedulingExceptionHolder se ) {
        if ( isDebug() ) System.out.println( se.toString() );
      }
    }
    return( buffer );
  }

  /**
   * This method returns a list of <code>JobRendererInfo</code> data elements
   * for a scheduling server.
   *
   * @param schId the scheduling server id
   * @return the list of JobRendererInfo.
   */
  public List<JobRendererInfo> getJobRenderers(String schId)
  {
    List<JobRendererInfo> list = null;
    if( m_serviceProxy!=null ) {
      try {
        // This returns null rather than an empty list when there is no proxy or the service call
        // fails.
        list = m_serviceProxy.getJobRenderers( schId );
      } catch( SchedulingExceptionHolder se ) { 
        if ( isDebug() ) System.out.println( se.toString() );
      }
    }
    return( list );
  }

}
