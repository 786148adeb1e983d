package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream a running job's output is printed to: it passes writes, flushes and the close on to
 * the QueueOutputStream that slices the output onto the output queue.
 */
public class JobPrintStream2 extends OutputStream {

	private QueueOutputStream mQueueStream;

	public JobPrintStream2(QueueOutputStream queueStream) {
		mQueueStream = queueStream;
	}

	public void write(int b) throws IOException {
		mQueueStream.write(b);
	}

	public void write(byte[] buffer, int offset, int length) throws IOException {
		mQueueStream.write(buffer, offset, length);
	}

	public void flush() throws IOException {
		mQueueStream.flush();
	}

	public void close() throws IOException {
		mQueueStream.close();
	}
}
