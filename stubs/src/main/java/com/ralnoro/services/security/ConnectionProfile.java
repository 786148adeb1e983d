/*
 * Stand-in for the security services' ConnectionProfile: a saved connection to a metadata server,
 * read from a properties file (keys host, port, userid, password).
 */
package com.ralnoro.services.security;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

public class ConnectionProfile
{
	private final Properties m_properties = new Properties();

	private ConnectionProfile()
	{
	}

	public static ConnectionProfile loadProfile(String file) throws IOException
	{
		ConnectionProfile profile = new ConnectionProfile();
		try (Reader in = Files.newBufferedReader(Paths.get(file)))
		{
			profile.m_properties.load(in);
		}
		return profile;
	}

	/** The value stored under key, or null. */
	public String getProperty(String key)
	{
		return m_properties.getProperty(key);
	}
}
