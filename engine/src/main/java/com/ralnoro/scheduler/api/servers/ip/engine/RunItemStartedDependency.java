/*
 * Makes a run condition hold once the item it points at has started and has run for at least
 * mSecondsSinceStart whole seconds. That value is read from the Seconds attribute (0, holding as
 * soon as the item starts, when absent) and written back by serialize.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Calendar;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds once the item it depends on has started and (if set) has been running for the given
 * number of seconds.
 */
public class RunItemStartedDependency extends JobDependency {

	private static final String XML_Seconds_Tag = "Seconds";

	private int mSecondsSinceStart;

	public RunItemStartedDependency(ClientLogger logger) {
		super(logger);
	}

	public void setSecondsSinceStart(int seconds) {
		mSecondsSinceStart = seconds;
	}

	@Override
	protected int checkItem(RunningItem item, Calendar now) {
		if (item.getStartTime() == null) {
			return CanRunNow_NO;
		}
		// Run time counts up to now while the item is running and up to the finish time once it
		// has finished; dividing by 1000 drops the fraction, so 59.9 s counts as 59.
		long elapsed = ((item.isFinished() ? item.getFinishTime() : now).getTimeInMillis() - item.getStartTime().getTimeInMillis()) / 1000;
		if (elapsed >= mSecondsSinceStart) {
			return CanRunNow_YES;
		}
		// A finished item's run time can no longer grow, so e.g. a 45 s run against 60 s gives
		// NEVER, while an item still running gives NO and may still reach it.
		return item.isFinished() ? CanRunNow_NEVER : CanRunNow_NO;
	}

	@Override
	public void serialize(BufferedWriter writer) throws IOException {
		serializeJobDependency(writer, "RunItemStartedDependency", XML_Seconds_Tag + "=\"" + mSecondsSinceStart + "\" ");
	}

	@Override
	public RunCondition copy() {
		RunItemStartedDependency copy = new RunItemStartedDependency(mLogger);
		copy.copyFrom(this);
		copy.mSecondsSinceStart = mSecondsSinceStart;
		return copy;
	}

	public static RunCondition processStartedCondition(Node node, ClientLogger logger) {
		RunItemStartedDependency dependency = new RunItemStartedDependency(logger);
		NamedNodeMap attributes = node.getAttributes();
		dependency.processJobAttributes(attributes);
		dependency.mSecondsSinceStart = ExecutionItem.getIntFromNodeMap(attributes, XML_Seconds_Tag, 0, logger);
		return dependency;
	}
}
