package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A test on a finished item (e.g. its exit code).
 */
public interface HandlerCondition {
}
