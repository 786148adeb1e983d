package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.scheduler.api.oma.JobEvent;
import com.ralnoro.scheduler.api.servers.ip.engine.ExecutionItem;
import com.ralnoro.scheduler.api.servers.ip.engine.RunCondition;
import com.ralnoro.scheduler.api.servers.ip.engine.RunItemExitCodeDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.RunItemFinishedDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.RunItemStartedDependency;
import com.ralnoro.scheduler.api.servers.ip.engine.RunItemStatusDependency;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Job event bound to an engine ExecutionItem. getEvent turns it into an engine RunCondition.
 */
public class IPJobEvent extends JobEvent {
    /**
     * PIP job associated with the event, if any.  A null link means that
     * this object references an event like "All jobs" instead of a specific
     * job.
     */
    private ExecutionItem mSchedulerJob = null;

    /**
     * Constructor that takes an ExecutionItem value and event specification attributes.
     * @param schedulerJob ExecutionItem object for event
     * @param nType event type
     * @param nOperator operator
     * @param nValue argument for operator
     */
    public IPJobEvent(ExecutionItem schedulerJob, int nType, int nOperator, int nValue) {
        // No object is passed to the superclass; the engine item is kept in this class.
        super(null, nType, nOperator, nValue);
        mSchedulerJob = schedulerJob;
    }

    /**
     * Returns null when no job is linked (an "All jobs" event) or when m_type matches no case.
     * Each call builds a new condition.
     */
    public RunCondition getEvent() {
        if (mSchedulerJob != null) {
            switch (m_type) {
            case 0:// Failure
            {
                RunItemStatusDependency condition = new RunItemStatusDependency(IPScheduler.getLogger());
                condition.setStatusMask(4);
                condition.setExecutionItem(mSchedulerJob);
                return condition;
            }
            case 1:// Completion
            {
                RunItemFinishedDependency condition = new RunItemFinishedDependency(IPScheduler.getLogger());
                condition.setExecutionItem(mSchedulerJob);
                return condition;
            }
            case 2:// Start
            {
                RunItemStartedDependency condition = new RunItemStartedDependency(IPScheduler.getLogger());
                condition.setExecutionItem(mSchedulerJob);
                return condition;
            }
            case 3:// exit code
            {
                RunItemExitCodeDependency condition = new RunItemExitCodeDependency(IPScheduler.getLogger());
                // m_value is compared with the job's exit code using the translated operator.
                condition.setExitCode(m_value);
                condition.setComparisonCode(translateComparisonCode(m_operator));
                condition.setExecutionItem(mSchedulerJob);
                return condition;
            }
            case 4:// Time Limit
            {
                RunItemStartedDependency condition = new RunItemStartedDependency(IPScheduler.getLogger());
                condition.setExecutionItem(mSchedulerJob);
                // The value is in minutes and is converted to seconds, so 5 gives 300.
                condition.setSecondsSinceStart(getValue() * 60);
                return condition;
            }
            case 5: //CPU Limit
            {
                RunItemFinishedDependency condition = new RunItemFinishedDependency(IPScheduler.getLogger());
                condition.setExecutionItem(mSchedulerJob);
                // Uses the same minutes-to-seconds scaling as the time limit, so 2 gives 120.
                condition.setExecutionLength(getValue() * 60, 14);
                return condition;
            }
            case 6:// Ignored failure
            {
                RunItemStatusDependency condition = new RunItemStatusDependency(IPScheduler.getLogger());
                condition.setStatusMask(32);
                condition.setExecutionItem(mSchedulerJob);
                return condition;
            }
            case 7:// Warning
            {
                RunItemStatusDependency condition = new RunItemStatusDependency(IPScheduler.getLogger());
                condition.setStatusMask(128);
                condition.setExecutionItem(mSchedulerJob);
                return condition;
            }
            case 8: // Completion without warnings
            {
                RunItemStatusDependency condition = new RunItemStatusDependency(IPScheduler.getLogger());
                condition.setStatusMask(32);
                condition.setExecutionItem(mSchedulerJob);
                return condition;
            }
        }
        }
        return null;
    }

    // Map a JobEvent operator to the engine's exit code comparison code
    private int translateComparisonCode(int operator) {
        // Operators 21 to 26 map to engine comparison codes. Any other operator falls back to 12,
        // the same code as 21.
        switch (operator) {
        case 21:
            return RunCondition.Comparison_EQ;

        case 22:
            return RunCondition.Comparison_NE;

        case 23:
            return RunCondition.Comparison_GT;

        case 24:
            return RunCondition.Comparison_GTEQ;

        case 25:
            return RunCondition.Comparison_LT;

        case 26:
            return RunCondition.Comparison_LTEQ;

        }
        return RunCondition.Comparison_EQ;
    }

    /**
     * Get the list of all Job Event objects supported by the PIP scheduler.
     * @return List containing PIP job events
     */
    public static List getAllEvents() {
        ArrayList<JobEvent> oJobEvents = new ArrayList<JobEvent>();

        // Produces one plain JobEvent per event type, in the order returned. These events have no
        // engine item attached.
        int[] events = SchedulerServerInfo.getAllJobEvents("c8b4baf0-5f9f-471e-ba76-1201e1e81aef");

        for (int x = 0; x < events.length; x++) {
            oJobEvents.add(new JobEvent(events[x]));
        }

        return oJobEvents;
    }
}
