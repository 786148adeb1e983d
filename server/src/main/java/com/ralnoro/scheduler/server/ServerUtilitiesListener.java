package com.ralnoro.scheduler.server;

import java.rmi.RemoteException;
import java.util.EventObject;

/**
 * Receives the JFJob changes ServerUtilities hears from the metadata factory. A created event
 * carries the new flow's FlowInfo; deleted and modified events carry the object's id.
 */
public interface ServerUtilitiesListener {
	public void ObjectsCreated(EventObject obj) throws RemoteException;

	public void ObjectsDeleted(EventObject obj) throws RemoteException;

	public void ObjectsModified(EventObject obj) throws RemoteException;
}
