package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A user known to an execution provider: ID, password and whether the user administers the engine.
 */
public class UserInfo {
	private String mUserID;
	private String mPassword;
	private boolean mAdministrator;

	public UserInfo(String userID, String password, boolean administrator) {
		mUserID = userID;
		mPassword = password;
		mAdministrator = administrator;
	}

	public String getUserID() {
		return mUserID;
	}

	public String getPassword() {
		return mPassword;
	}

	public boolean isAdministrator() {
		return mAdministrator;
	}
}
