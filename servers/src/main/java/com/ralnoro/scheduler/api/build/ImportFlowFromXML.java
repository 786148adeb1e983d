/*
 * Reads an XML flow file and turns it into the same records the comma-separated format yields, so
 * the base class parse and build do the rest. The root element's tag becomes the first field and
 * must be "Flow". Its name, scheduler and description attributes fill the other three fields. Each
 * Job element gives a Job record. After a successful parse, the user and password given are put on
 * the flow's scheduler.
 */
package com.ralnoro.scheduler.api.build;

import com.ralnoro.iom.SAS.IWorkspace;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.net.crypto.SealedString;
import com.ralnoro.scheduler.model.FlowInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds a flow from the XML document ReportFlowToXML writes. The user and password given are
 * stored as the credentials of the flow's scheduling server.
 */
public class ImportFlowFromXML extends ImportFlowFromCSV {
    private String m_user;
    private String m_password;

    public ImportFlowFromXML(String file, IWorkspace workspace, MdObjectStore store, String repos, String user, String password) {
        super(file, workspace, store, repos);
        m_user = user;
        m_password = password;
    }

    public ImportFlowFromXML(String file, IWorkspace workspace, MdObjectStore store, String repos, String user, SealedString password) {
        // The sealed password is unwrapped here, and a null password stays null.
        this(file, workspace, store, repos, user, password == null ? null : password.getString());
    }

    public boolean parse(int maxPredecessors) throws java.io.IOException {
        boolean rc = super.parse(maxPredecessors);
        FlowInfo info = getFlowInfo();
        // Credentials are set only when the parse succeeded, a scheduler was found and a user was
        // given. A null password is still stored in that case.
        if (rc && info.getScheduler() != null && m_user != null) {
            info.getScheduler().setUsername(m_user);
            info.getScheduler().setPassword(m_password);
        }
        return rc;
    }

    protected List<String[]> records(String text) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // A document with a DOCTYPE fails to parse, and the base parse then returns false.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element flow = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
        List<String[]> records = new ArrayList<String[]>();
        // A missing attribute is read as an empty string, which build turns into a null
        // description.
        records.add(new String[] { flow.getTagName(), flow.getAttribute("name"), flow.getAttribute("scheduler"), flow.getAttribute("description") });
        // Finds Job elements at any depth below the root, in document order.
        NodeList jobs = flow.getElementsByTagName("Job");
        for (int i = 0; i < jobs.getLength(); i++) {
            Element job = (Element)jobs.item(i);
            records.add(new String[] { "Job", job.getAttribute("name"), job.getAttribute("type"), job.getAttribute("event") });
        }
        return records;
    }
}
