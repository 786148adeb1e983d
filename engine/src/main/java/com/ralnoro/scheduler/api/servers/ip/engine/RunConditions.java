/*
 * Evaluates a group of sub-conditions as one condition, combining their results with AND or OR and
 * merging their next-check times and trigger times. Groups can nest, since each sub-condition is
 * itself a RunCondition. serialize writes a RunConditions element with an And attribute followed
 * by each child, and processConditions rebuilds a group from such an element; copy and
 * recalculateID walk the children the same way.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A group of conditions combined with AND (all must hold) or OR (one must). An empty group holds
 * at once; an item's default run conditions are an empty group.
 */
public class RunConditions extends RunCondition {

	private static final String XML_RunConditions_Tag = "RunConditions";
	private static final String XML_And_Tag = "And";

	private boolean mAnd = true;
	private List<RunCondition> mSubConditions = new ArrayList<RunCondition>();

	public RunConditions(ClientLogger logger) {
		super(logger);
	}

	/**
	 * @param and true to combine the conditions with AND, false for OR
	 */
	public void setCombinationType(boolean and) {
		mAnd = and;
	}

	public void addCondition(RunCondition condition) {
		if (condition != null) {
			mSubConditions.add(condition);
		}
	}

	public List<RunCondition> getSubConditions() {
		return mSubConditions;
	}

	@Override
	public int canExecute(FlowManager manager, Calendar currentTime, Map<String, Long> usedTriggers,
			Map<String, Long> triggerTimes, Calendar nextExecuteTime, boolean runNow) {
		// An empty group returns YES without setting nextExecuteTime or triggerTimes.
		if (mSubConditions.isEmpty()) {
			return CanRunNow_YES;
		}
		int yes = 0;
		int never = 0;
		// Trigger times to report: those of every YES child under AND, but only the first YES
		// child's under OR.
		Map<String, Long> used = new HashMap<String, Long>();
		Calendar next = null;
		for (RunCondition condition : mSubConditions) {
			// Each child gets its own copy of currentTime to move forward, and only when the
			// caller wants a next time; currentTime must then be non-null.
			Calendar subNext = nextExecuteTime == null ? null : (Calendar) currentTime.clone();
			Map<String, Long> subUsed = new HashMap<String, Long>();
			int result = condition.canExecute(manager, currentTime, usedTriggers, subUsed, subNext, runNow);
			if (result == CanRunNow_YES) {
				yes++;
				if (mAnd || yes == 1) {
					used.putAll(subUsed);
				}
			} else if (result == CanRunNow_NEVER) {
				never++;
			}
			// The earliest child time strictly after currentTime wins, and a child that left its
			// copy unchanged is ignored. For example, at 10:00 with children at 10:30 and 11:00,
			// next becomes 10:30.
			if (subNext != null && subNext.after(currentTime) && (next == null || subNext.before(next))) {
				next = subNext;
			}
		}
		if (nextExecuteTime != null && next != null) {
			nextExecuteTime.setTimeInMillis(next.getTimeInMillis());
		}
		// Example: an AND of three children with two YES and one NO gives NO, and with one NEVER
		// in place of the NO it gives NEVER. An OR is NEVER only when every child is NEVER.
		boolean holds = mAnd ? yes == mSubConditions.size() : yes > 0;
		if (holds) {
			if (triggerTimes != null) {
				triggerTimes.putAll(used);
			}
			return CanRunNow_YES;
		}
		return (mAnd ? never > 0 : never == mSubConditions.size()) ? CanRunNow_NEVER : CanRunNow_NO;
	}

	@Override
	void findRequiredFileTimers(boolean timeIsDominant, List<FileStatusListener> results) {
		for (RunCondition condition : mSubConditions) {
			condition.findRequiredFileTimers(timeIsDominant, results);
		}
	}

	@Override
	public void triggerHasBeenUsed() {
		for (RunCondition condition : mSubConditions) {
			condition.triggerHasBeenUsed();
		}
	}

	@Override
	public void recalculateID(String parentConditionID) {
		super.recalculateID(parentConditionID);
		for (RunCondition condition : mSubConditions) {
			// The group's own ID is recalculated first, so the children derive theirs from the new
			// mID.
			condition.recalculateID(mID);
		}
	}

	@Override
	public void serialize(BufferedWriter writer) throws IOException {
		writer.write("<" + XML_RunConditions_Tag + " ");
		serializeAttrs(writer);
		writer.write(XML_And_Tag + "=\"" + mAnd + "\">");
		writer.newLine();
		for (RunCondition condition : mSubConditions) {
			condition.serialize(writer);
		}
		writer.write("</" + XML_RunConditions_Tag + ">");
		writer.newLine();
	}

	@Override
	public RunCondition copy() {
		RunConditions copy = new RunConditions(mLogger);
		copy.copyFrom(this);
		copy.mAnd = mAnd;
		for (RunCondition condition : mSubConditions) {
			copy.mSubConditions.add(condition.copy());
		}
		return copy;
	}

	public static RunCondition processConditions(Node node, ClientLogger logger) {
		RunConditions conditions = new RunConditions(logger);
		conditions.processAttributes(node.getAttributes());
		// A missing And attribute keeps the AND default; only "true", in any letter case, selects
		// AND.
		Node and = node.getAttributes().getNamedItem(XML_And_Tag);
		if (and != null) {
			conditions.mAnd = Boolean.parseBoolean(and.getNodeValue());
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Null results for child nodes are dropped by addCondition.
			conditions.addCondition(processConditionDirectly(children.item(i), logger));
		}
		return conditions;
	}
}
