/*
 * Declares the operations the scheduling code calls on a scheduling server, grouped by connection,
 * version, flows, histories, calendars, and names and capabilities. Callers connect first, either
 * by makeConnection with a user and password or by connectToSchedulingServer when already set up.
 * SubmitFlow then calls scheduleFlow for a flow not yet submitted and rescheduleFlow for one
 * already submitted.
 */
package com.ralnoro.scheduler.api.servers;

import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.IRecurrenceInfo;
import com.ralnoro.scheduler.model.PromptCallbackInterface;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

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
    /**
     * SubmitFlow treats any return other than 1 as a failed login and throws a SchedulerException
     * naming the server.
     */
    public int makeConnection(String user, String pass) throws SchedulerException;
    public boolean isConnected();
    public boolean isConnectionNeededForTimeEvents();
    public boolean isConnectionNeededForAdvanceProperties();
    public SchedulerServerInfo getServerComponent();
    // version
    public boolean checkVersion(SchedulerIMPL scheduler) throws SchedulerException;
    public String getProductName();
    public String getSoftwareVersion();
    public int getMajorVersion();
    public int getMinorVersion();
    // flows
    public String genFlowName(FlowInfo info);
    public String runNowName(String flowname);
    /**
     * SubmitFlow turns this boolean into the 1 or 0 of its result set.
     */
    public boolean scheduleFlow(FlowInfo flow) throws SchedulerException;
    public boolean scheduleFlowNow(FlowInfo flow) throws SchedulerException;
    /**
     * SubmitFlow counts any result other than 2 as scheduled. An UnsupportedOperationException is
     * not caught there and reaches its caller.
     */
    public int rescheduleFlow(FlowInfo flow, boolean errorOnDelete) throws SchedulerException, UnsupportedOperationException;
    public boolean removeFlow(FlowInfo flow) throws SchedulerException;
    public boolean removeFlow(FlowInfo flow, String triggerType) throws SchedulerException;
    public boolean removeFlow(String flowName) throws SchedulerException;
    // histories
    public FlowHistory getFlowHistory(FlowInfo flow) throws SchedulerException;
    public List<FlowHistory> getFlowHistoryList(String userid, List<FlowInfo> flowList, int count) throws SchedulerException;
    // calendars and times
    public Calendar getCalendar(IRecurrenceInfo info) throws SchedulerException;
    public Calendar createCalendar(IRecurrenceInfo info) throws SchedulerException;
    public int[] getListFromHourMinuteStr(String str);
    // names and capabilities
    public boolean isValidFlowName(String nameStr);
    public String makeValidFlowname(String nameStr);
    public boolean isValidJobName(String nameStr);
    public String getInvalidChars(boolean isFilename);
    public int getMaxJobPriority();
    public List<String> getQueues();
}
