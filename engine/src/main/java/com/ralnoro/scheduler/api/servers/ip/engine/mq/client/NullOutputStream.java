package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import java.io.OutputStream;

/**
 * Discards what a job writes to a stream that is not captured.
 */
public class NullOutputStream extends OutputStream {
	public void write(int b) {
	}

	public void write(byte[] buffer, int offset, int length) {
	}
}
