/*
 * Stand-in for the metadata client's repository utility: finds the repository by name or id.
 * The stand-in's factory serves the one repository its file holds.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public class RepositoryUtil
{
	private final MdFactoryImpl m_factory;

	RepositoryUtil(MdFactoryImpl factory)
	{
		m_factory = factory;
	}

	/**
	 * The full id (A0000001.xxxxxxxx) of the repository with that name, compared without case; a
	 * null name stands for the one repository the file holds.
	 */
	public String getRepositoryIDFromName(String name) throws MdException, RemoteException
	{
		if (m_factory.getRepositoryId() == null || name != null && !m_factory.getRepositoryName().equalsIgnoreCase(name))
		{
			throw new MdException("Unknown repository: " + name);
		}
		return m_factory.getRepositoryId();
	}

	/** The repository with that full or short id. */
	public CMetadata getRepository(String id) throws MdException, RemoteException
	{
		m_factory.checkRepository(id);
		MdRecord rec = new MdRecord("RepositoryBase", m_factory.getRepositoryId());
		rec.m_attrs.put("Name", m_factory.getRepositoryName());
		return (CMetadata) new MdObjectStoreImpl(m_factory, null).add(rec, rec.copy());
	}
}
