package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Calendar;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds once the item it depends on has finished (done or exited) with an exit code that compares
 * with the given one as the comparison code says; the test is a ConditionExitCode. Once the item
 * has finished otherwise, the dependency never holds.
 */
public class RunItemExitCodeDependency extends JobDependency {

	private ConditionExitCode mCondition = new ConditionExitCode();

	public RunItemExitCodeDependency(ClientLogger logger) {
		super(logger);
	}

	public void setExitCode(int exitCode) {
		mCondition.setExitCode(exitCode);
	}

	public void setComparisonCode(int comparisonCode) {
		mCondition.setComparisonCode(comparisonCode);
	}

	@Override
	protected int checkItem(RunningItem item, Calendar now) {
		if (!item.isFinished()) {
			return CanRunNow_NO;
		}
		return mCondition.isSatisfied(item) ? CanRunNow_YES : CanRunNow_NEVER;
	}

	@Override
	public void serialize(BufferedWriter writer) throws IOException {
		serializeJobDependency(writer, "RunItemCodeDependency", "ExitCode=\"" + mCondition.getExitCode() + "\" " + XML_ComparisonCode_Tag + "=\"" + mCondition.getComparisonCode() + "\" ");
	}

	@Override
	public RunCondition copy() {
		RunItemExitCodeDependency copy = new RunItemExitCodeDependency(mLogger);
		copy.copyFrom(this);
		copy.mCondition = (ConditionExitCode) mCondition.copy();
		return copy;
	}

	public static RunCondition processExitCodeCondition(Node node, ClientLogger logger) {
		RunItemExitCodeDependency dependency = new RunItemExitCodeDependency(logger);
		NamedNodeMap attributes = node.getAttributes();
		dependency.processJobAttributes(attributes);
		dependency.mCondition = (ConditionExitCode) ConditionExitCode.processExitCodeTag(node);
		return dependency;
	}
}
