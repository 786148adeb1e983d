package com.ralnoro.scheduler.model;

import java.util.List;

/**
 * What a deployment (or redeployment) of jobs works from: the batch server, folder and directory
 * to deploy to, the source files and the names of the deployed jobs to make (the two lists are
 * parallel), the jobs they are made for, and the JCL template where the server needs one.
 */
public interface DeployedJobInterface {

	public String getTitle();

	public BatchServerInfo getBatchServer();

	public SASFolder getSASFolder();

	public DirectoryInfo getSelectedDirectory();

	public int getNumberOfDirectories();

	public String[] getSourceFileNames();

	public String[] getDeployedJobNames();

	public List<DisplayInfo> getAssociatedJobs();

	public List<JobInfo> getDeployedJobs();

	/** The program text to deploy when there is no source file, or null. */
	public String getFileContent();

	public String getJCL();

	public String getJCLPath();

	/** The JCL for a source file made from the template. */
	public String GenerateJCLFromTemplate(String filepath, String template);
}
