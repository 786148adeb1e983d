package com.ralnoro.scheduler.api.servers.os;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.scheduler.api.servers.Calendar;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.IWorkspaceServer;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.api.servers.SchedulerIMPL;
import com.ralnoro.scheduler.api.servers.sasprocs.ProcScheduler;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;
import com.ralnoro.scheduler.model.TriggerEventInfo;
import com.ralnoro.services.connection.FatalConnectionFactoryException;
import com.ralnoro.services.connection.InvalidCredentialsException;

import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * <p>Description: This represents a service object for scheduling and running processes.
 */
public class OSScheduler extends SchedulerIMPL implements Scheduler
{
  // localization data
  private static final ResourceBundle m_bundle;
  private static final Logger         LOGGER  = Logger.getLogger(OSScheduler.class);

  // The calendar for this service

  private OSCalendar         m_cal;
  private IWorkspaceServer   m_WorkspaceServer;
  private IWorkspace        m_workspace;

  /**
   * These limits are static, so setMaximumsOnHistory on any instance changes them for all
   * instances.
   */
  private static int m_maxHistory = 9999;
  private static int m_maxHistoryPerFlow = 25;
  /**
   * Shared by every OSScheduler instance and keyed by flow name. A name is added when a removal
   * succeeds and dropped when the flow is scheduled again. While present, verifyFlowScheduled
   * reports false whatever the flow's submitted flag says.
   */
  private static HashMap m_cachedRemovedFlows = new HashMap();
  /**
   * Shared by all instances and keyed by String.valueOf of the id that getFlowInstance returned.
   * Values are snapshots taken when the id was handed out, and may be null.
   */
  private static HashMap m_cachedHistory = new HashMap();
  /**
   * Ids start at 0 and grow by one on each getFlowInstance call across all instances.
   */
  private static long m_nextID = 0;

  static
  {
    String classPackage = null;
    String className = OSScheduler.class.getName();
    classPackage = className.substring(0, className.lastIndexOf('.'));
    String bundleName = classPackage + ".PropertyBundle";
    // The bundle name is built from this class's package, for example
    // "com.ralnoro.scheduler.api.servers.os.PropertyBundle". It is resolved once for the default
    // locale at class load.
    m_bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault());

  }

  /**
   * Sets the maximum number of instances to be retrieved by getAllFlowHistory(),
   * and the maximum number of instances to be retrieved by getFlowHistoryList(...).
   * If you call getAllFLowHistory, then m_maxHistory entries will be retrieved if
   * there are more than m_maxHistory entries found on the scheduling engine.
   *
   * The default values are m_maxHistory is 9999 and m_maxHistoryPerFlow = 25.
   */
  public void setMaximumsOnHistory(int allflows, int perflow)
  {
    m_maxHistory = allflows;
    m_maxHistoryPerFlow = perflow;
  }

  /**
   * constructor
   */
  public OSScheduler(SchedulerServerInfo node)
  {
    super(node);
  }

  // ======================================================
  // C a l e n d a r
  // ======================================================

  /**
   *  For OS, there is no calendar manager, so this method
   *  always returns null.
   */
  public Object getCalendarManager()
  {
    return null;
  }

  public Calendar getCalendar(String schedulerCalenderName)
  {
    // Created on the first call only. Later calls return that calendar even when given a different
    // name.
    if (m_cal == null)
    {
      m_cal = new OSCalendar(schedulerCalenderName, null, null);
    }
    return m_cal;
  }

  public Calendar getCalendar(IRecurrenceInfo info)
  {
    try
    {
      OSCalendar cal = new OSCalendar(info, this);
      cal.setDays(info);
      cal.setDescription(info.toXML());
      return cal;
    }
    catch (SchedulerException se)
    {
      // Returns null instead of propagating, and createCalendar inherits this.
      return null;
    }
  }

  public Calendar createCalendar(IRecurrenceInfo info)
  {
    return getCalendar(info);
  }

  /**
   * For OS, there is no calendar manager, so this method
   * always returns null.
   **/
  public List getCalendars()
  {
    return null;
  }

  /**
   * For OS, it is a no-op for this method -- returning true always.
   **/
  public boolean removeCalendar(Calendar cal)
  {
    return true;
  }

  /**
   * For OS, it is a no-op for this method -- returning true only for an OSCalendar.
   **/
  public boolean addCalendar(Calendar cal)
  {
    // Accepts only OSCalendar instances and stores nothing.
    if (cal instanceof OSCalendar)
      return true;

    return false;
  }

  /**
   * String getCalAdmin returns the identity of the user that administers the calendar. If there is
   * no such admin or this concept does not apply in the given calendar implementation then null is
   * returned.
   * @returns String
   */
  public String getCalAdminID()
  {
    // The administrator is always the current user.
    String admin = getCurrentUserID();
    return admin;
  }

  // ======================================================
  // java.beans.Beans methods
  // ======================================================
  public String getClassId()
  {
    return "b379c9c1-89e0-4e72-ba43-6a416899b5dd";
  }

  // ======================================================
  // S c h e d u l e r
  // ======================================================

  /*
   * Submits a FlowInfo to be processed. This method will send the data to the scheduling
   * engine and call the scheduler's API. The client will be responsible for any exceptions
   * that are thrown.
   *
   * @param flow FlowInfo The flow that was created with the setter methods
   * @throws SchedulerException when the flow cannot be scheduled
   * @throws UnsupportedFunctionException when the flow uses a function that the scheduler doesn't support
   * @throws InvalidParameterException when the name used for a job is too long
   */
  public boolean scheduleFlow(FlowInfo flow)
          throws SchedulerException, UnsupportedOperationException,
                 InvalidParameterException
  {
    boolean rc = false;
    ProcScheduler sascode = null;
    try
    {
      String outdir = m_schedulingServer.getOutDir();
      try
      {
        // Cycles are rejected before any code is generated, and the message is rebuilt to name the
        // flow.
        flow.checkCircularDependencies();
      }
      catch (InvalidParameterException ex)
      {
        InvalidParameterException e = new InvalidParameterException(createCircularDependencyMessage(null,
                ex.getMessage(), flow));
        throw e;
      }

      TriggerEventInfo trigger = flow.getTriggerEvent();
      if (null == trigger)
      {
        SchedulerException ex = new SchedulerException(m_bundle.getString("OSScheduler.MustSetTrigger.txt"),
                                                       OSScheduler.class,
                                                       "OSScheduler.MustSetTrigger.txt", null);
        throw ex;
      }
      String triggerType = trigger.getType();
      boolean now = false;
      // Only "RunNow" marks the flow for immediate execution. "TimeEvent" is passed on as "Event",
      // and any other type is passed on unchanged. A null type causes a NullPointerException,
      // which the generic handler turns into ErrorProcessingFlow.
      if (triggerType.compareTo("RunNow") == 0)
      {
        now = true;
      }
      else if (triggerType.compareTo ("TimeEvent") == 0)
      {
    	  triggerType = "Event";
      }
      sascode = new ProcScheduler(this, flow, now, outdir, m_workspace);
      if (sascode.processFlow())
      {
        flow.setScheduleID(sascode.schedule(flow.getName(), triggerType));
        // Run-now flows are not marked submitted and get no definition id, so verifyFlowScheduled
        // treats them as not scheduled.
        if (!now)
        {
          flow.setFlowSubmitted(true, m_schedulingServer.getUsername());
          flow.setScheduleDefinitionId(genFlowName(flow));
        }
        rc = true;
      }
      else
      {
        // A processFlow failure gives false with no exception.
        flow.setFlowSubmitted(false, null);
      }

    }
    catch (SchedulerException e)
    {
      flow.setFlowSubmitted(false, null);
      throw e;
    }
    catch (UnsupportedOperationException e)
    {
      // Unlike the other handlers, this one leaves the flow's submitted state untouched.
      throw e;
    }
    catch (InvalidParameterException e)
    {
      flow.setFlowSubmitted(false, null);
      throw e;
    }
    catch (Exception e)
    {
      flow.setFlowSubmitted(false, null);
      SchedulerException ex = new SchedulerException(m_bundle.getString("OSScheduler.ErrorProcessingFlow.txt"),
                                                     OSScheduler.class,
                                                     "OSScheduler.ErrorProcessingFlow.txt", null);
      throw ex;

    }
    finally
    {
      // The generated input file is read before dispose. A log4j debug setting takes precedence
      // over isDebug() printing to the console.
      if (sascode != null)
      {
        if (LOGGER.isDebugEnabled())
        {
          LOGGER.debug(sascode.getINFile());
        }
        else if (isDebug())
        {
          System.out.println(sascode.getINFile());
        }
        sascode.dispose();
      }
    }
    
    try
    {
        // Reached only when no exception was thrown, including when processFlow returned false.
        // Failures here do not change the result.
        if (m_cachedRemovedFlows.containsKey(flow.getName()))
          m_cachedRemovedFlows.remove(flow.getName());
    }
    catch (RuntimeException ex){}
    
    return rc;
  }

  /**
   * Schedules a flow to be run immediately (run now). If the scheduling server supports running
   * flow dynamically (without scheduling them) then this will run the flow. This may be alias
   * for the schedule now method. If the scheduler does not support this concept, a
   * UnsupportedOperationException will be thrown.
   *
   * @param flow FlowInfo The representation of the flow to be run
   * @throws SchedulerException for a problem with the flow being scheduled or executed immediately
   * @throws invalidParameterException when a parameter passed isn't valid
   * @throws UnsupportedOperationException when this method is not supported in this scheduler service.
   */
  public boolean scheduleFlowNow(FlowInfo flow)
          throws SchedulerException, UnsupportedOperationException,
                 InvalidParameterException
  {
    ProcScheduler sascode = null;
    boolean rc = false;
    try
    {
      String outdir = m_schedulingServer.getOutDir();
      try
      {
        flow.checkCircularDependencies();
      }
      catch (InvalidParameterException ex)
      {
        InvalidParameterException e = new InvalidParameterException(createCircularDependencyMessage(null,
                ex.getMessage(), flow));
        throw e;
      }
      sascode = new ProcScheduler(this, flow, true, outdir, m_workspace);
      // Exceptions here leave the flow's submitted state untouched. Only a processFlow failure
      // clears it.
      if (sascode.processFlow())
      {
        flow.setScheduleID(sascode.schedule(flow.getName(), "RunNow"));
        rc = true;
      }
      else
      {
        flow.setFlowSubmitted(false, null);
      }

    }
    catch (SchedulerException e)
    {
    	throw e;
    }
    catch (UnsupportedOperationException e)
    {
      throw e;
    }
    catch (InvalidParameterException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      SchedulerException ex = new SchedulerException(m_bundle.getString("OSScheduler.ErrorProcessingFlow.txt"),
                                                     OSScheduler.class,
                                                     "OSScheduler.ErrorProcessingFlow.txt", null);
      throw ex;
    }
    finally
    {
      if (sascode != null)
      {
        if (LOGGER.isDebugEnabled())
        {
          LOGGER.debug(sascode.getINFile());
        }
        else if (isDebug())
        {
          System.out.println(sascode.getINFile());
        }
        sascode.dispose();
      }
    }
    
    try
    {
      if (m_cachedRemovedFlows.containsKey(flow.getName()))
        m_cachedRemovedFlows.remove(flow.getName());
    }
    catch (RuntimeException ex){}
    // False when processFlow failed, which also clears the flow's submitted flag.
    return rc;
  }

  /**
   * Takes a flow that has been entered in this scheduler and deletes the instance of it on the scheduling server. This is only
   * meant to be used with flows that have been submitted. This method really only needs the
   * flowInfo name, but to support becoming like a client, it needs the whole objet.
   *
   * @param flow the flow to remove
   * @throws UnsupportedOperationException when the requested operations is not supported
   * @throws SchedulerException
   */
  public boolean removeFlow(FlowInfo flow, String triggerType)
          throws UnsupportedOperationException, SchedulerException
  {
    try
    {
      // Removes as the flow's scheduled user, whereas removeFlow(String) uses the connection's
      // username.
      boolean rc = removeFlowFromScheduler(flow.getName(), flow.getScheduledUser());
      if (rc)
      {
        flow.setFlowSubmitted(false);
        flow.setScheduleDefinitionId("");
        return rc;
      }
      else if (triggerType == null || !triggerType.equalsIgnoreCase("RunNow"))
        return rc;
      else
        return true;
    }
    catch (SchedulerException ex)
    {
      // The SchedulerException is not rethrown. Callers only see the boolean.
      if (triggerType != null && triggerType.equalsIgnoreCase("RunNow"))
        return true;
      else
        return false;
    }
  }

  /**
   * Takes a flow that has been entered in this scheduler and deletes the
   * instance of it on the scheduling server. This is only meant to be
   * used with flows that have been submitted.
   *
   * @param flowName
   *            the name of the flow to remove
   * @throws UnsupportedOperationException
   *             when the requested operations is not supported
   * @throws SchedulerException
   */
  public boolean removeFlow(String flowName)
      throws UnsupportedOperationException, SchedulerException
  {
    return removeFlowFromScheduler(flowName, m_schedulingServer.getUsername());
  }

  private boolean removeFlowFromScheduler(String flowName, String userid)
          throws UnsupportedOperationException, SchedulerException
  {
    try
    {
      String outdir = m_schedulingServer.getOutDir();
      ProcScheduler sascode = new ProcScheduler(userid, this, m_workspace, outdir);
      if (sascode.remove(flowName))
      {
        // Recorded so verifyFlowScheduled reports false until the flow is scheduled again.
        m_cachedRemovedFlows.put(flowName, "yes");
        sascode.dispose();
        return true;
      }
      sascode.dispose();
    }
    catch (UnsupportedOperationException e)
    {
      throw e;
    }
    catch (RuntimeException e)
    {
      SchedulerException ex = new SchedulerException(m_bundle.getString("OSScheduler.ErrorProcessingFlow.txt"),
                                                     OSScheduler.class,
                                                     "OSScheduler.ErrorProcessingFlow.txt", null);
      throw ex;
    }
    return false;
  }
  /**
   * Allows client to tell the scheduler to kill a given instance of a flow. This scheduler
   * can't do this, so it always returns false.
   *
   * @param flowInstance the flowinstance to kill
   */
  public boolean killFlowInstance(FlowHistory flowInstance)
  {
    return false;
  }

  public long getFlowInstance(FlowInfo flow)
    throws SchedulerException
  {
    // The history is read once here. Later getState, getStatus and the time getters return this
    // snapshot and do not refresh it. If no history was found, null is cached, and the getters
    // then return -1, -2 or null.
    FlowHistory history = getFlowHistory(flow);
    long flowID = m_nextID++;
    m_cachedHistory.put(String.valueOf(flowID), history);
    return flowID;
  }

  /**
   * getMaxFlowHistoryCount returns the maximum number of flow histories a flow can be
   * tracked or the historical information a server can remember.
   * @returns int maximum number of flows to track
   * @throws SchedulerException risen if an error occurs
   */
  public int getMaxFlowHistoryCount()
    throws SchedulerException
  {
    // A fixed 3, independent of the limits set through setMaximumsOnHistory.
    return 3;
  }

  /**
    * getFlowHistory returns the first FlowHistory object found for the flow by the scheduling service.
    *
    * @param flow the disk representation of the flow to retrieve
    * @return FlowHistory the history of the flow, or null if none was found
    */
  public FlowHistory getFlowHistory(FlowInfo flow)
  {
      String outdir = null;
      try
      {
        // A runtime failure reading the output directory falls back to the current directory.
        outdir = m_schedulingServer.getOutDir();
      }
      catch (RuntimeException ex)
      {
        outdir = "./";
      }

    OSFlowHistory flowHistory = null;
    ProcScheduler sascode = new ProcScheduler(this, flow, m_workspace,
                                              outdir);
    try
    {
      // The flow is identified by its toString(), and only the first history entry is requested. A
      // SchedulerException yields null.
      List list = sascode.getHistory(flow.toString(), 1);
   	  if (list.size() > 0)
        flowHistory = (OSFlowHistory) list.get(0);
    }
    catch (SchedulerException se){}
    sascode.dispose();

    return flowHistory;
  }

  /**
   * Get a list of flow instances of the given user from the scheduler up to
   * the max limit.
   * @param userid The user to search for.
   * @param count Upper limit to the number of flows to return.
   * @return List of FlowHistory objects
   */
  public List getFlowHistoryList(String userid, int count)
  {
    // A negative count gives null, while a query failure gives an empty list.
    if (count < 0)
    	return null;

    String outdir = null;
    try
    {
      outdir = m_schedulingServer.getOutDir();
    }
    catch (RuntimeException ex)
    {
      outdir = "./";
    }

    ProcScheduler sascode = new ProcScheduler(this, m_workspace,
                                            outdir);
    List list = null;
    try
    {
      list = sascode.getUserHistory(userid, count);
    }
    catch (SchedulerException ex)
    {
      list = new ArrayList();
    }
    sascode.dispose();

    return list;
  }

  /**
   * Get a list of flow instances, of the given flow, from the scheduler up to
   * the max limit.
   * @param flow The flow to search for.
   * @param count Upper limit to the number of flows to return.
   * @return List of FlowHistory objects
   */
  public List getFlowHistoryList(FlowInfo flow, int count)
  {
    if (count < 0)
      return null;

    String outdir = null;
    try
    {
      outdir = m_schedulingServer.getOutDir();
    }
    catch (RuntimeException ex)
    {
      outdir = "./";
    }

    ProcScheduler sascode = new ProcScheduler(this, flow, m_workspace,
                                            outdir);
    List list = null;
    try
    {
      list = sascode.getHistory(flow.toString(), count);
    }
    catch (SchedulerException ex)
    {
      list = new ArrayList();
    }
    sascode.dispose();

    return list;
  }

  /**
   * Fetches count × flowList.size() × 2 entries of the user's history, then keeps only those whose
   * flow name matches a listed flow's toString(). For example, count 5 with 3 flows requests 30
   * entries. An empty flowList requests 0 entries.
   */
  public List getFlowHistoryList(String userid, List flowList, int count)
  {
    if (count < 0)
      return null;
    List flowInstances = new ArrayList();
    HashMap flowNames = new HashMap();

    Iterator flowListI = flowList.iterator();
    while (flowListI.hasNext())
    {
      FlowInfo flow = (FlowInfo) flowListI.next();
      String flowname = flow.toString();
      flowNames.put(flowname, flow);
    }
    List flows = getFlowHistoryList(userid, (count * flowList.size() * 2));
    int numFlows = flows.size();
    int flowCount = 0;
    String lastFlowName = "";
    // flowCount restarts at 0 whenever the flow name changes, so the per-flow cap counts
    // consecutive entries for one name rather than all entries for it: count 2 keeps positions
    // 0 and 1 of each run.
    for (int x=0; x<numFlows; x++)
    {
      FlowHistory history = (FlowHistory) flows.get(x);
      String thisFlowName = history.getFlowName();
      if (flowNames.containsKey(thisFlowName))
      {
        if (lastFlowName.equals(thisFlowName))
          flowCount++;
        else
        {
          flowCount = 0;
          lastFlowName = thisFlowName;
        }
        if (flowCount < count)
          flowInstances.add(history);
      }
    }
    return flowInstances;
  }

  /**
    * getAllFlowHistory returns a list of FlowHistory object that represent all of the flows that
    * have been run or are currently running on the scheduling service even if they are not
    * from this client.
    * @return List the list of FlowHistory objects representing every flow that is being tracked
    */
  public List getAllFlowHistory() throws SchedulerException
  {
    String outdir = m_schedulingServer.getOutDir();

    ProcScheduler sascode = new ProcScheduler(this, m_workspace, outdir);
    // "*" requests every flow's history, capped at m_maxHistory. Unlike the other history methods,
    // failures propagate.
    List list;
    try
    {
      list = sascode.getHistory("*", m_maxHistory);
    }
    finally
    {
      sascode.dispose();
    }

    return list;
  }

  /**
   * Get a list of flow instances of the given flow, up to m_maxHistoryPerFlow entries.
   * @param flow The flow to search for.
   * @return List of FlowHistory objects
   */
  public List getFlowHistoryList(FlowInfo flow)
  {
    // Here a getOutDir failure is not replaced by "./".
    String outdir = m_schedulingServer.getOutDir();
    ProcScheduler sascode = new ProcScheduler(this, flow, m_workspace, outdir);
    List list = null;
    try
    {
      // Capped by the shared m_maxHistoryPerFlow, which is 25 unless setMaximumsOnHistory changed
      // it.
      list = sascode.getHistory(flow.toString(), m_maxHistoryPerFlow);
    }
    catch (SchedulerException ex)
    {
      list = new ArrayList();
    }
    sascode.dispose();

    return list;
  }

  /**
   * getFinishTime returns the date and time on which an instance of a flow finished.
   * @param id long the id given by the getFlowInstance command
   * @return Date the date and time on which an instance of a flow finished or null if it hasn't finished yet.
   */
  public Date getFinishTime(long id)
  {
    FlowHistory history = (FlowHistory)m_cachedHistory.get(String.valueOf(id));
    return (history != null) ? history.getFinishTime() : null;
  }

  /**
   * getStartTime returns the date and time on which an instance of a flow has started.
   * @param id long the id given by the getFlowInstance command
   * @return Date the date and time on which an instance of a flow has started or null if it hasn't started yet
   */
  public Date getStartTime(long id)
  {
    FlowHistory history = (FlowHistory)m_cachedHistory.get(String.valueOf(id));
    return (history != null) ? history.getStartTime() : null;
  }

  /**
   * getState returns the state of the flow as given in FlowInfo class.
   * @param id long the id given by the getFlowInstance command
   * @return int the state of the flow as given in FlowInfo
   */
  public int getState(long id)
  {
    FlowHistory history = (FlowHistory)m_cachedHistory.get(String.valueOf(id));
    return (history != null) ? history.getState() : -1;
  }

  /**
   * getStatus returns the status (failure/success) of the flow; the type is the same as the status returned for a job.
   * @param id long the id given by the getFlowInstance command
   * @return int the status (failure/success) of the flow
   */
  public int getStatus(long id)
  {
    FlowHistory history = (FlowHistory)m_cachedHistory.get(String.valueOf(id));
    return (history != null) ? history.getStatus() : -2;
  }

  /**
   * This will determine if the flow instance is known to this scheduler.
   *
   * @param id the id given by the getFlowInstance command
   * @returns boolean true if a history for the id is cached, false otherwise
   */
  public boolean isFlowScheduled(String id)
  {
    FlowHistory history = (FlowHistory)m_cachedHistory.get(String.valueOf(id));
    return (history != null);
  }

  /**
   * This will determine if the flow is still active or not in the scheduling service.
   *
   * @param flow the flowInfo to check to see if it exists on the scheduling server.
   * @returns boolean true if the flow still exists on the scheduling server, false otherwise
   */
  public boolean isFlowScheduled(FlowInfo flow)
  {
    return verifyFlowScheduled(flow);
  }

  /**
   * verifyFlowScheduled checks to see if a flow is scheduled or not. This is a check that happens in case the flow was scheduled
   * previously, but has been run or has been removed.
   *
   * @param flowInfo the flow instance to check
   * @return true if the flow instance is still scheduled
   */
  public boolean verifyFlowScheduled(FlowInfo flow)
  {
    try
    {
      // The removed-flow cache overrides the flow's own submitted flag. Runtime failures report
      // false.
      if (m_cachedRemovedFlows.containsKey(flow.getName()))
        return false;
      return flow.isFlowSubmitted();
    }
    catch (RuntimeException ex)
    {
      return false;
    }
  }

  /**
   * This method determines if a flow name is valid or not on this scheduler. If the length, character set or other criteria fail, then
   * this method returns false. If it does match that criteria this method returns true.
   *
   * @param flowName The name to query about its validity
   * @return true if the name is a valid flow name, otherwise false
   */
  public boolean isValidFlowName(String name)
  {
    // A null name throws NullPointerException, and an empty name is invalid. The first character
    // may be an identifier start or SUBCHAR. The rest must be identifier parts. getInvalidChars is
    // not consulted.
    int namelen = name.length();

    if (namelen == 0)
      return false;
    char firstChar = name.charAt(0);
    if (!Character.isUnicodeIdentifierStart(firstChar) && (firstChar != SUBCHAR))
      return false;

    for (int i = 1; i < namelen; i++)
    {
      if (!Character.isUnicodeIdentifierPart(name.charAt(i)))
        return false;
    }
    return true;
  }

  /*
   * This method determines if a name of a job is valid or not. If the length, character set or other criteria fail, then
   * this method returns false. If it does match that criteria this method returns true.
   *
   * @param name The name to query about its validity
   * @return true if the name is a valid job name, otherwise false
   */
  public boolean isValidJobName(String name)
  {
    return OSJob.isValidName(name);
  }

  /**
   * This method returns a list of characters that are not allowed in a job or flow name.
   * @param flow boolean if true, then characters not allowed in a flow name
   * 					   if false, then characters not allowed in a job name
   * @returns String a string containing the characters that are not valid for use in a flow or job name
   */
  public String getInvalidChars(boolean flow)
  {
    if (flow)
      return "][:;)(#$/";
    else
      return OSJob.getInValidChars();
  }

  /**
   * This will close connection to the scheduler service.
   */
  public boolean closeConnection()
  {
	if (m_WorkspaceServer != null && m_WorkspaceServer.isConnected())
      m_WorkspaceServer.closeConnection();
    // Cleared even when no connection was open, and the method always returns true.
    m_workspace = null;
    m_connected = false;
    return true;
  }

  /**
   * Returns true if the scheduling server leaves the flow definition with immediate execution.
   *
   * @return true if immediate execution leaves the definition
   * @throws InvalidParameterException when this method is called without any servers defined
   */
  public boolean doesRunNowLeaveDefinition() throws InvalidParameterException
  {
	return true;
  }

  /**
   * For these schedulers, we need to generate a new name when doing run-now.
   *
   * @param flowname the name of the flow definition
   * @return the name of the flow to be executed immediately if it is executed immediately and the definition is left on the system.
   */
  public String runNowName(String flowname)
  {
    // For example, "Daily" becomes "RunNow_Daily".
    return "RunNow_" + flowname;
  }

  /**
   * This method determines if the server that this object is connected to supports getting history for flows,
   * jobs and other tracked events.
   *
   * @returns true if history is supported.
   * @throws InvalidParameterException if this method is called without a scheduling server
   *
   */
  public boolean isHistorySupported() throws InvalidParameterException
  {
    // Only version 9.1 lacks history, and every other version reports true.
    if (m_schedulingServer == null)
      throw new InvalidParameterException();
    int major = getMajorVersion();
    int minor = getMinorVersion();
    if (major == 9 && minor == 1)
      return false;
    return true;
  }

  /**
   * This method determines if the server that this object is connected to supports dependencies between jobs.
   *
   * @return true if the server supports dependencies between jobs
   * @throws InvalidParameterException if this method is called without a scheduling server
   */
  public boolean isJobDependenciesEnabled() throws InvalidParameterException
  {
    if (m_schedulingServer == null)
      throw new InvalidParameterException();
    int major = getMajorVersion();
    int minor = getMinorVersion();
    // Only version 9.1 lacks job dependencies.
    if (major == 9 && minor == 1)
      return false;
    return true;
  }

  /**
   * This method determines if the server that this object is connected to supports time-based dependencies in jobs.
   *
   * @return true if the server supports time-based dependencies in jobs
   */
  public boolean isTimeDependenciesEnabled()
  {
	return false;
  }

  /**
   * This method determines if the server that this object is connected to supports file-based dependencies in jobs.
   *
   * @return true if the server supports file-based dependencies in jobs
   */
  public boolean isFileDependenciesEnabled()
  {
    return false;
  }

  /**
   * This method returns all the supported types of JobEvents that can be scheduled on this scheduler.
   *
   * @returns List of JobEvents that this scheduling server supports
   */
  public List getAllSupportedEventTypes()
  {
  	return OSJobEvent.getAllEvents();
  }

  /**
   * __maketheconnection is responsible for actually making the connection. Since Scheduling has multiple
   * versions and all of them create connections differently, this method is the only method that
   * doesn't have to be in a parent class. This should ONLY be called from the scheduler base.
   *
   * @throws SchedulerException with a logon exception or communication problem
   * @returns boolean a success or failure indicator
   */
  protected boolean __maketheconnection() throws SchedulerException
  {
    boolean connected = false;
    SchedulerException ex = null;
    InvalidParameterException ipe = null;
    m_schedulingServer.getId();
    try
    {
      String classID = getClassId();

      // A non-numeric port throws NumberFormatException, which is not caught here.
      String host = m_schedulingServer.getHost();
      int port = Integer.parseInt(m_schedulingServer.getPort());
      // Any open connection is closed first so that only one workspace server connection is held.
      if (m_WorkspaceServer != null && m_WorkspaceServer.isConnected())
    	  m_WorkspaceServer.closeConnection();
      m_WorkspaceServer = new IWorkspaceServer(null, classID, host, port);

      if (m_WorkspaceServer.makeConnection(m_schedulingServer.getUsername(),
                                        m_schedulingServer.getPassword()))
      {
        // When makeConnection returns false, the previous m_workspace is kept and false is
        // returned.
        m_workspace = m_WorkspaceServer.getWorkspace();
        connected = true;
      }
      else
        connected = false;
    }
    catch (InvalidCredentialsException e)
    {
    	// Stored credentials are cleared so that later attempts do not reuse a rejected logon.
    	m_schedulingServer.setUsername(null);
      m_schedulingServer.setPassword(null);
      ex = new SchedulerException(MessageFormat.format(m_bundle.getString("OSScheduler.LogonFailure.message.fmt"),
                                                       new Object[] { getHost() }),
                                  OSScheduler.class,
                                  "OSScheduler.LogonFailure.message.fmt",
                                  new Object[] { getHost() });
    }
    catch (FatalConnectionFactoryException e)
    {
      m_schedulingServer.setUsername(null);
      m_schedulingServer.setPassword(null);
      // Server launch failures surface as InvalidParameterException, after logon failures take
      // precedence in the checks below.
      ipe = new InvalidParameterException(MessageFormat.format(m_bundle.getString("OSScheduler.LaunchServer.message.fmt"),
                                                               new Object[] { getHost(), e.getLocalizedMessage() }));
    }

    // If there was an error, throw the exception
    if (ex != null)
      throw ex;
    else if (ipe != null)
      throw ipe;

    return connected;
  }
  /**
   * checkVersion verifies the version for this class matches the version for the class that was passed in.
   * @params scheduler SchedulerIMPl this parameter is ignored
   * @returns boolean always returns false
   */
  public boolean checkVersion(SchedulerIMPL scheduler) throws SchedulerException
  {
  	// Always false, and the argument is ignored.
  	return false;
  }
}
// end of implementing class
