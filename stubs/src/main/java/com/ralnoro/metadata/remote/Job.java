/*
 * Stand-in for the metadata client's Job: a job definition.
 */
package com.ralnoro.metadata.remote;

public interface Job extends Transformation
{
}
