package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Calendar;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds once the item it depends on has finished (done, exited, killed or failed to run) and, if
 * an execution length is set, its run time in seconds compares with it as the comparison code says.
 */
public class RunItemFinishedDependency extends JobDependency {

	private static final String XML_Length_Tag = "Length";

	private int mExecutionLength = -1;
	private int mComparisonCode = Comparison_GTEQ;

	public RunItemFinishedDependency(ClientLogger logger) {
		super(logger);
	}

	/**
	 * @param seconds the run time to compare with, or a negative value for any run time
	 */
	public void setExecutionLength(int seconds, int comparisonCode) {
		mExecutionLength = seconds;
		mComparisonCode = comparisonCode;
	}

	private static boolean compare(long value, long reference, int comparisonCode) {
		switch (comparisonCode) {
		case Comparison_GT:
			return value > reference;
		case Comparison_LT:
			return value < reference;
		case Comparison_EQ:
			return value == reference;
		case Comparison_LTEQ:
			return value <= reference;
		case Comparison_NE:
			return value != reference;
		default:
			return value >= reference;
		}
	}

	@Override
	protected int checkItem(RunningItem item, Calendar now) {
		if (!item.isFinished()) {
			return CanRunNow_NO;
		}
		if (mExecutionLength < 0) {
			return CanRunNow_YES;
		}
		long length = (item.getFinishTime().getTimeInMillis() - item.getStartTime().getTimeInMillis()) / 1000;
		return compare(length, mExecutionLength, mComparisonCode) ? CanRunNow_YES : CanRunNow_NEVER;
	}

	@Override
	public void serialize(BufferedWriter writer) throws IOException {
		serializeJobDependency(writer, "RunItemFinishedDependency", XML_Length_Tag + "=\"" + mExecutionLength + "\" " + XML_ComparisonCode_Tag + "=\"" + mComparisonCode + "\" ");
	}

	@Override
	public RunCondition copy() {
		RunItemFinishedDependency copy = new RunItemFinishedDependency(mLogger);
		copy.copyFrom(this);
		copy.mExecutionLength = mExecutionLength;
		copy.mComparisonCode = mComparisonCode;
		return copy;
	}

	public static RunCondition processFinishedCondition(Node node, ClientLogger logger) {
		RunItemFinishedDependency dependency = new RunItemFinishedDependency(logger);
		NamedNodeMap attributes = node.getAttributes();
		dependency.processJobAttributes(attributes);
		dependency.mExecutionLength = ExecutionItem.getIntFromNodeMap(attributes, XML_Length_Tag, -1, logger);
		dependency.mComparisonCode = ExecutionItem.getIntFromNodeMap(attributes, XML_ComparisonCode_Tag, Comparison_GTEQ, logger);
		return dependency;
	}
}
