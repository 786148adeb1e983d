/*
 * Holds the options of a history search and turns them into a single tagged string and back.
 * Parameters are read from that string with RunHistory's helpers, and the owner value is escaped
 * with them. For example, a count of 5 with no owner gives just "Count=5".
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * What a history search returns: at most countPerFlow records per flow (0 = all), of the flows
 * of one owner (null = all flows).
 */
public class HistorySearchOptions {

	private static final String Count_Tag = "Count=";
	/**
	 * The owner part starts with the history separator, so it can be found within the same line as
	 * the count.
	 */
	private static final String Owner_Tag = RunHistory.HistorySeparator + "Owner=";

	private int mCountPerFlow;
	private String mOwner;

	public int getCountPerFlow() {
		return mCountPerFlow;
	}

	public void setCountPerFlow(int countPerFlow) {
		mCountPerFlow = countPerFlow;
	}

	public String getOwner() {
		return mOwner;
	}

	public void setOwner(String owner) {
		mOwner = owner;
	}

	public String toSerializedForm() {
		// The owner part is left out when no owner is set; that is how the parser later yields a
		// null owner.
		return Count_Tag + mCountPerFlow + (mOwner == null ? "" : Owner_Tag + RunHistory.getEscapedString(mOwner));
	}

	public static HistorySearchOptions createFromSerializedForm(String data) {
		HistorySearchOptions options = new HistorySearchOptions();
		// The count is parsed as a plain integer.
		options.mCountPerFlow = Integer.parseInt(RunHistory.GetParameterFromHistoryLine(data, Count_Tag));
		String owner = RunHistory.GetParameterFromHistoryLine(data, Owner_Tag);
		options.mOwner = owner == null ? null : RunHistory.getUnescapedString(owner);
		return options;
	}
}
