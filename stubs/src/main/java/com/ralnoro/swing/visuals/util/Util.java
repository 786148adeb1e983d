/*
 * Stand-in for the console host's Swing Util: labels carry their mnemonic as '&' before the
 * letter ("&New flow"); "&&" is a literal '&'. These split such a label for Swing.
 */
package com.ralnoro.swing.visuals.util;

public final class Util
{
	/** The label without its '&' markers: "&New flow" gives "New flow". */
	public static String getLabelWithoutMnemonic(String label)
	{
		StringBuilder sb = new StringBuilder(label.length());
		for (int i = 0; i < label.length(); i++)
		{
			char c = label.charAt(i);
			if (c == '&' && i + 1 < label.length())
				c = label.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}

	/** The key code of the mnemonic ('N' for "&New flow"), or 0 when there is none. */
	public static int getDisplayedMnemonic(String label)
	{
		int i = getDisplayedMnemonicIndex(label);
		return i < 0 ? 0 : Character.toUpperCase(getLabelWithoutMnemonic(label).charAt(i));
	}

	/** The mnemonic's index in the label without markers, or -1 when there is none. */
	public static int getDisplayedMnemonicIndex(String label)
	{
		for (int i = 0, shown = 0; i < label.length() - 1; i++, shown++)
		{
			if (label.charAt(i) == '&')
			{
				if (label.charAt(i + 1) != '&')
					return shown;
				i++;
			}
		}
		return -1;
	}
}
