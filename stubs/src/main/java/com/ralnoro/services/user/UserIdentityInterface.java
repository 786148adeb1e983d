/*
 * Stand-in for the user services' UserIdentityInterface: one login of a user in an
 * authentication domain.
 */
package com.ralnoro.services.user;

import java.rmi.RemoteException;

public interface UserIdentityInterface
{
	String getDomain() throws RemoteException;

	/** The user id. */
	Object getPrincipal() throws RemoteException;

	String getResolvedUserName() throws RemoteException;

	/** The password, encoded with SasPasswordString. */
	Object getCredential() throws RemoteException;
}
