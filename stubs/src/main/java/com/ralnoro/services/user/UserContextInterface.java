/*
 * Stand-in for the user services' UserContextInterface: a signed-on user, the server that signed
 * the user on and the user's logins (identities) per authentication domain.
 */
package com.ralnoro.services.user;

import java.rmi.RemoteException;
import java.util.List;

public interface UserContextInterface
{
	String getName();

	String getResolvedUserId() throws RemoteException;

	/** The server that signed the user on, an OMIServer. */
	Object getAuthServer() throws RemoteException;

	List<UserIdentityInterface> getIdentities() throws RemoteException;

	/** The user's login for the domain ("" for the default one), or null. */
	UserIdentityInterface getIdentityByDomain(String domain) throws RemoteException;

	/** The handler asked for credentials a server wants; null for none. */
	void setChallengeCallbackHandler(Object handler) throws RemoteException;
}
