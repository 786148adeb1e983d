package com.ralnoro.scheduler.api.report;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.model.DisplayInfo;
import com.ralnoro.scheduler.model.FlowInfo;

import java.io.StringWriter;
import java.rmi.RemoteException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a flow as an XML document: a Flow element (name, scheduler, description) holding one Job
 * element per job or subflow (name, type, and the event it waits for in the text form of
 * ReportFlowToCSV). The file is the flow name plus ".xml" in the output directory.
 */
public class ReportFlowToXML extends ReportFlowToCSV {
    public ReportFlowToXML(DeployedFlow flow, String flowName, String outputDir, IWorkspace workspace) throws MdException, RemoteException {
        super(flow, flowName, outputDir, workspace);
    }

    protected String extension() {
        return ".xml";
    }

    protected String format(FlowInfo info) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element flow = doc.createElement("Flow");
            flow.setAttribute("name", info.getName());
            flow.setAttribute("scheduler", info.getScheduler() == null ? "" : info.getScheduler().getName());
            flow.setAttribute("description", info.getDescription() == null ? "" : info.getDescription());
            doc.appendChild(flow);
            for (DisplayInfo job : info.getJobs()) {
                Element e = doc.createElement("Job");
                e.setAttribute("name", job.getName());
                e.setAttribute("type", job instanceof FlowInfo ? "flow" : "job");
                e.setAttribute("event", DeployedFlow.eventText(info.getEvent(job)));
                flow.appendChild(e);
            }
            StringWriter out = new StringWriter();
            javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}
