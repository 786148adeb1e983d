/*
 * Holds when the file's existence matches the expected value in mExists, and reports whether
 * existence changed since the last check, so FileDependency.updateStatus can fire a restricted
 * trigger only on transitions. serialize and processExistsCondition write and read the Exists and
 * RestrictTrigger attributes plus a CDATA file path.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileExistsDependency extends FileDependency implements
        FileStatusListener {

    private boolean mExists;
    /**
     * Null until the first check, so that first check always reports the data as changed.
     */
    private Boolean mPreviousExistsCheck;

    static final String XML_FileExistsDependency_Tag = "FileExistsDependency";

    private static final String XML_Exists_Tag = "Exists";

    public FileExistsDependency(String filePath, boolean exists,
            ClientLogger logger) {
        super(filePath, logger);
        mExists = exists;
        mPreviousExistsCheck = null;
    }

    public FileExistsDependency(ClientLogger logger) {
        super(logger);
        // By default the condition expects the file to exist.
        mExists = true;
        mPreviousExistsCheck = null;
    }

    @Override
    protected boolean isConditionSatisfied(boolean[] outputDataChanged) {
        Boolean oldExists = mPreviousExistsCheck;

        File f = new File(getFilePath());

        boolean exists = fileExists(f);
        mPreviousExistsCheck = exists;

        if (oldExists == null) {
            outputDataChanged[0] = true;
        } else {
            // Later checks report a change only when the file appeared or disappeared.
            outputDataChanged[0] = oldExists.booleanValue() != mPreviousExistsCheck.booleanValue();
        }

        // True when the file's state matches the expectation: with mExists false and no file
        // present, the result is true.
        return mExists == exists;
    }

    @Override
    public void serialize(BufferedWriter writer) throws IOException {
        writer.write("<" + XML_FileExistsDependency_Tag + " ");

        super.serializeAttrs(writer);

        // Attribute names must match the ones processExistsCondition reads.
        writer.write(XML_Exists_Tag + "=\"" + mExists + "\" ");
        writer.write(XML_TriggerRestriction_Tag + "=\""
                + getTriggerRestriction() + "\" ");
        writer.write(">");
        writer.newLine();

        writer.write("<" + XML_FilePath_Tag + ">");
        writer.write("<![CDATA[");
        writer.write(getFilePath());
        writer.write("]]>");
        writer.write("</" + XML_FilePath_Tag + ">");
        writer.newLine();

        writer.write("</" + XML_FileExistsDependency_Tag + ">");
        writer.newLine();
    }

    @Override
    public RunCondition copy() {
        // The copy starts with mPreviousExistsCheck null, so its first check reports a change.
        FileExistsDependency dep = new FileExistsDependency(getFilePath(),
                mExists, mLogger);
        dep.setTriggerRestriction(getTriggerRestriction());
        dep.copyFrom(this);
        return dep;
    }

    /**
     * @return the exists
     */
    public boolean isExists() {
        return mExists;
    }

    /**
     * @param exists
     *            the exists to set
     */
    public void setExists(boolean exists) {
        mExists = exists;
    }

    public String toString() {
        StringBuffer printString = new StringBuffer();

        printString.append("Runs if file: " + getFilePath() + " ");
        if (mExists) {
            printString.append("exists.");
        } else {
            printString.append("does not exist.");
        }

        if (!getTriggerRestriction()) {
            printString.append(" Trigger valid whenever the condition is true.");
        } else {
            printString
                    .append(" Trigger valid only when condition becomes true.");
        }

        return printString.toString();
    }

    public static RunCondition processExistsCondition(Node node,
            ClientLogger logger) {
        FileExistsDependency dependency = new FileExistsDependency(logger);

        NamedNodeMap attributes = node.getAttributes();
        dependency.processAttributes(attributes);

        Node existsNode = attributes.getNamedItem(XML_Exists_Tag);
        if (existsNode != null) {
            // Boolean.valueOf treats any value other than "true" in any case as false, so a
            // misspelled value makes the condition expect the file to be absent.
            dependency.setExists(Boolean.valueOf(existsNode.getNodeValue()));
        }
        Node triggerRestrictionNode = attributes
                .getNamedItem(XML_TriggerRestriction_Tag);
        if (triggerRestrictionNode != null) {
            dependency.setTriggerRestriction(Boolean
                    .valueOf(triggerRestrictionNode.getNodeValue()));
        }

        {
            NodeList children = node.getChildNodes();

            // If several FilePath children are present, the last one wins.
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                String tagName = child.getNodeName();

                if (tagName.equals(XML_FilePath_Tag)) {
                    String filePath = ExecutionItem.getCData(child);
                    dependency.setFilePath(filePath);
                }
            }
        }
        return dependency;
    }

}
