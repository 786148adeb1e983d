package com.ralnoro.scheduler.visuals.swing;

/**
 * Choices of the deploy-job panel. The preserve values are put as the name of the batch server or
 * folder chosen for a redeployment, and mean that each job keeps its own.
 */
public class DeployJobPanel
{
	public static final String BATCHSERVER_PRESERVE_PREVIOUS_VALUE = "<Keep each job's batch server>";
	public static final String FOLDER_PRESERVE_PREVIOUS_VALUE = "<Keep each job's folder>";
}
