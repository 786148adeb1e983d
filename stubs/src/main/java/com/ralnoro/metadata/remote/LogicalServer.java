/*
 * Stand-in for the metadata client's LogicalServer: the logical server a batch server belongs to.
 */
package com.ralnoro.metadata.remote;

public interface LogicalServer extends ServerComponent
{
}
