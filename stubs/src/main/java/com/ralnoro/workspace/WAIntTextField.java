/*
 * Stand-in for the console host's WAIntTextField: a text field holding a whole number.
 * getValue2 parses what was typed and rejects text that is not one (or a negative number when
 * negatives are not allowed).
 */
package com.ralnoro.workspace;

import javax.swing.JTextField;

public class WAIntTextField extends JTextField
{
	private static final long serialVersionUID = 1L;

	private boolean m_allowNegative;

	public WAIntTextField(boolean allowNegative)
	{
		m_allowNegative = allowNegative;
		setHorizontalAlignment(RIGHT);
	}

	public void setValue(int value)
	{
		setText(String.valueOf(value));
	}

	public int getValue2() throws IllegalIntegerException
	{
		String text = getText().trim();
		try
		{
			int value = Integer.parseInt(text);
			if (value >= 0 || m_allowNegative)
				return value;
		}
		catch (NumberFormatException ex)
		{
		}
		throw new IllegalIntegerException("\"" + text + "\" is not a valid "
			+ (m_allowNegative ? "" : "non-negative ") + "integer.");
	}

	public static class IllegalIntegerException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public IllegalIntegerException(String message)
		{
			super(message);
		}
	}
}
