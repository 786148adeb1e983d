package com.ralnoro.scheduler.api.build;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.MdObjectStore;

import java.util.List;

/**
 * Builds a flow from the data-step program ReportFlowToSAS writes: the records are its in-stream lines.
 */
public class ImportFlowFromSAS extends ImportFlowFromCSV {
    public ImportFlowFromSAS(String file, IWorkspace workspace, MdObjectStore store, String repos) {
        super(file, workspace, store, repos);
    }

    protected List<String[]> records(String text) {
        int start = text.indexOf("datalines4;");
        int end = text.indexOf("\n;;;;", start);
        return readRecords(start < 0 || end < 0 ? "" : text.substring(start + "datalines4;".length(), end));
    }
}
