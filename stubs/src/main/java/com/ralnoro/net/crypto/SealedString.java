/*
 * Stand-in for the network library's SealedString: a password handed from one part of the program
 * to another. The stand-in keeps it in memory as given.
 */
package com.ralnoro.net.crypto;

public class SealedString
{
	private final String m_value;

	public SealedString(String value)
	{
		m_value = value;
	}

	public String getString()
	{
		return m_value;
	}

	public char[] getCharacters()
	{
		return m_value.toCharArray();
	}

	@Override
	public String toString()
	{
		return m_value;
	}
}
