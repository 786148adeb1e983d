/*
 * Stand-in for the user services' user context: the user signed on to an OMIServer, with one
 * login in the default authentication domain "DefaultAuth" holding the password given at sign-on.
 */
package com.ralnoro.services.user;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.OMIServer;

import java.util.List;

public class UserContext implements UserContextInterface
{
	public static final String DEFAULT_DOMAIN = "DefaultAuth";

	private final OMIServer m_server;
	private final String m_name;
	private final UserIdentityInterface m_identity;

	public UserContext(OMIServer server, String name) throws ServiceException
	{
		m_server = server;
		m_name = name;
		String credential = server.getCredentials(name);
		m_identity = new UserIdentityInterface()
		{
			public String getDomain()
			{
				return DEFAULT_DOMAIN;
			}

			public Object getPrincipal()
			{
				return m_name;
			}

			public String getResolvedUserName()
			{
				return m_name;
			}

			public Object getCredential()
			{
				return credential;
			}
		};
	}

	public String getName()
	{
		return m_name;
	}

	public String getResolvedUserId()
	{
		return m_name;
	}

	public Object getAuthServer()
	{
		return m_server;
	}

	public List<UserIdentityInterface> getIdentities()
	{
		return List.of(m_identity);
	}

	public UserIdentityInterface getIdentityByDomain(String domain)
	{
		return domain == null || domain.isEmpty() || DEFAULT_DOMAIN.equals(domain) ? m_identity : null;
	}

	/** Kept only: the stand-in's servers accept the credentials given and never ask for more. */
	public void setChallengeCallbackHandler(Object handler)
	{
	}
}
