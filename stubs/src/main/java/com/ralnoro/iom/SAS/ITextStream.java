/*
 * Stand-in for the workspace server's ITextStream: text read from or written to a fileref.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

public interface ITextStream
{
	/** Up to numChars characters; an empty string at the end of the file. */
	String Read(int numChars) throws GenericError;

	void Write(String text) throws GenericError;

	void Close() throws GenericError;
}
