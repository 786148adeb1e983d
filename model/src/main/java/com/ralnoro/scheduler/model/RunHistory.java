package com.ralnoro.scheduler.model;

import java.io.Serializable;
import java.util.Locale;

/**
 * A job or subflow running now: its name, unique id, the user it runs as, and the flow it runs
 * in. Its text form, used in lists, is "name (user)".
 */
public class RunHistory implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String itemNameDataBinding;
	protected String uniqueIdDataBinding;
	protected String userNameDataBinding;
	protected String parentNameDataBinding;

	public void setItemNameDataBinding(String name) {
		itemNameDataBinding = name;
	}

	public void setUniqueIdDataBinding(String id) {
		uniqueIdDataBinding = id;
	}

	public void setUserNameDataBinding(String user) {
		userNameDataBinding = user;
	}

	public void setParentNameDataBinding(String parent) {
		parentNameDataBinding = parent;
	}

	@Override
	public String toString() {
		return GeneralUtilities.text(Locale.getDefault(), "RunHistory.toString.fmt", itemNameDataBinding, userNameDataBinding);
	}
}
