package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.logging.Level;

/**
 * The engine's logging sink. Levels are java.util.logging levels.
 */
public interface ClientLogger {
	void logMessage(Level level, String message);

	void logMessage(Level level, Throwable t);
}
