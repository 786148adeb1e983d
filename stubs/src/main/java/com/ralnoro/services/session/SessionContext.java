/*
 * Stand-in for the session services' session: the session of one signed-on user.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

public class SessionContext implements SessionContextInterface
{
	private final UserContextInterface m_user;

	public SessionContext(UserContextInterface user)
	{
		m_user = user;
	}

	public UserContextInterface getUserContext()
	{
		return m_user;
	}
}
