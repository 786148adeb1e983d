package com.ralnoro.scheduler.api.report;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;

import java.rmi.RemoteException;


/**
 * Writes a flow as comma-separated records: one "Flow" record (name, scheduling server,
 * description), then one "Job" record per job or subflow (name, "job" or "flow", the event it
 * waits for, as DeployedFlow.eventText writes it). The file is the flow name plus
 * ".csv" in the output directory.
 */
public class ReportFlowToCSV implements ReportFlowInterface {
    protected FlowInfo m_info;
    protected String m_flowName;
    protected String m_outputDir;
    protected IWorkspace m_workspace;
    protected String m_data = null;

    /** Reads the flow as stored in the metadata; a flow not found there gives a report that is not written. */
    public ReportFlowToCSV(DeployedFlow flow, String flowName, String outputDir, IWorkspace workspace) throws MdException, RemoteException {
        JFJob job = (flow == null) ? null : flow.getMetadataObject();
        m_info = (job == null) ? null : DeployedFlow.getInfo(job, job.getObjectStore(), false);
        m_flowName = flowName;
        m_outputDir = outputDir;
        m_workspace = workspace;
    }

    public boolean writeFlow() {
        try {
            m_data = format(m_info);
            return CommandUtilities.saveToRemoteFile(m_workspace, CommandUtilities.createFullPath(m_outputDir, m_flowName + extension(), 0), 0, m_data);
        } catch (Exception ex) {
            return false;
        }
    }

    public String getData() {
        return m_data;
    }

    protected String extension() {
        return ".csv";
    }

    protected String format(FlowInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append(record("Flow", info.getName(), info.getScheduler() == null ? "" : info.getScheduler().getName(), info.getDescription()));
        for (DisplayInfo job : info.getJobs()) {
            sb.append(record("Job", job.getName(), job instanceof FlowInfo ? "flow" : "job", DeployedFlow.eventText(info.getEvent(job))));
        }
        return sb.toString();
    }

    /** The record, each field quoted with its quotes doubled, ended by a new line. */
    protected static String record(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            sb.append(i > 0 ? "," : "").append('"').append(fields[i] == null ? "" : fields[i].replace("\"", "\"\"")).append('"');
        }
        return sb.append('\n').toString();
    }

}
