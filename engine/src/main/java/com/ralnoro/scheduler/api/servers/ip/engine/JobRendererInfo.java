/*
 * Holds one job server's heartbeat figures and turns them into one line of text and back.
 * toSerializedForm writes six fields in the order name, application IDs, heartbeat time, active
 * count, cumulative count and uptime, and createFromData reads them back by position.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapshot of a job server (renderer) as its last heartbeat told it.
 */
public class JobRendererInfo {

	private static final String Sep = RunHistory.HistorySeparator;

	private String mRendererName;
	private List<String> mApplicationIDs;
	private long mLastHeartBeatTime;
	private int mActiveJobCount;
	private long mCumulativeJobCount;
	private long mUptime;

	public JobRendererInfo(String rendererName, List<String> applicationIDs, long lastHeartBeatTime, int activeJobCount,
			long cumulativeJobCount, long uptime) {
		mRendererName = rendererName;
		// The given list itself is kept, so later changes to it show through getApplicationIDs.
		mApplicationIDs = applicationIDs;
		mLastHeartBeatTime = lastHeartBeatTime;
		mActiveJobCount = activeJobCount;
		mCumulativeJobCount = cumulativeJobCount;
		mUptime = uptime;
	}

	public String getRendererName() {
		return mRendererName;
	}

	public List<String> getApplicationIDs() {
		return mApplicationIDs;
	}

	public long getLastHeartBeatTime() {
		return mLastHeartBeatTime;
	}

	public int getActiveJobCount() {
		return mActiveJobCount;
	}

	public long getCumulativeJobCount() {
		return mCumulativeJobCount;
	}

	public long getUptime() {
		return mUptime;
	}

	/**
	 * @return the fields separated by the history separator, the application IDs joined by ','
	 */
	public String toSerializedForm() {
		List<String> ids = new ArrayList<String>();
		for (String id : mApplicationIDs) {
			// After escaping, a comma inside an ID is written as %2C, so the ',' that joins the
			// IDs can still split them.
			ids.add(RunHistory.getEscapedString(id).replace(",", "%2C"));
		}
		return RunHistory.getEscapedString(mRendererName) + Sep + String.join(",", ids) + Sep + mLastHeartBeatTime + Sep
				+ mActiveJobCount + Sep + mCumulativeJobCount + Sep + mUptime;
	}

	public static JobRendererInfo createFromData(String data) {
		// The backslash quotes the separator for the regex, and the limit of -1 keeps empty
		// trailing fields; fewer than six parts, or a non-numeric count, throws.
		String[] parts = data.split("\\" + Sep, -1);
		List<String> ids = new ArrayList<String>();
		// An empty ID field gives an empty list rather than a list holding one empty ID.
		for (String id : parts[1].length() == 0 ? new String[0] : parts[1].split(",")) {
			ids.add(RunHistory.getUnescapedString(id));
		}
		return new JobRendererInfo(RunHistory.getUnescapedString(parts[0]), ids, Long.parseLong(parts[2]),
				Integer.parseInt(parts[3]), Long.parseLong(parts[4]), Long.parseLong(parts[5]));
	}
}
