/*
 * Stand-in for the metadata client's ServerContext: an application server context, holding the
 * logical servers and directories of a server.
 */
package com.ralnoro.metadata.remote;

public interface ServerContext extends ServerComponent
{
}
