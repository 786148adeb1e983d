/*
 * Stand-in for the metadata client's StepPrecedence: one dependency between flow steps.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface StepPrecedence extends Root
{
	AssociationList getPredecessors() throws RemoteException;

	AssociationList getSuccessors() throws RemoteException;
}
