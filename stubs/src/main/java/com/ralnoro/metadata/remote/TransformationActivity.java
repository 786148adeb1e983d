/*
 * Stand-in for the metadata client's TransformationActivity: the steps of a flow.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TransformationActivity extends Transformation
{
	AssociationList getSteps() throws RemoteException;
}
