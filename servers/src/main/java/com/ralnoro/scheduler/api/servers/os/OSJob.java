package com.ralnoro.scheduler.api.servers.os;

/**
 * Names of jobs run by the OS scheduler. A job name is written into the flow's shell script and
 * into its run log, so it may hold none of the characters that quote, separate or expand there.
 */
public class OSJob
{
	private static final String InvalidCharacters = "][:;)(#$/|'\"`\\";

	public static boolean isValidName(String name)
	{
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++)
		{
			if (InvalidCharacters.indexOf(name.charAt(i)) >= 0 || Character.isISOControl(name.charAt(i)))
				return false;
		}
		return true;
	}

	public static String getInValidChars()
	{
		return InvalidCharacters;
	}
}
