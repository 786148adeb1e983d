/*
 * Static helpers for scheduled jobs: a name check, the invalid-character set taken from deployed
 * flows, and a command line update on a metadata object.
 */
package com.ralnoro.scheduler.api.servers.ip;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.scheduler.api.oma.DeployedFlow;
import com.ralnoro.scheduler.api.oma.DeployedJob;

import java.io.IOException;

public class IPJob 
{
	private IPJob()
	{		
	}

	public static boolean isValidName(String name) 
	{
		if (name.length() > 0)
		{
			return true;
		}
		return false;
	}

	public static String getInValidChars() 
	{		
		return(DeployedFlow.getInvalidChars());
	}

	public static boolean updateCmdLine(Root sasmetaObj, String CmdLine) {
		
		try {
			return DeployedJob.setSchedulingDetails((TransformationStep) sasmetaObj, CmdLine);
		} catch (MdException ex) {
			// Metadata and I/O failures are reported as false rather than thrown.
			return false;
		} catch (IOException ex) {
			return false;
		}
	}
}
