/*
 * Stand-in for the workspace server's IFileref: a named file on the server.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

public interface IFileref
{
	ITextStream OpenTextStream(StreamOpenMode mode, int bufferSize) throws GenericError;

	boolean FileExists() throws GenericError;

	void DeleteFile() throws GenericError;
}
