package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Calendar;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds once the item it depends on has finished with a status in the mask: 32 success (done),
 * 128 warning (exited with code 1), 4 failure (any other exit code, killed or failed to run).
 * Once the item has finished with another status, the dependency never holds.
 */
public class RunItemStatusDependency extends JobDependency {

	private static final String XML_Mask_Tag = "Mask";

	private int mStatusMask;

	public RunItemStatusDependency(ClientLogger logger) {
		super(logger);
	}

	public void setStatusMask(int statusMask) {
		mStatusMask = statusMask;
	}

	private static int getStatus(RunningItem item) {
		if (item.getCompletionCode() == 4) {
			return 32;
		}
		int exitCode = item instanceof RunningJob ? ((RunningJob) item).getReturnCode() : ((RunningFlow) item).getExitCode();
		return item.getCompletionCode() == 2 && exitCode == 1 ? 128 : 4;
	}

	@Override
	protected int checkItem(RunningItem item, Calendar now) {
		if (!item.isFinished()) {
			return CanRunNow_NO;
		}
		return (getStatus(item) & mStatusMask) != 0 ? CanRunNow_YES : CanRunNow_NEVER;
	}

	@Override
	public void serialize(BufferedWriter writer) throws IOException {
		serializeJobDependency(writer, "RunItemStatusDependency", XML_Mask_Tag + "=\"" + mStatusMask + "\" ");
	}

	@Override
	public RunCondition copy() {
		RunItemStatusDependency copy = new RunItemStatusDependency(mLogger);
		copy.copyFrom(this);
		copy.mStatusMask = mStatusMask;
		return copy;
	}

	public static RunCondition processStatusCondition(Node node, ClientLogger logger) {
		RunItemStatusDependency dependency = new RunItemStatusDependency(logger);
		NamedNodeMap attributes = node.getAttributes();
		dependency.processJobAttributes(attributes);
		dependency.mStatusMask = ExecutionItem.getIntFromNodeMap(attributes, XML_Mask_Tag, 0, logger);
		return dependency;
	}
}
