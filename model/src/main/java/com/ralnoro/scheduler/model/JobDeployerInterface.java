package com.ralnoro.scheduler.model;

import java.util.List;

/**
 * Deploys jobs to batch servers, and the path and file helpers deployment needs.
 */
public interface JobDeployerInterface {

	public String createFullPath(String strDirectory, String strFilename, int host);

	public String createFullPath(FileInfo file, BatchServerInfo binfo);

	public char getPathSeparator(int targetOS);

	public String makeValidFileName(String name);

	public String normalizePath(String name, int targetOS);

	public String uniqueName(String name, String[] files);

	public List<?> getExistingDeploymentDirectories(BatchServerInfo batchserver);

	public SASFolder getFolder(String folderName);

	public FileInfo getSourceCodes(DisplayInfo job);

	public boolean checkConnectionToWorkspaceServer(BatchServerInfo batchserver);

	public String getJCLTemplate(BatchServerInfo batchserver);

	public boolean updateSASAppServerDirectories(BatchServerInfo bs, List<DirectoryInfo> dirs) throws SchedulerException;

	public SchedulerResultSet deploy(DeployedJobInterface dialog);

	public SchedulerResultSet redeploy(DeployedJobInterface dialog);
}
