package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * A job or subflow running now: its name and the user it runs as. Its text form, used in lists,
 * is "name (user)".
 */
public class RunHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String itemNameDataBinding;
	protected String userNameDataBinding;

	public void setItemNameDataBinding(String name) {
		itemNameDataBinding = name;
	}

	public void setUniqueIdDataBinding(String id) {
	}

	public void setUserNameDataBinding(String user) {
		userNameDataBinding = user;
	}

	public void setParentNameDataBinding(String parent) {
	}

	@Override
	public String toString() {
		return GeneralUtilities.text(Locale.getDefault(), "RunHistory.toString.fmt", itemNameDataBinding, userNameDataBinding);
	}
}
