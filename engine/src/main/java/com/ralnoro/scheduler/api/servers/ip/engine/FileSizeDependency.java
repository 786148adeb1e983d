/*
 * Holds when an existing file's length in bytes compares to a threshold by one of six comparison
 * codes; a missing file never holds. isConditionSatisfied remembers the last result and flags a
 * change only when that result flips, which FileDependency.updateStatus uses for restricted
 * triggers. serialize writes the threshold, code, trigger restriction and CDATA path, and
 * processSizeCondition reads them back into an instance built with defaults.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileSizeDependency extends FileDependency implements
        FileStatusListener {

    static final String XML_FileSizeDependency_Tag = "FileSizeDependency";

    // Comparison attribute - size in bytes.. a long
    private static final String XML_Size_Tag = "Size";
    // 10: >, 11: <, 12: =, 13: >=, 14: <=, 15: !=
    private int mComparisonCode;
    /**
     * Threshold in bytes that the file length is compared with.
     */
    private long mComparisonSize;

    /**
     * Result of the last check; the change flag comes from this alone, so a size change that keeps
     * the result the same is not reported.
     */
    private boolean mPreviousStatus;

    public FileSizeDependency(String filePath, int comparisonCode, long size,
            ClientLogger logger) {
        super(filePath, logger);
        mComparisonCode = comparisonCode;
        mComparisonSize = size;
        mPreviousStatus = false;
    }

    public FileSizeDependency(ClientLogger logger) {
        super(logger);
        mComparisonCode = Comparison_GT;
        // Defaults to greater than 100000 bytes.
        mComparisonSize = 100000;
        mPreviousStatus = false;
    }

    /**
     * @return the comparisonCode
     */
    public int getComparisonCode() {
        return mComparisonCode;
    }

    /**
     * @param comparisonCode
     *            the comparisonCode to set
     */
    public void setComparisonCode(int comparisonCode) {
        // Codes other than these six are ignored and the current code is kept.
        if (comparisonCode == Comparison_EQ
                || comparisonCode == Comparison_NE
                || comparisonCode == Comparison_GT
                || comparisonCode == Comparison_GTEQ
                || comparisonCode == Comparison_LT
                || comparisonCode == Comparison_LTEQ) {
            mComparisonCode = comparisonCode;
        }
    }

    /**
     * @return the size
     */
    public long getSize() {
        return mComparisonSize;
    }

    /**
     * @param size
     *            the size to set
     */
    public void setSize(long size) {
        // Negative sizes are ignored and the previous threshold is kept.
        if (size >= 0) {
            mComparisonSize = size;
        }
    }

    protected boolean isConditionSatisfied(boolean[] outputDataChanged) {
        boolean oldStatus = mPreviousStatus;

        File f = new File(getFilePath());

        if (fileExists(f)) {
            // File.length gives the size in bytes.
            long fileSize = fileLength(f);

            // Example: a 150000-byte file against greater-than 100000 gives true; if it then grows
            // to 200000 bytes, neither the result nor the change flag moves.
            mPreviousStatus = checkSize(fileSize);

            outputDataChanged[0] = mPreviousStatus != oldStatus;
            return mPreviousStatus;
        } else {
            // A missing file resets the result, so the file reappearing at a matching size counts
            // as a change.
            mPreviousStatus = false;
            outputDataChanged[0] = mPreviousStatus != oldStatus;
            return false;
        }
    }

    private boolean checkSize(long fileSize) {
        // Unknown codes fall through to false.
        switch (mComparisonCode) {
        case Comparison_GT:
            if (fileSize > mComparisonSize) {
                return true;
            }
            break;
        case Comparison_LT:
            if (fileSize < mComparisonSize) {
                return true;
            }
            break;
        case Comparison_EQ:
            if (fileSize == mComparisonSize) {
                return true;
            }
            break;
        case Comparison_GTEQ:
            if (fileSize >= mComparisonSize) {
                return true;
            }
            break;
        case Comparison_LTEQ:
            if (fileSize <= mComparisonSize) {
                return true;
            }
            break;
        case Comparison_NE:
            if (fileSize != mComparisonSize) {
                return true;
            }
            break;
        }

        return false;
    }

    public void serialize(BufferedWriter writer) throws IOException {
        writer.write("<" + XML_FileSizeDependency_Tag + " ");

        super.serializeAttrs(writer);

        // Attribute names must match the ones processSizeCondition reads.
        writer.write(XML_Size_Tag + "=\"" + mComparisonSize + "\" ");
        writer.write("ComparisonCode" + "=\"" + mComparisonCode + "\" ");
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

        writer.write("</" + XML_FileSizeDependency_Tag + ">");
        writer.newLine();
    }

    @Override
    public RunCondition copy() {
        // The constructor resets mPreviousStatus, so the copy's first matching check reports a
        // change.
        FileSizeDependency dep = new FileSizeDependency(getFilePath(),
                getComparisonCode(), getSize(), mLogger);
        dep.setTriggerRestriction(getTriggerRestriction());
        dep.copyFrom(this);
        return dep;
    }

    @Override
    public String toString() {
        StringBuffer printString = new StringBuffer();

        printString.append("Runs if file: " + getFilePath() + " ");
        // Produces text such as "Runs if file: /tmp/a >100000 bytes." followed by the trigger
        // rule; an unknown code prints no operator.
        switch (mComparisonCode) {
        case Comparison_GT: {
            printString.append(">");
            break;
        }
        case Comparison_LT: {
            printString.append("<");
            break;
        }
        case Comparison_EQ: {
            printString.append("=");
            break;
        }
        case Comparison_GTEQ: {
            printString.append(">=");
            break;
        }
        case Comparison_LTEQ: {
            printString.append("<=");
            break;
        }
        case Comparison_NE: {
            printString.append("!=");
            break;
        }
        }

        printString.append(mComparisonSize);

        printString.append(" bytes.");
        if (!getTriggerRestriction()) {
            printString.append("Trigger valid whenever the condition is true.");
        } else {
            printString
                    .append("Trigger valid only when condition becomes true.");
        }

        return printString.toString();
    }

    public static RunCondition processSizeCondition(Node node,
            ClientLogger logger) {
        FileSizeDependency dependency = new FileSizeDependency(logger);

        NamedNodeMap attributes = node.getAttributes();
        // Attributes absent from the node keep the defaults of greater than 100000 bytes and no
        // trigger restriction.
        dependency.processAttributes(attributes);

        Node sizeNode = attributes.getNamedItem(XML_Size_Tag);
        if (sizeNode != null) {
            // Long.valueOf throws NumberFormatException for non-numeric text; negative values are
            // dropped by setSize.
            dependency.setSize(Long.valueOf(sizeNode.getNodeValue()));
        }
        Node comparisonNode = attributes
                .getNamedItem("ComparisonCode");
        if (comparisonNode != null) {
            dependency.setComparisonCode(Integer.valueOf(comparisonNode
                    .getNodeValue()));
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
