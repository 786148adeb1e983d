// Stand-in for the service registry client (com.ralnoro.svcs.commons.webservice.omrclient). No
// remote registry can be had here; the services a client looks up run in this process, so the
// registry is the in-process one, unless the property com.ralnoro.svcs.registry.url names another.
package com.ralnoro.svcs.commons.webservice.omrclient;

/**
 * Finds the address of the service registry that a signed-in user reaches the services through.
 */
public class ServiceRegistryHelper
{
	public static final String InProcessRegistry = "vm://localhost/registry";

	/**
	 * @param userContext the user's context; the in-process registry serves every user
	 */
	public static String getClientAccessURL(Object userContext)
	{
		return System.getProperty("com.ralnoro.svcs.registry.url", InProcessRegistry);
	}
}
