package com.ralnoro.scheduler.model;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The checked exception of the scheduling layer. Besides its message it can keep the owner class,
 * the bundle key and the arguments the message was made from, so that the message can be formed
 * again in the current default locale from the PropertyBundle of the owner's package.
 */
public class SchedulerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Class<?> m_owner;
	private final String m_bundleKey;
	private final Object[] m_args;

	public SchedulerException() {
		this(null, null, null, null);
	}

	public SchedulerException(String msg) {
		this(msg, null, null, null);
	}

	public SchedulerException(String msg, Class<?> owner, String bundleKey, Object[] args) {
		super(msg);
		m_owner = owner;
		m_bundleKey = bundleKey;
		m_args = args;
	}

	/**
	 * The message formed anew from the owner's bundle in the default locale; the plain message
	 * where no key was given or the bundle does not hold it.
	 */
	@Override
	public String getLocalizedMessage() {
		if (m_owner == null || m_bundleKey == null)
			return getMessage();
		String strName = m_owner.getName();
		int idx = strName.lastIndexOf('.');
		String strBundlePath = (idx < 0 ? "" : strName.substring(0, idx + 1)) + "PropertyBundle";
		try {
			String pattern = ResourceBundle.getBundle(strBundlePath, Locale.getDefault(), m_owner.getClassLoader()).getString(m_bundleKey);
			return m_args == null ? pattern : MessageFormat.format(pattern, m_args);
		} catch (MissingResourceException e) {
			return getMessage();
		}
	}
}
