/*
 * Stand-in for the utility library's SasPasswordEncodingException: a password that cannot be
 * encoded or decoded.
 */
package com.ralnoro.util;

public class SasPasswordEncodingException extends Exception
{
	public SasPasswordEncodingException(String message)
	{
		super(message);
	}
}
