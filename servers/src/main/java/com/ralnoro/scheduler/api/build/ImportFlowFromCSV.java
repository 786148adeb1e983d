/*
 * Reads a flow file from the workspace server, turns its text into string records, and builds a
 * FlowInfo from them. The first record, "Flow,name,scheduler,description", gives the flow and the
 * name of its scheduling server. Each "Job,name,type,event" record adds a job, or a subflow when
 * the type is "flow". Each nonempty event is then parsed against the finished flow. Subclasses
 * override records() to get the same records from other formats, and they share parse and build.
 * getFlowInfo is null until a parse succeeds.
 */
package com.ralnoro.scheduler.api.build;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.JFJob;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.scheduler.api.oma.CommandUtilities;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.DeployedJob;
import com.ralnoro.scheduler.api.oma.MetaUtilities;
import com.ralnoro.scheduler.model.FlowInfo;
import com.ralnoro.scheduler.model.SchedulerServerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a flow from the records ReportFlowToCSV writes. Jobs and subflows are found by name in
 * the metadata, the scheduling server by name among the scheduling servers.
 */
public class ImportFlowFromCSV implements ImportFlowInterface {
    protected String m_file;
    protected IWorkspace m_workspace;
    protected MdObjectStore m_store;
    protected String m_repos;
    protected FlowInfo m_info = null;

    public ImportFlowFromCSV(String file, IWorkspace workspace, MdObjectStore store, String repos) {
        m_file = file;
        m_workspace = workspace;
        m_store = store;
        m_repos = repos;
    }

    public boolean parse(int maxPredecessors) throws IOException {
        // Cleared first, so a failed parse leaves getFlowInfo null rather than an older flow.
        m_info = null;
        try {
            List<String[]> records = records(CommandUtilities.readFromRemoteFile(m_workspace.FileService(), m_file, 0).toString());
            // A nonblank line always yields at least one field, so [0] exists. Text whose first
            // record is not "Flow" is rejected before any metadata lookup.
            if (records.isEmpty() || !records.get(0)[0].equals("Flow")) {
                return false;
            }
            FlowInfo info = build(records);
            if (info != null) {
                for (String[] record : records) {
                    if (record[0].equals("Job") && record.length > 3 && record[3].length() > 0) {
                        // With limit -1 the part count is the number of "JOB(" plus one. For
                        // example, "JOB(a) & JOB(b)" splits into 3 parts, which means 2
                        // predecessors.
                        if (record[3].split("JOB\\(", -1).length - 1 > maxPredecessors) {
                            return false;
                        }
                        // Events are parsed only after build has added every job, so that
                        // parseEvent can resolve any job the event names.
                        info.setEvent(DeployedFlow.find(info, record[1]), DeployedFlow.parseEvent(record[3], info));
                    }
                }
                // Set only after every event is attached, so an overflow at any job leaves the
                // parse failed.
                m_info = info;
            }
        } catch (IOException ex) {
            // I/O failures reach the caller. Any other exception, such as a Flow record with fewer
            // than four fields or a metadata error, only makes parse return false.
            throw ex;
        } catch (Exception ex) {
            if (MetaUtilities.isDebug()) ex.printStackTrace();
        }
        return m_info != null;
    }

    public FlowInfo getFlowInfo() {
        return m_info;
    }

    /** The flow with its scheduling server and jobs, or null when one of them is not found. */
    private FlowInfo build(List<String[]> records) throws Exception {
        String[] flow = records.get(0);
        SchedulerServerInfo scheduler = null;
        for (Object o : MetaUtilities.getSchedulerServers(SchedulerServerInfo.ANY_SCHEDULE_SERVER, m_store, m_repos)) {
            // The loop does not stop at a match, so when several servers share the name the last
            // one is used. With no match the scheduler stays null.
            if (((ServerComponent)o).getName().equals(flow[2])) {
                scheduler = MetaUtilities.getSchedulingServer((ServerComponent)o).getServerComponent();
            }
        }
        FlowInfo info = new FlowInfo(flow[1], null, scheduler);
        // An empty description field is stored as null.
        info.setDescription(flow[3].length() > 0 ? flow[3] : null);
        for (String[] record : records) {
            if (record[0].equals("Job")) {
                List<JFJob> jobs = MetaUtilities.getJFJobList(record[1], false, m_store, m_repos);
                // Any job name missing from the metadata makes the whole build return null. When
                // several jobs share the name, only the first is used.
                if (jobs.isEmpty()) {
                    return null;
                }
                info.getJobs().add(record[2].equals("flow") ? DeployedFlow.getInfo(jobs.get(0), m_store, true) : new DeployedJob(jobs.get(0)).getInfo());
            }
        }
        return info;
    }

    /** Splits comma-separated records with double-quoted fields, quotes doubled inside. */
    protected static List<String[]> readRecords(String text) {
        List<String[]> records = new ArrayList<String[]>();
        // Accepts both LF and CRLF line ends. A quoted field cannot span lines.
        for (String line : text.split("\r?\n")) {
            // Blank lines are skipped, so no record is empty.
            if (line.trim().length() == 0) {
                continue;
            }
            List<String> fields = new ArrayList<String>();
            StringBuilder field = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                // Inside quotes a doubled quote yields one quote. For example, "a ""b""",c gives
                // the fields a "b" and c.
                if (quoted && c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    // A quote toggles quoting wherever it appears in a field, and the quote itself
                    // is not kept.
                    quoted = !quoted;
                } else if (c == ',' && !quoted) {
                    fields.add(field.toString());
                    field.setLength(0);
                } else {
                    field.append(c);
                }
            }
            // The last field is added after the loop, so "Job,x," gives three fields, the last one
            // empty.
            fields.add(field.toString());
            records.add(fields.toArray(new String[0]));
        }
        return records;
    }

    /** The records of the file's text; the program and XML forms take them out of their own form. */
    protected List<String[]> records(String text) throws Exception {
        return readRecords(text);
    }
}
