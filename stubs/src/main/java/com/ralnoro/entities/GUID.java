/*
 * Stand-in for the entities library's GUID: new globally unique ids, 32 upper-case hex digits.
 */
package com.ralnoro.entities;

import java.util.UUID;

public final class GUID
{
	public static String newGUID()
	{
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
