/*
 * Stand-in for the console host's IntObjPair: an index paired with an object, used to report
 * which child nodes were inserted or removed at which index. The stand-in host reads neither,
 * so neither is kept.
 */
package com.ralnoro.console.plugins;

public class IntObjPair
{
	public IntObjPair(int i, Object obj)
	{
	}
}
