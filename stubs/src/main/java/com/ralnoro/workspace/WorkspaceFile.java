/*
 * Stand-in for the console host's WorkspaceFile: a settings file of named properties (a
 * java.util.Properties file) that is opened, read and changed, then saved back.
 */
package com.ralnoro.workspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class WorkspaceFile
{
	private String m_path;
	private Properties m_props = new Properties();

	/** Reads the file at path, which later saves go to; a missing file starts empty. */
	public boolean openExisting(String path)
	{
		m_path = path;
		m_props.clear();
		if (!new File(path).isFile())
			return false;
		try (InputStream in = new FileInputStream(path))
		{
			m_props.load(in);
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	/** Writes the properties to the opened file, creating its folder when needed. */
	public boolean saveExisting()
	{
		File file = new File(m_path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			m_props.store(out, null);
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	public String getPropertyString(String key, String defaultValue)
	{
		return m_props.getProperty(key, defaultValue);
	}

	public void setPropertyString(String key, String value)
	{
		m_props.setProperty(key, value);
	}

	/** The stored number, or defaultValue when none is stored or it is not a number. */
	public int getPropertyInt(String key, int defaultValue)
	{
		try
		{
			return Integer.parseInt(m_props.getProperty(key, "").trim());
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	public void setPropertyInt(String key, int value)
	{
		m_props.setProperty(key, String.valueOf(value));
	}

	public boolean getPropertyBoolean(String key, boolean defaultValue)
	{
		String value = m_props.getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public void setPropertyBoolean(String key, boolean value)
	{
		m_props.setProperty(key, String.valueOf(value));
	}

	public void removeProperty(String key)
	{
		m_props.remove(key);
	}
}
