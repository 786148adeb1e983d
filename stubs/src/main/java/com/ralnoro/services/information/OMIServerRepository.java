/*
 * Stand-in for the information services' OMIServerRepository: a repository of a metadata server.
 */
package com.ralnoro.services.information;

public class OMIServerRepository
{
	private final String m_id;

	OMIServerRepository(String id)
	{
		m_id = id;
	}

	/** The repository's full id, A0000001.xxxxxxxx. */
	public String getDefaultRepositoryId()
	{
		return m_id;
	}
}
