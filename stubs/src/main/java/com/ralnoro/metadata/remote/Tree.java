/*
 * Stand-in for the metadata client's Tree: a folder. toString gives its name.
 */
package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

public interface Tree extends Root
{
	Tree getParentTree() throws RemoteException;

	AssociationList getSubTrees() throws RemoteException;
}
