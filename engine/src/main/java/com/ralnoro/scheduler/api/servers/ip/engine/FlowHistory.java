package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The history record of one flow instance: a "Type=Flow" line followed by one line per sub-item
 * (the jobs' JobHistory records and "Type=SubFlow" lines for nested flows).
 */
public class FlowHistory extends RunHistory {

	private static final String Type_Tag = HistorySeparator + "Type=";
	private static final String ID_Tag = HistorySeparator + "ID=";
	private static final String FlowID_Tag = HistorySeparator + "FlowID=";
	private static final String ExitCode_Tag = HistorySeparator + "EC=";
	private static final String Public_Tag = HistorySeparator + "Public=";

	private String mID = "";
	private String mFlowID = "";
	private int mExitCode;
	private boolean mPublicHistory;
	private String mType = "Flow";
	private List<RunHistory> mSubHistories = new ArrayList<RunHistory>();

	public FlowHistory(ClientLogger logger) {
		super(logger);
	}

	public FlowHistory(RunningFlow flow, ClientLogger logger) {
		this(flow, logger, true);
	}

	private FlowHistory(RunningFlow flow, ClientLogger logger, boolean withSubItems) {
		super(flow, logger);
		mID = flow.getID();
		mFlowID = flow.getFlowID();
		mExitCode = flow.getExitCode();
		mPublicHistory = flow.isPublicHistory();
		if (flow.getParent() != null) {
			mType = "SubFlow";
		}
		if (withSubItems) {
			addSubHistories(flow, logger);
		}
	}

	private void addSubHistories(RunningFlow flow, ClientLogger logger) {
		for (RunningItem item : flow.getSubItems()) {
			if (item instanceof RunningJob) {
				mSubHistories.add(new JobHistory((RunningJob) item, logger));
			} else {
				mSubHistories.add(new FlowHistory((RunningFlow) item, logger, false));
				addSubHistories((RunningFlow) item, logger);
			}
		}
	}

	protected void toSerializedForm(StringBuffer buffer) {
		buffer.append(Type_Tag).append(mType);
		buffer.append(ID_Tag).append(getEscapedString(mID));
		buffer.append(FlowID_Tag).append(getEscapedString(mFlowID));
		buffer.append(ExitCode_Tag).append(mExitCode);
		buffer.append(Public_Tag).append(mPublicHistory);
		super.toSerializedForm(buffer);
		buffer.append(HistorySeparator);
	}

	/**
	 * @return this record and its sub-item records, one line each
	 */
	public String toSerializedForm() {
		StringBuffer buffer = new StringBuffer();
		toSerializedForm(buffer);
		buffer.append('\n');
		for (RunHistory sub : mSubHistories) {
			sub.toSerializedForm(buffer);
			buffer.append('\n');
		}
		return buffer.toString();
	}

	public void createFromData(String line) {
		mType = GetParameterFromHistoryLine(line, Type_Tag);
		mID = getUnescapedString(GetParameterFromHistoryLine(line, ID_Tag));
		mFlowID = getUnescapedString(GetParameterFromHistoryLine(line, FlowID_Tag));
		try {
			mExitCode = Integer.parseInt(GetParameterFromHistoryLine(line, ExitCode_Tag));
		} catch (NumberFormatException e) {
			mLogger.logMessage(Level.WARNING, e);
		}
		mPublicHistory = Boolean.parseBoolean(GetParameterFromHistoryLine(line, Public_Tag));
		super.createFromData(line);
	}

	/**
	 * Reads the records of a history store, newest first as stored.
	 * 
	 * @param flowID only records of this flow, or null for all
	 * @param count at most this many records, or all if count <= 0
	 */
	public static List<FlowHistory> GetHistoriesOfFlow(BufferedReader reader, String flowID, int count, ClientLogger logger)
			throws IOException {
		List<FlowHistory> results = new ArrayList<FlowHistory>();
		FlowHistory current = null;
		String line;
		while ((line = reader.readLine()) != null) {
			String type = GetParameterFromHistoryLine(line, Type_Tag);
			if ("Flow".equals(type)) {
				current = null;
				if (count > 0 && results.size() >= count) {
					break;
				}
				FlowHistory history = new FlowHistory(logger);
				history.createFromData(line);
				if (flowID == null || flowID.equals(history.getFlowID())) {
					current = history;
					results.add(history);
				}
			} else if (current != null && type != null) {
				RunHistory sub = "Job".equals(type) ? new JobHistory(logger) : new FlowHistory(logger);
				sub.createFromData(line);
				current.mSubHistories.add(sub);
			}
		}
		return results;
	}

	/**
	 * @return the first record held in data, or null if there is none
	 */
	public static FlowHistory GetHistoryFromString(String data, ClientLogger logger) throws IOException {
		List<FlowHistory> histories = GetHistoriesOfFlow(new BufferedReader(new StringReader(data)), null, 1, logger);
		return histories.isEmpty() ? null : histories.get(0);
	}

	/**
	 * @return the flow instance ID
	 */
	public String getID() {
		return mID;
	}

	public String getFlowID() {
		return mFlowID;
	}

	public int getExitCode() {
		return mExitCode;
	}

	public boolean isPublicHistory() {
		return mPublicHistory;
	}

	/**
	 * @return the records of the sub-items (jobs and nested flows), in flow order
	 */
	public List<RunHistory> getSubHistories() {
		return mSubHistories;
	}
}
