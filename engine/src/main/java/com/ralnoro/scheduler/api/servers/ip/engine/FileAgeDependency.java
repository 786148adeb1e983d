/*
 * Decides whether a file's age in seconds compares to a configured threshold, and reports whether
 * that answer or the file's timestamp changed since the previous check. The age is measured from
 * the file's last-modified time, or from the moment the condition was marked valid by hand.
 * FileDependency.updateStatus calls isConditionSatisfied and uses the change flag to decide when a
 * restricted trigger may fire. serialize writes the threshold, comparison code, trigger
 * restriction and CDATA file path, and processAgeCondition reads the same attribute names back
 * into an instance built with defaults.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileAgeDependency extends FileDependency implements
        FileStatusListener {

    static final String XML_FileAgeDependency_Tag = "FileAgeDependency";

    // Comparison attribute - age in seconds.. a long
    private static final String XML_Age_Tag = "Age";
    // 10: >, 11: <, 12: =, 13: >=, 14: <=, 15: !=
    private int mComparisonCode;
    /**
     * Threshold in seconds that the file's age is compared with.
     */
    private long mComparisonAge;

    /**
     * Last-modified time in milliseconds seen on the most recent check, File_NoFile after a check
     * found no file, or File_NotChecked before any check; any change in it counts as changed file
     * data.
     */
    private long mPreviousCheckTimestamp;
    /**
     * Result of the last check that found the file or a manual mark; a check that finds no file
     * returns false but leaves this value as it was.
     */
    private boolean mPreviousStatus;

    /**
     * While true, checks use mManualTimestamp instead of the file's time and skip the existence
     * test; nothing in this class sets it back to false.
     */
    private transient boolean mManualTrigger;
    private long mManualTimestamp;

    public FileAgeDependency(String filePath, int comparisonCode, long age,
            ClientLogger logger) {
        super(filePath, logger);
        mComparisonCode = comparisonCode;
        mComparisonAge = age;
        mPreviousStatus = false;
        mPreviousCheckTimestamp = File_NotChecked;

        mManualTrigger = false;
        mManualTimestamp = File_NotChecked;
    }

    /**
     * Defaults to greater than zero seconds, so an existing file that is at least one whole second
     * old satisfies it.
     */
    public FileAgeDependency(ClientLogger logger) {
        super(logger);
        mComparisonCode = Comparison_GT;
        mComparisonAge = 0;
        mPreviousStatus = false;
        mPreviousCheckTimestamp = File_NotChecked;

        mManualTrigger = false;
        mManualTimestamp = File_NotChecked;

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
        // Any other code is ignored and the current code is kept.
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
     * @return the age
     */
    public long getAge() {
        return mComparisonAge;
    }

    /**
     * @param age
     *            the age to set
     */
    public void setAge(long age) {
        // Negative ages are ignored and the previous threshold is kept.
        if (age >= 0) {
            mComparisonAge = age;
        }
    }

    /**
     * @see com.ralnoro.scheduler.api.servers.ip.engine.FileDependency#manuallyMakeConditionValid(boolean)
     */
    public void manuallyMakeConditionValid(boolean isTrigger) {
        // Uses the current time as the file's modification time, so the next check computes an age
        // near zero; a less-than-60 condition would then hold.
        mManualTrigger = true;
        mManualTimestamp = System.currentTimeMillis();

        // A trigger call also turns on the trigger restriction, so updateStatus reports true only
        // when the check data changes.
        if (isTrigger) {
            setTriggerRestriction(true);
        }
    }

    private long getLastModified(File f) {
        if (mManualTrigger) {
            return mManualTimestamp;
        } else {
            return fileLastModified(f);
        }
    }

    protected boolean isConditionSatisfied(boolean[] outputDataChanged) {
        // Saved before the check so the new timestamp can be compared with it for the change flag.
        long oldStamp = mPreviousCheckTimestamp;

        File f = new File(getFilePath());

        // A manual mark counts even when the file does not exist.
        if (mManualTrigger || fileExists(f)) {
            mPreviousCheckTimestamp = getLastModified(f);

            // Age in whole seconds, truncated: a file modified 90500 ms ago gives 90, which
            // satisfies a greater-than-60 threshold.
            long fileAge = (System.currentTimeMillis() - mPreviousCheckTimestamp) / 1000;

            boolean oldStatus = mPreviousStatus;
            mPreviousStatus = checkCondition(fileAge);

            // Data counts as changed when the file was touched or the result flipped, so a
            // restricted trigger can fire as an untouched file ages past the threshold.
            outputDataChanged[0] = mPreviousCheckTimestamp != oldStamp
                    || mPreviousStatus != oldStatus;

            return mPreviousStatus;
        } else {
            // A missing file reports a change only on the first check after it vanished or on the
            // very first check; mPreviousStatus keeps its value.
            mPreviousCheckTimestamp = File_NoFile;

            outputDataChanged[0] = mPreviousCheckTimestamp != oldStamp;

            return false;
        }
    }

    private boolean checkCondition(long fileAge) {
        // A code outside the six cases falls through to false.
        switch (mComparisonCode) {
        case Comparison_GT:
            if (fileAge > mComparisonAge) {
                return true;
            }
            break;
        case Comparison_LT:
            if (fileAge < mComparisonAge) {
                return true;
            }
            break;
        case Comparison_EQ:
            if (fileAge == mComparisonAge) {
                return true;
            }
            break;
        case Comparison_GTEQ:
            if (fileAge >= mComparisonAge) {
                return true;
            }
            break;
        case Comparison_LTEQ:
            if (fileAge <= mComparisonAge) {
                return true;
            }
            break;
        case Comparison_NE:
            if (fileAge != mComparisonAge) {
                return true;
            }
            break;
        }

        return false;
    }

    @Override
    public void serialize(BufferedWriter writer) throws IOException {
        // Attribute names written here must match the ones processAgeCondition looks up.
        writer.write("<" + XML_FileAgeDependency_Tag + " ");

        super.serializeAttrs(writer);

        writer.write(XML_Age_Tag + "=\"" + mComparisonAge + "\" ");
        writer.write("ComparisonCode" + "=\"" + mComparisonCode + "\" ");
        writer.write(XML_TriggerRestriction_Tag + "=\""
                + getTriggerRestriction() + "\" ");
        writer.write(">");
        writer.newLine();

        writer.write("<" + XML_FilePath_Tag + ">");
        // CDATA lets a path containing characters such as & or < be written without escaping.
        writer.write("<![CDATA[");
        writer.write(getFilePath());
        writer.write("]]>");
        writer.write("</" + XML_FilePath_Tag + ">");
        writer.newLine();

        writer.write("</" + XML_FileAgeDependency_Tag + ">");
        writer.newLine();
    }

    @Override
    public RunCondition copy() {
        FileAgeDependency dep = new FileAgeDependency(getFilePath(),
                getComparisonCode(), getAge(), mLogger);
        // The constructor gives the copy fresh check state; only the configuration and whatever
        // copyFrom carries come across.
        dep.setTriggerRestriction(getTriggerRestriction());
        dep.copyFrom(this);
        return dep;
    }

    @Override
    public String toString() {
        // Builds text such as "Runs if file: /tmp/a >60 seconds." followed by the trigger rule; an
        // unknown code adds no operator.
        StringBuffer printString = new StringBuffer();

        printString.append("Runs if file: " + getFilePath() + " ");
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

        printString.append(mComparisonAge);

        printString.append(" seconds.");
        if (!getTriggerRestriction()) {
            printString.append("Trigger valid whenever the condition is true.");
        } else {
            printString
                    .append("Trigger valid only when condition becomes true.");
        }

        return printString.toString();
    }

    public static RunCondition processAgeCondition(Node node,
            ClientLogger logger) {
        FileAgeDependency dependency = new FileAgeDependency(logger);

        NamedNodeMap attributes = node.getAttributes();
        // Attributes missing from the node leave the defaults of greater than zero seconds and no
        // trigger restriction.
        dependency.processAttributes(attributes);

        Node ageNode = attributes.getNamedItem(XML_Age_Tag);
        if (ageNode != null) {
            // Long.valueOf throws NumberFormatException for non-numeric text; a negative value is
            // dropped by setAge.
            dependency.setAge(Long.valueOf(ageNode.getNodeValue()));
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
            // Boolean.valueOf yields true only for "true" in any letter case.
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
