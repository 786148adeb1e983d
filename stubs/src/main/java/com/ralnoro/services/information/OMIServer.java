/*
 * Stand-in for the information services' OMIServer: the metadata server a user signs on to. It
 * opens the repository file of the metadata stand-in (see MdFactoryImpl) and keeps the password
 * the user signed on with, encoded, as that user's stored credentials. Sign-in is not rebuilt:
 * the credentials given are accepted.
 */
package com.ralnoro.services.information;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdFactoryImpl;
import com.ralnoro.services.ServiceException;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;

import java.rmi.RemoteException;


public class OMIServer
{
	/** The name of the repository the server calls its foundation repository. */
	public static final String FOUNDATION = "Foundation";

	private final MdFactory m_factory = new MdFactoryImpl();
	private final String m_user;
	private final String m_credentials;

	public OMIServer(String host, String port, String user, String password) throws ServiceException
	{
		try
		{
			m_factory.makeOMRConnection(host, port, user, password);
			m_user = user;
			m_credentials = password == null ? null : SasPasswordString.encode(password);
		}
		catch (MdException | RemoteException | SasPasswordEncodingException e)
		{
			throw new ServiceException(e.getMessage(), e);
		}
	}

	public MdFactory getMdFactory()
	{
		return m_factory;
	}

	public OMIServerRepository getFoundationRepository() throws ServiceException, RemoteException
	{
		try
		{
			return new OMIServerRepository(m_factory.getRepositoryUtil().getRepositoryIDFromName(FOUNDATION));
		}
		catch (MdException e)
		{
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/** The encoded password stored for the user. */
	public String getCredentials(String user) throws ServiceException
	{
		if (m_user == null || !m_user.equals(user))
		{
			throw new ServiceException("No credentials stored for " + user);
		}
		return m_credentials;
	}
}
