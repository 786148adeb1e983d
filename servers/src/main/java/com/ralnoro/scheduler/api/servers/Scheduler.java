package com.ralnoro.scheduler.api.servers;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.JobEventInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.util.Date;
import java.util.List;

/**
 * A scheduling server as the program talks to it: connection, flow scheduling and removal,
 * histories, calendars, name rules and capabilities. SchedulerIMPL holds the common code.
 */
public interface Scheduler {
    // connection
    public boolean areDefaultsSet();
    public void setDefaultsSet(boolean value);
    public boolean connectToSchedulingServer() throws SchedulerException;
    public boolean connectToSchedulingServer(PromptCallbackInterface prompt);
    public int makeConnection(PromptCallbackInterface prompt) throws SchedulerException;
    public int makeConnection(String user, String pass) throws SchedulerException;
    public boolean closeConnection();
    public boolean isConnected();
    public boolean isConnectionNeededForTimeEvents();
    public boolean isConnectionNeededForAdvanceProperties();
    public String getCurrentUserID();
    public String getName() throws SchedulerException;
    public String getHost();
    public SchedulerServerInfo getServerComponent();
    public SealedString getSchServerInfoPasswordSealedString();
    public String getClassId();
    public String getCalAdminID();
    // version
    public boolean checkVersion(SchedulerIMPL scheduler) throws SchedulerException;
    public String getProductName();
    public String getSoftwareVersion();
    public int getMajorVersion();
    public int getMinorVersion();
    // flows
    public String genFlowName(FlowInfo info);
    public String runNowName(String flowname);
    public boolean scheduleFlow(FlowInfo flow) throws SchedulerException;
    public boolean scheduleFlowNow(FlowInfo flow) throws SchedulerException;
    public int rescheduleFlow(FlowInfo flow) throws SchedulerException, UnsupportedOperationException;
    public int rescheduleFlow(FlowInfo flow, boolean errorOnDelete) throws SchedulerException, UnsupportedOperationException;
    public boolean removeFlow(DeployedFlow flow) throws SchedulerException;
    public boolean removeFlow(FlowInfo flow) throws SchedulerException;
    public boolean removeFlow(FlowInfo flow, String triggerType) throws SchedulerException;
    public boolean removeFlow(String flowName) throws SchedulerException;
    public boolean isFlowScheduled(String flowName);
    public boolean isFlowScheduled(FlowInfo flow);
    public boolean verifyFlowScheduled(FlowInfo flow) throws SchedulerException;
    public boolean doesRunNowLeaveDefinition();
    public void checkCircularDependencies(FlowInfo flow, String id) throws SchedulerException;
    public List<FlowInfo> getDeployedFlowsForServerComponent(MdObjectStore store) throws SchedulerException;
    // histories
    public long getFlowInstance(FlowInfo flow) throws SchedulerException;
    public boolean killFlowInstance(FlowHistory flowInstance) throws SchedulerException;
    public int getMaxFlowHistoryCount() throws SchedulerException;
    public FlowHistory getFlowHistory(FlowInfo flow) throws SchedulerException;
    public List<FlowHistory> getAllFlowHistory() throws SchedulerException;
    public List<FlowHistory> getFlowHistoryList(String userid, int count) throws SchedulerException;
    public List<FlowHistory> getFlowHistoryList(FlowInfo flow, int count) throws SchedulerException;
    public List<FlowHistory> getFlowHistoryList(String userid, List<FlowInfo> flowList, int count) throws SchedulerException;
    public List<FlowHistory> getFlowHistoryList(FlowInfo flow) throws SchedulerException;
    public Date getFinishTime(long id) throws SchedulerException;
    public Date getStartTime(long id) throws SchedulerException;
    public int getState(long id) throws SchedulerException;
    public int getStatus(long id) throws SchedulerException;
    // calendars and times
    public Calendar getCalendar(String schedulerCalenderName) throws SchedulerException;
    public Calendar getCalendar(IRecurrenceInfo info) throws SchedulerException;
    public Calendar createCalendar(IRecurrenceInfo info) throws SchedulerException;
    public List<Calendar> getCalendars() throws SchedulerException;
    public int[] getListFromHourMinuteStr(String str);
    // names and capabilities
    public boolean isValidFlowName(String nameStr);
    public String makeValidFlowname(String nameStr);
    public boolean isValidJobName(String nameStr);
    public String makeValidJobName(String nameStr);
    public String getInvalidChars(boolean isFilename);
    public char getSubstitutionChar();
    public int getMaxJobPriority();
    public boolean areQueues();
    public List<String> getQueues();
    public boolean isHistorySupported();
    public boolean isDependenciesEnabled();
    public boolean isJobDependenciesEnabled();
    public boolean isTimeDependenciesEnabled();
    public boolean isFileDependenciesEnabled();
    public List<JobEventInfo> getAllSupportedEventTypes();
}
