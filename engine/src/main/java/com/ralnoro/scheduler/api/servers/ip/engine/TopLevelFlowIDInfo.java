/*
 * Packs a flow's ID and name into one history-style line and reads them back, using RunHistory's
 * escaping and parameter lookup.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * The ID and name of a top-level flow, as listed to a session.
 */
public class TopLevelFlowIDInfo {

	private static final String ID_Tag = "ID=";
	/**
	 * Because the key starts with the history separator, the output reads ID=, the escaped ID, the
	 * separator, Name=, then the escaped name.
	 */
	private static final String Name_Tag = RunHistory.HistorySeparator + "Name=";

	private String mID;
	private String mName;

	public TopLevelFlowIDInfo(String id, String name) {
		mID = id;
		mName = name;
	}

	public String getID() {
		return mID;
	}

	public String toSerializedForm() {
		return ID_Tag + RunHistory.getEscapedString(mID) + Name_Tag + RunHistory.getEscapedString(mName);
	}

	/**
	 * Each value is looked up by its key and then unescaped; the logger is not used.
	 */
	public static TopLevelFlowIDInfo createFromSeralizedForm(String data, ClientLogger logger) {
		return new TopLevelFlowIDInfo(RunHistory.getUnescapedString(RunHistory.GetParameterFromHistoryLine(data, ID_Tag)),
				RunHistory.getUnescapedString(RunHistory.GetParameterFromHistoryLine(data, Name_Tag)));
	}
}
