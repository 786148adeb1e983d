/*
 * Stand-in for the metadata client's SyncStep: a step that only joins other steps.
 */
package com.ralnoro.metadata.remote;

public interface SyncStep extends TransformationStep
{
}
