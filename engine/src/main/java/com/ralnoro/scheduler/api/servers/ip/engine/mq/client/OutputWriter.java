package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

/**
 * Sends a slice of a job's output stream back to the engine (QueueWriter sends it over JMS).
 */
public interface OutputWriter {
	void write(byte[] data, String streamID, String rendevousID, String outputName);
}
