package com.ralnoro.scheduler.api.servers.ip.engine.threadpool;

/**
 * A pooled thread as its users see it: waiting for the work it runs, and its priority.
 */
public interface WorkerThreadInterface {
	void waitForWorkToComplete(Runnable previousWorkAssignment, long timeoutMSec);

	void setPriority(int priority);
}
