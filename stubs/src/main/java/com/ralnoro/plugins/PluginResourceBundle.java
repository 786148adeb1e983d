/*
 * Stand-in for the console host's PluginResourceBundle: a plug-in's texts, read from the bundle
 * "PropertyBundle" of the given class's package (one bundle per package), in the default locale.
 */
package com.ralnoro.plugins;

import com.ralnoro.text.Message;

import java.util.Locale;
import java.util.ResourceBundle;

public class PluginResourceBundle
{
	private ResourceBundle m_bundle;

	public PluginResourceBundle(Class<?> cls)
	{
		m_bundle = ResourceBundle.getBundle(cls.getPackageName() + ".PropertyBundle", Locale.getDefault(),
			cls.getClassLoader());
	}

	public String getString(String key)
	{
		return m_bundle.getString(key);
	}

	/** The text under key with {0}, {1}... replaced by args (java.text.MessageFormat). */
	public String messageString(String key, Object... args)
	{
		return Message.format(m_bundle, key, args);
	}

	public String messageString(String key, String[] args)
	{
		return Message.format(m_bundle, key, args);
	}
}
