package com.ralnoro.scheduler.api.servers.ip.engine;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * A test on a finished item (e.g. its exit code).
 */
public interface HandlerCondition {
	boolean isSatisfied(RunningItem completedItem);

	HandlerCondition copy();

	void serialize(BufferedWriter writer) throws IOException;
}
