/*
 * Stand-in for the session services' SessionContextInterface: a signed-on session.
 */
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionContextInterface
{
	UserContextInterface getUserContext() throws RemoteException;
}
