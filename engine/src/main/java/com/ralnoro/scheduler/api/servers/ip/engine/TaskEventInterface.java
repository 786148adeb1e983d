package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * Marks the tasks run on an item's events (see PostExecutionHandler).
 */
public interface TaskEventInterface {
}
