package com.ralnoro.scheduler.api.servers.ip.engine.threadpool;

/**
 * A pooled thread as its users see it: the work it runs, waiting for that work, and its priority.
 */
public interface WorkerThreadInterface {
	void executeAsynchronously(Runnable work);

	void waitForWorkToComplete(Runnable previousWorkAssignment);

	void waitForWorkToComplete(Runnable previousWorkAssignment, long timeoutMSec);

	void setPriority(int priority);
}
