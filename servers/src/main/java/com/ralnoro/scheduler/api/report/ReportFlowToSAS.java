package com.ralnoro.scheduler.api.report;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.model.FlowInfo;

import java.rmi.RemoteException;

/**
 * Writes a flow as a data-step program that reads the flow's records (as ReportFlowToCSV
 * writes them) from its in-stream lines into the data set WORK.FLOW. The file is the flow name in
 * the output directory.
 */
public class ReportFlowToSAS extends ReportFlowToCSV {
    public ReportFlowToSAS(DeployedFlow flow, String flowName, String outputDir, IWorkspace workspace) throws MdException, RemoteException {
        super(flow, flowName, outputDir, workspace);
    }

    protected String extension() {
        return "";
    }

    protected String format(FlowInfo info) {
        return "/* Flow " + info.getName().replace("*/", "* /") + " */\n"
            + "data work.flow;\n"
            + "  length record $8 name $256 type $256 event $4096;\n"
            + "  infile datalines4 dsd truncover;\n"
            + "  input record $ name $ type $ event $;\n"
            + "datalines4;\n"
            + super.format(info)
            + ";;;;\nrun;\n";
    }
}
