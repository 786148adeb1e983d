/*
 * Stand-in for the console host's CustomViewInterface: a node's own view. It is implemented by
 * the java.awt.Component that the console shows in its view area when the node is selected.
 */
package com.ralnoro.console.plugins;

public interface CustomViewInterface
{
}
