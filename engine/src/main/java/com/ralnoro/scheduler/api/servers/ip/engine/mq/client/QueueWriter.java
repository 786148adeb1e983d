package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import javax.jms.JMSException;
import javax.jms.Message;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessagePostProcessor;

/**
 * QueueWriter is designed to take an OutputStream to be written, and
 * transfer the data to the remote queue.
 */
public class QueueWriter implements OutputWriter
{
	/**
	 * The results queue, used to write the client response (created by us)
	 * back to the client.
	 */
	protected JmsTemplate mResultsQueue;

	/**
	 * This contains the unique ID of this server/queue which will be
	 * stored into the messages being transmitted to the client, in order
	 * to identify this connection to that client.
	 */
	protected String mServerCallbackID;

	/**
	 * Constructor for QueueWriter.
	 *
	 * @param outputQueue The queue to write
	 * @param serverCallbackID The ID of this server to put into the messages
	 */
	public QueueWriter(JmsTemplate outputQueue, String serverCallbackID)
	{
		mResultsQueue = outputQueue;
		mServerCallbackID = serverCallbackID;
	}

	/**
	 * Writes the array of bytes to the queue. Errors while sending are
	 * printed and the bytes are dropped.
	 *
	 * @param data Byte array to write to the queue
	 * @param streamID Stream area to save the data into
	 * @param rendevousID Rendevous ID to add into the message
	 * @param outputName Friendly name to be associated with this data,
	 * typically used to identify the area the data should be saved into
	 */
	@Override
	public void write(final byte [] data, final String streamID,
	 final String rendevousID, final String outputName)
	{
		try
		{
			// The bytes travel wrapped in a one-element Object array, so the template's message
			// converter sees an array rather than a byte[]. Readers must unwrap it the same way.
			mResultsQueue.convertAndSend(new Object []{data}, new MessagePostProcessor()
			{
				public Message postProcessMessage(Message message)
				 throws JMSException
				{
					// CAUTION! If we end up with two places writing to a queue,
					// we will have to make these names constants somehow,
					// or re-write this as an inner class...
					message.setStringProperty("resultType", streamID);
					// The time of sending, not of capture, so a batch carries the time its whole
					// batch went out.
					message.setLongProperty("timeStamp",
						System.currentTimeMillis());
					message.setStringProperty("rendevousID", rendevousID);
					message.setObjectProperty("outputSavePath", outputName);
					// Lets the client tell which server sent the result. The value of
					// mServerCallbackID is read when each message is built.
					message.setStringProperty("CallbackServer", mServerCallbackID);

					return message;
				}
			});
		}
		catch (Exception e)
		{
			// Any failure, including conversion, is only printed. QueueOutputStream has already
			// counted and cleared these bytes, so they are lost with no retry.
			e.printStackTrace();
		}
	}
}
