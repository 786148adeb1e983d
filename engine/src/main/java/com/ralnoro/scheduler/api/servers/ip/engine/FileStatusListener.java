package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A condition that watches a file; the flow manager refreshes it on its file-check period.
 */
public interface FileStatusListener {
	String getFilePath();

	/**
	 * Checks the file again and caches the result.
	 * 
	 * @return the cached status after the check
	 */
	boolean updateStatus();
}
