package com.ralnoro.scheduler.api.oma;

import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.api.servers.FlowHistory;
import com.ralnoro.scheduler.api.servers.Scheduler;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerException;
import com.ralnoro.scheduler.model.SchedulerResultSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Schedules a deployed flow on its scheduler.
 */
public class SubmitFlow {
    private final DeployedFlow m_flow;

    public SubmitFlow(DeployedFlow flow) {
        m_flow = flow;
    }

    /**
     * Schedules the flow on a scheduler (removing an earlier definition first when removeFirst); the
     * scheduler marks the flow scheduled. The result's value is 1 when it is scheduled, 0 when not.
     */
    public static SchedulerResultSet ScheduleFlow(FlowInfo info, Scheduler scheduler, boolean removeFirst, boolean errorOnDelete) throws SchedulerException {
        boolean scheduled = removeFirst ? scheduler.rescheduleFlow(info, errorOnDelete) != 2 : scheduler.scheduleFlow(info);
        return new SchedulerResultSet(scheduled ? 1 : 0, info.getName(), info);
    }

    /**
     * Connects the flow's scheduler as the user and schedules the flow; the flow keeps the state
     * the scheduler gave it, for the caller to commit. True when it is scheduled.
     */
    public boolean batchSubmit(String user, SealedString password) throws SchedulerException {
        Scheduler scheduler = m_flow.getSchedulingServer();
        if (scheduler == null) {
            return false;
        }
        connect(scheduler, user, password == null ? null : password.getString());
        FlowInfo info = m_flow.getInfo();
        return ScheduleFlow(info, scheduler, info.isFlowSubmitted(), false).getReturnValue() == 1;
    }

    private static void connect(Scheduler scheduler, String user, String password) throws SchedulerException {
        if (user != null && password != null) {
            if (scheduler.makeConnection(user, password) != 1) {
                throw new SchedulerException(scheduler.getServerComponent().getName());
            }
        } else if (!scheduler.isConnected()) {
            scheduler.connectToSchedulingServer();
        }
    }

    /** When the flow's last run finished, as its scheduler reports; null when it has not. */
    public Date getFinishTime(String user, String password) throws SchedulerException {
        Scheduler scheduler = m_flow.getSchedulingServer();
        if (scheduler == null) {
            throw new SchedulerException(m_flow.getInfo().getName());
        }
        connect(scheduler, user, password);
        FlowHistory history = scheduler.getFlowHistory(m_flow.getInfo());
        return (history == null) ? null : history.getFinishTime();
    }

    /** Of the flows, those the metadata says are scheduled. */
    public static List<FlowInfo> getSubmittedFlowInfos(List<FlowInfo> flows, MdObjectStore store, String repos) throws SchedulerException {
        List<FlowInfo> list = new ArrayList<FlowInfo>();
        for (FlowInfo flow : flows) {
            FlowInfo stored = getFlow(flow.getId(), store, repos);
            if (stored != null && stored.isFlowSubmitted()) {
                list.add(stored);
            }
        }
        return list;
    }

    /** Every flow of the repository the metadata says is scheduled. */
    public static List<FlowInfo> getSubmittedFlowInfos(MdObjectStore store, String repos) throws SchedulerException {
        try {
            return new ArrayList<FlowInfo>(MetaUtilities.getFlowsFromRepository(1, store, repos, true));
        } catch (Exception ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }

    private static FlowInfo getFlow(String id, MdObjectStore store, String repos) throws SchedulerException {
        try {
            return MetaUtilities.getFlowFromRepository(id, store, repos, true);
        } catch (Exception ex) {
            SchedulerException se = new SchedulerException(ex.toString());
            se.initCause(ex);
            throw se;
        }
    }
}
