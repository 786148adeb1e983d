/*
 * Stand-in for the console host's FilterUtil: where a product keeps its per-user settings files,
 * <user.home>/<product>/<version>/<file>.
 */
package com.ralnoro.filter.model;

import java.io.File;

public final class FilterUtil
{
	public static String getFilePath(String product, String version, String file)
	{
		return System.getProperty("user.home") + File.separator + product + File.separator + version
			+ File.separator + file;
	}
}
