// Stand-in for the platform job-flow server's client API (com.platform.LSFJobFlow.api). That server
// commands other machines and is not rebuilt here: this stand-in keeps what is submitted to it and
// answers from that.
package com.platform.LSFJobFlow.api;

/**
 * A file's state: type 0 exists, 1 size, 2 arrives, 3 age, compared by operator with a value.
 */
public class JFFileEvent extends JFEvent
{
	private static final String[] Kinds = { "file", "size", "arrival", "age" };

	public JFFileEvent(String file, int type, String operator, long value)
	{
		super(Kinds[type] + "(" + file + ")" + (operator != null ? " " + operator + " " + value : ""));
	}
}
