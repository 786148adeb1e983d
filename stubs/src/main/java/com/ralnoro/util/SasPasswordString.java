/*
 * Stand-in for the utility library's SasPasswordString: stored passwords are kept encoded so they
 * are not read at a glance. The encoding is the stand-in's own and reversible: "{xb64}" followed
 * by the Base64 of the UTF-8 bytes, each XORed with 0x5A.
 */
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class SasPasswordString
{
	private static final String PREFIX = "{xb64}";

	public static boolean isEncoded(String password)
	{
		return password != null && password.startsWith(PREFIX);
	}

	public static String encode(String password) throws SasPasswordEncodingException
	{
		if (password == null)
		{
			throw new SasPasswordEncodingException("No password to encode");
		}
		return isEncoded(password) ? password : PREFIX + Base64.getEncoder().encodeToString(flip(password.getBytes(StandardCharsets.UTF_8)));
	}

	/** The plain password; a password that is not encoded comes back as it is. */
	public static String decode(String password) throws SasPasswordEncodingException
	{
		if (!isEncoded(password))
		{
			return password;
		}
		try
		{
			return new String(flip(Base64.getDecoder().decode(password.substring(PREFIX.length()))), StandardCharsets.UTF_8);
		}
		catch (IllegalArgumentException e)
		{
			throw new SasPasswordEncodingException("Not a valid encoded password");
		}
	}

	private static byte[] flip(byte[] bytes)
	{
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] ^= 0x5A;
		}
		return bytes;
	}
}
