/*
 * Stand-in for the workspace server's IWorkspace: a session on the workspace server, which in the
 * stand-in runs in this process on this machine's file system (LocalWorkspace).
 */
package com.ralnoro.iom.SAS;

public interface IWorkspace
{
	IFileService FileService();

	void Close();
}
