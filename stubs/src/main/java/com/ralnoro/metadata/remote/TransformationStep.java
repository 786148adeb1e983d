/*
 * Stand-in for the metadata client's TransformationStep: one step of a flow, pointing at the job
 * it runs and at the precedences that join it to other steps.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface TransformationStep extends Root
{
	AssociationList getTransformations() throws RemoteException;

	AssociationList getSuccessorDependencies() throws RemoteException;
}
