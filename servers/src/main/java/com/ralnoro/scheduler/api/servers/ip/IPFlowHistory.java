/*
 * Holds one flow run's history as a FlowHistory value and exposes it through plain getters. A
 * constructor fills it once from either the scheduling engine's history record or the scheduling
 * service's model record. The engine path translates the completion code and derives a numeric
 * instance ID from the record's string ID, while the service path copies its values directly.
 */
package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.scheduler.api.servers.FlowHistory;

import java.util.Date;

public class IPFlowHistory implements FlowHistory {
    private long m_instanceID;
    private String m_instanceName;
    private String m_flowName;
    private String m_schedulerFlowID;
    private int m_CompletionState;
    private int m_ReturnStatus;
    private Date m_startTime = null;
    private Date m_finishTime;
    private int m_errorCode;

    /**
     * Start and finish times stay null when the engine record has none; otherwise each is
     * converted with getTime().
     */
    public IPFlowHistory(String flowName, com.ralnoro.scheduler.api.servers.ip.engine.FlowHistory schedulerHistory) {
        // copy values accross
        if (schedulerHistory.getStartTime() != null) {
            m_startTime = schedulerHistory.getStartTime().getTime();
        }

        m_finishTime = null;
        if (schedulerHistory.getFinishTime() != null) {
            m_finishTime = schedulerHistory.getFinishTime().getTime();
        }

        m_ReturnStatus = schedulerHistory.getExitCode();

        // map the engine completion code to a history state
        switch (schedulerHistory.getCompletionCode()) {
        // Engine completion codes 1, 2, 4 and 8 map to states 2, 1, 0 and 3. For example, code 4
        // gives state 0, and any other code, such as 3, gives -1.
        case 1:
            m_CompletionState = 2;
            break;
        case 2:
            m_CompletionState = 1;
            break;
        case 4:
            m_CompletionState = 0;
            break;

        case 8:
            m_CompletionState = 3;
            break;
        default:
            m_CompletionState = -1;
            break;
        }

        // The instance name keeps the engine's ID string unchanged, while the numeric ID below is
        // parsed from it.
        m_instanceName = schedulerHistory.getID();
        m_schedulerFlowID = schedulerHistory.getFlowID();
        m_flowName = flowName;
        try {
            // A non-numeric ID, e.g. "run-7", leaves the instance ID at -2, while "42" gives 42.
            m_instanceID = Long.parseLong(schedulerHistory.getID());
        } catch (NumberFormatException e) {
            m_instanceID = -2;
        }
        // The engine record supplies no error code here, so this path always stores 0.
        m_errorCode = 0;

    }

    /**
     * Takes the values of a history record as the scheduling service reports it.
     */
    public IPFlowHistory(String flowName, com.ralnoro.scheduler.model.FlowHistory serviceHistory) {
        // Values are copied without translation, so the state and status keep the service's own
        // codes.
        m_instanceID = serviceHistory.getIdDataBinding();
        m_instanceName = serviceHistory.getInstanceNameDataBinding();
        m_flowName = flowName;
        m_schedulerFlowID = serviceHistory.getSchedulerFlowNameDataBinding();
        m_CompletionState = serviceHistory.getStateDataBinding();
        m_ReturnStatus = serviceHistory.getStatusDataBinding();
        // Each time is converted only when present, leaving the field null otherwise.
        if (serviceHistory.getStartTimeDataBinding() != null) {
            m_startTime = serviceHistory.getStartTimeDataBinding().getTime();
        }
        if (serviceHistory.getFinishTimeDataBinding() != null) {
            m_finishTime = serviceHistory.getFinishTimeDataBinding().getTime();
        }
        m_errorCode = serviceHistory.getErrorCodeDataBinding();
    }

    public long getID() {
        return m_instanceID;
    }

    public Date getStartTime() {
        return m_startTime;
    }

    public Date getFinishTime() {
        return m_finishTime;
    }

    public int getState() {
        return m_CompletionState;
    }

    public int getStatus() {
        return m_ReturnStatus;
    }

    public String getInstanceName() {
        return m_instanceName;
    }

    public String getFlowName() {
        return m_flowName;
    }

    public String getSchedulerFlowName() {
        return m_schedulerFlowID;
    }

    /**
     * Not used for PIP.
     * @return always 0
     */
    public int getErrorCode() {
        return m_errorCode;
    }

    /**
     * Builds a multi-line summary framed by separator lines, holding the flow name, times, state
     * and status; null times print as null.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("===========================================\n");
        buffer.append("History Record for: " + getFlowName() + "\n");
        buffer.append("Started: " + getStartTime() + " Finished: " + getFinishTime() + "\n");
        buffer.append("State: " + getState());
        buffer.append("Status: " + getStatus());
        buffer.append("\n");
        buffer.append("===========================================\n");
        return buffer.toString();
    }
}
