/*
 * Stand-in for the workspace server's IFileService: names files on the server's file system.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

import org.omg.CORBA.StringHolder;

public interface IFileService
{
	/**
	 * Names the file at path as a fileref. An empty name gets a generated one; assignedName
	 * receives the name used. hostOptions may carry encoding="charset" for reading and writing.
	 */
	IFileref AssignFileref(String name, String deviceType, String path, String hostOptions, StringHolder assignedName) throws GenericError;

	void DeassignFileref(String name) throws GenericError;

	void DeleteFile(String path) throws GenericError;
}
