/*
 * Stand-in for the workspace server's StreamOpenMode: how a fileref's text stream is opened.
 */
package com.ralnoro.iom.SAS;

public enum StreamOpenMode
{
	StreamOpenModeForReading,
	/** Replaces what the file held. */
	StreamOpenModeForWriting
}
