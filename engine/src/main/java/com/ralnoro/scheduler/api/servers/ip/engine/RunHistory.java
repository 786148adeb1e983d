/*
 * Writes and reads the fields shared by every history record: completion code, item ID, name,
 * user, and start and finish times. toSerializedForm appends each field as separator, tag and
 * value, and createFromData finds each tag in a line and parses its value back, so both must use
 * the same tags. Text values are escaped on the way out and unescaped on the way in, so a value
 * never holds a separator that would cut its field short.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.Calendar;
import java.util.logging.Level;

/**
 * Base of the history records of a run item (a job or a flow). A record is one line of
 * separator-delimited "Tag=value" fields; values are escaped so they hold no separator or line end.
 */
public class RunHistory {

	/**
	 * Separates the fields of a record (a single character, split on as "\\" + separator).
	 */
	public static final String HistorySeparator = "|";

	/**
	 * Each tag starts with the separator, so indexOf can only match it at a field boundary and
	 * never inside an escaped value.
	 */
	private static final String Completion_Tag = HistorySeparator + "CC=";
	private static final String ItemID_Tag = HistorySeparator + "ItemID=";
	private static final String Name_Tag = HistorySeparator + "Name=";
	private static final String User_Tag = HistorySeparator + "User=";
	private static final String Start_Tag = HistorySeparator + "Start=";
	private static final String Finish_Tag = HistorySeparator + "Finish=";

	protected int mCompletionCode;
	protected String mUniqueItemID = "";
	protected String mItemName = "";
	protected String mUserName = "";
	protected Calendar mStartTime;
	protected Calendar mFinishTime;
	protected ClientLogger mLogger;

	public RunHistory(ClientLogger logger) {
		mLogger = logger;
	}

	public RunHistory(RunningItem item, ClientLogger logger) {
		mLogger = logger;
		mCompletionCode = item.getCompletionCode();
		mUniqueItemID = item.getUniqueID();
		mItemName = item.getName();
		mUserName = item.getUserName();
		mStartTime = item.getStartTime();
		mFinishTime = item.getFinishTime();
	}

	/**
	 * Appends the fields with no line end; e.g. code 4, ID "j1", name "a|b", user "u" and no times
	 * give "|CC=4|ItemID=j1|Name=a%7Cb|User=u|Start=|Finish=". Times are epoch milliseconds and
	 * are empty when unset.
	 */
	protected void toSerializedForm(StringBuffer buffer) {
		buffer.append(Completion_Tag).append(mCompletionCode);
		buffer.append(ItemID_Tag).append(getEscapedString(mUniqueItemID));
		buffer.append(Name_Tag).append(getEscapedString(mItemName));
		buffer.append(User_Tag).append(getEscapedString(mUserName));
		buffer.append(Start_Tag).append(mStartTime == null ? "" : Long.toString(mStartTime.getTimeInMillis()));
		buffer.append(Finish_Tag).append(mFinishTime == null ? "" : Long.toString(mFinishTime.getTimeInMillis()));
	}

	public void createFromData(String line) {
		try {
			// Integer.parseInt throws NumberFormatException on a missing (null) or non-numeric
			// value, so a bad CC field is only logged and the code keeps its previous value.
			mCompletionCode = Integer.parseInt(GetParameterFromHistoryLine(line, Completion_Tag));
		} catch (NumberFormatException e) {
			mLogger.logMessage(Level.WARNING, e);
		}
		// A missing text field becomes an empty string, because getUnescapedString maps null to
		// "".
		mUniqueItemID = getUnescapedString(GetParameterFromHistoryLine(line, ItemID_Tag));
		mItemName = getUnescapedString(GetParameterFromHistoryLine(line, Name_Tag));
		mUserName = getUnescapedString(GetParameterFromHistoryLine(line, User_Tag));
		// A missing or empty time becomes null; a non-numeric one throws NumberFormatException out
		// of this method.
		mStartTime = toCalendar(GetParameterFromHistoryLine(line, Start_Tag));
		mFinishTime = toCalendar(GetParameterFromHistoryLine(line, Finish_Tag));
	}

	private static Calendar toCalendar(String millis) {
		if (millis == null || millis.length() == 0) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(millis));
		return c;
	}

	/**
	 * @return the value that follows tag up to the next separator, or null if the line has no tag
	 */
	public static String GetParameterFromHistoryLine(String line, String tag) {
		int start = line.indexOf(tag);
		if (start < 0) {
			return null;
		}
		start += tag.length();
		int end = line.indexOf(HistorySeparator, start);
		return end < 0 ? line.substring(start) : line.substring(start, end);
	}

	public static String getEscapedString(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if (ch == '%' || ch == '|' || ch == '\n' || ch == '\r') {
				// Writes the character as '%' and two upper-case hex digits. '%' itself is escaped
				// too, so unescaping never mistakes a literal percent sign for an escape.
				buffer.append(String.format("%%%02X", (int) ch));
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

	public static String getUnescapedString(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer buffer = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// A '%' is decoded only when two characters follow it; with fewer it is copied as is,
			// and non-hex digits make parseInt throw.
			if (ch == '%' && i + 2 < value.length()) {
				buffer.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}

	public int getCompletionCode() {
		return mCompletionCode;
	}

	public String getUniqueItemID() {
		return mUniqueItemID;
	}

	public String getItemName() {
		return mItemName;
	}

	public String getUserName() {
		return mUserName;
	}

	public Calendar getStartTime() {
		return mStartTime;
	}

	public Calendar getFinishTime() {
		return mFinishTime;
	}
}
