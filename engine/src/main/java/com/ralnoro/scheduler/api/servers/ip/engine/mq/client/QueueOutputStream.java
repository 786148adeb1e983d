package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * QueueOutputStream is a custom OutputStream designed to capture various
 * streams of output from a job (or a group process), either on a periodic
 * basis (based on the output buffer limits) or at the end of a job. The
 * captured output is handed to an OutputWriter.
 */
public class QueueOutputStream extends ByteArrayOutputStream
{
	/**
	 * Queue Writer, passed from the server, used for writing data back to the
	 * queue.
	 */
	private OutputWriter mWriter;

	/**
	 * Determines which stream type will be written to.
	 */
	private String mStreamType;
	
	/**
	 * String containing the rendevous ID back to the originating client.
	 */
	private String mRendevousID;

	/**
	 * String containing the name of the output area, if desired to save separate
	 * results to the server based on this variable.
	 */
	private String mOutputName;

	/**
	 * The number of bytes that should be written back whenever this buffer
	 * exceeds in size.
	 */
	private int mQueueBufferSize;

	/**
	 * The maximum number of output bytes to capture during its lifetime.
	 */
	private long mOutputLimit;

	/**
	 * The number of bytes currently captured by the stream
	 */
	private long mOutputCaptured;

	/**
	 * Constructor - Creates an OutputStream to capture the results from a
	 * process. Writes the output back to the remote queue when the buffer
	 * limit is reached.
	 *
	 * @param queueWriter The OutputWriter class to write the data
	 * @param streamType The type of stream to write
	 * @param rendevousID The rendevous ID to tell the server this process
	 *            is associated to
	 * @param outputAreaName The output area to save the output into. This
	 *            can be any arbitrary string, as long as the servers and
	 *            clients are in agreement to avoid lost data
	 * @param bufferSize The number of bytes to accumulate before writing data
	 *            (writing every byte individually is more costly)
	 * @param outputLimit The number of bytes to accumulate before simply
	 *            discarding input, used to control the maximum number
	 *            of bytes output by any process
	 */
	public QueueOutputStream(OutputWriter queueWriter, String streamType,
	 String rendevousID, String outputAreaName,
	 int bufferSize, long outputLimit)
	{
		mWriter = queueWriter;
		mStreamType = streamType;
		mRendevousID = rendevousID;
		mOutputName = outputAreaName;
		mQueueBufferSize = bufferSize;
		mOutputLimit = outputLimit;
		// Counts only bytes already handed to the writer; bytes still in the buffer are not
		// included, so the limit check lags behind the buffer.
		mOutputCaptured = 0;
	}

	/**
	 * Writes binary data to this buffer.
	 *
	 * @param buff  Byte buffer to send
	 * @param index Starting index
	 * @param bytes Number of bytes to write
	 */
	public synchronized void write(byte [] buff, int index, int bytes)
	{
		super.write(buff, index, bytes);
		flushIfNecessary(false, false); // Send to the writer as necessary
	}

	/**
	 * Writes binary data to this buffer.
	 *
	 * @param buff The byte to write
	 */
	public synchronized void write(int buff)
	{
		super.write(buff);
		flushIfNecessary(false, false);
	}

	/**
	 * Sends the data to the writer if we are at the buffer limit (or discards
	 * it if the output limit is reached or there is no output limit).
	 *
	 * @param force Set to true to write the stream whether we need to or not (even
	 * if buffer not full)
	 * @param streamClosing Set to true to inform flushIfNecessary that we're closing
	 * the stream, in which case we may be able to accept a zero byte stream
	 */
	private void flushIfNecessary(boolean force, boolean streamClosing)
	{
		// Check our limits, and if we are over them, discard the output
		// if not closing (if we are closing, we want to mark how
		// much output was truncated)
		if (!streamClosing && (mOutputCaptured >= mOutputLimit || mOutputLimit <= 0))
		{ // Output limit exceeded
			// The limit is tested against bytes already sent, so the last batch can overshoot it.
			// With a limit of 1000, 900 bytes sent and a 1024-byte batch size, 1025 or more bytes
			// still go out. A limit of zero or less discards everything.
			reset(); // Discard output
			return; // We're done here (nothing else works)
		}

		// Sends only once the buffer is strictly larger than the batch size: with a size of 1024,
		// the 1025th byte triggers the send. force and streamClosing send whatever is buffered.
		if (size() > mQueueBufferSize || force || streamClosing)
		{ // Buffer exceeded
			final byte [] batchResults = toByteArray();
		
			if (batchResults.length > 0)
			{ // Anything to send?
				// The count and reset happen before the writer call. The writer gets its own copy
				// from toByteArray, and bytes it drops are still counted.
				mOutputCaptured += batchResults.length;
				reset();
				mWriter.write(batchResults, mStreamType, mRendevousID,
					mOutputName);
			}
		}
	}

	/**
	 * Flushes the stream, sending the buffer to the writer
	 *
	 * @throws IOException if unable to flush the stream
	 */
	public void flush() throws IOException
	{
		// ByteArrayOutputStream inherits a flush that does nothing. The forced send below still
		// discards the buffer rather than sending it once the limit is reached.
		super.flush();
		flushIfNecessary(true, false);
	}

	/**
	 * Closes the stream, sending any last remaining buffers to the writer.
	 */
	public void close() throws IOException
	{
		// Applies the limit first, so anything buffered after the limit was reached is discarded
		// rather than sent with the end marker.
		flushIfNecessary(false, false); // Is it time to write?

		// We always want to write *some* results, so we're not surprised by
		// an attempt to read from a non-existant output field
		if (mOutputCaptured > 0 || size() > 0)
		{ // We have truncated output to mark? Or some left in the buffer?
			// Reached only if something was sent or is still buffered. With a limit of zero or
			// less both are zero here, so nothing at all is written, not even a marker.
			String endMessage = "<Job output end>";
			
			// Strictly greater: output that lands exactly on the limit gets the normal end marker.
			if (mOutputCaptured > mOutputLimit)
			{ // We truncated some output!
				endMessage = "<Job output truncated by job renderer " +
					"(exceeded renderer limit)>";
			}

			// Bypass the limit check so the end marker is kept
			byte [] endBytes = endMessage.getBytes();
			// getBytes uses the platform default charset. Writing through super skips
			// flushIfNecessary, so the marker only goes out with the final send.
			super.write(endBytes, 0, endBytes.length);
		}

		// We always want to write the stream if we're closing
		flushIfNecessary(true, true);
		// Closing a ByteArrayOutputStream has no effect, so later writes still buffer and are sent
		// only by another flush or close.
		super.close();
	}
	
	// Extra Accessors
	
	/**
	 * Retrieves the number of bytes this stream will save from the process.
	 *
	 * @return Number of maximum bytes to save from the process output 
	 */
	public long getOutputLimit()
	{
		return mOutputLimit;
	}
	
	/**
	 * Adjusts the number of bytes this stream will save from the process.
	 *
	 * @param outputLimit The new number of bytes to accept before discarding
	 */
	public void setOutputLimit(long outputLimit)
	{
		// Takes effect on the next write. A limit at or below the bytes already captured discards
		// all later output.
		mOutputLimit = outputLimit;
	}	
}
