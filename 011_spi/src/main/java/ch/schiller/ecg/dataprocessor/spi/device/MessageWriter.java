/*
 * Takes messages from a blocking queue and serializes each one onto an output stream opened from
 * the device connection, spacing writes at least messageDelay apart. run loops over connection
 * attempts: each pass opens a fresh stream, hands it to writeMessages, and closes it afterwards.
 * An interruption ends the loop, and any exception that is not an IOException also ends it after
 * going to handleException. An IOException goes to handleException and then either reopens the
 * stream on the next pass or stops the thread, depending on autoReconnect.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.ClosedByInterruptException;
import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class MessageWriter<MessageType> implements Runnable {

	private static final Logger LOG = LoggerFactory.getLogger(MessageWriter.class);
	private final IDeviceConnection connection;
	private final IMessageSerializer<MessageType> msgSerializer;
	private final BlockingQueue<MessageType> msgQueue;
	/**
	 * Held in an AtomicReference, so a handler set from another thread is seen by the writer
	 * thread when handleException reads it; null means errors are only logged.
	 */
	private final AtomicReference<IErrorHandler> errorHandler = new AtomicReference<>();

	private final boolean autoReconnect;

	private Duration messageDelay = Duration.ZERO;

	/**
	 * Starts at 0, so the computed wait for the very first message is negative and it is written
	 * at once; the value is kept across reconnects.
	 */
	private long timestampOfLastMessage = 0L;

	public MessageWriter(IDeviceConnection connection,
			IMessageSerializer<MessageType> msgSerializer,
			BlockingQueue<MessageType> msgQueue) {
		// Reconnecting after I/O errors is on by default.
		this(connection, msgSerializer, msgQueue, true);
	}

	public MessageWriter(IDeviceConnection connection,
			IMessageSerializer<MessageType> msgSerializer,
			BlockingQueue<MessageType> msgQueue,
			boolean autoReconnect) {
		this.connection = Objects.requireNonNull(connection);
		this.msgSerializer = Objects.requireNonNull(msgSerializer);
		this.msgQueue = Objects.requireNonNull(msgQueue);
		this.autoReconnect = autoReconnect;
	}

	/**
	 * Must be non-null; writeMessage reads it before every message.
	 */
	public void setMessageDelay(@Nonnull Duration messageDelay) {
		this.messageDelay = messageDelay;
	}

	public void setErrorHandler(@Nullable IErrorHandler errorHandler) {
		this.errorHandler.set(errorHandler);
	}

	@Override
	public void run() {
		LOG.debug("Starting {}", Thread.currentThread().getName());
		// The loop ends only through the interrupt flag, set either from outside or by the catch
		// branches below.
		while (!Thread.currentThread().isInterrupted()) {
			LOG.debug("Open output stream {}", connection.getConnectionName());
			DataOutputStream outputStream = null;
			try {
				outputStream = new DataOutputStream(connection.openOutputStream());
				LOG.debug("Start writing messages to {}", connection.getConnectionName());
				writeMessages(outputStream);
			} catch (InterruptedException | InterruptedIOException | ClosedByInterruptException ex) {
				LOG.debug("{} interrupted, exiting...", Thread.currentThread().getName());
				// restore interrupt flag
				Thread.currentThread().interrupt();
			} catch (IOException ex) {
				LOG.error("Error while writing to {}", connection.getConnectionName(), ex);
				handleException(ex);
				// With autoReconnect the next pass reopens the stream at once.
				if (!autoReconnect) {
					Thread.currentThread().interrupt();
				}
			} catch (Exception ex) {
				LOG.error("Unexpected error occured in {}", Thread.currentThread().getName(), ex);
				// Any other failure ends the thread, even when autoReconnect is true.
				handleException(ex);
				// exit thread
				Thread.currentThread().interrupt();
			} finally {
				// Runs on every exit from the try, so each reconnect starts with a new stream and
				// the interrupt flag survives the close.
				IOUtils.closeQuietlyPreserveInterruptFlag(outputStream);
			}
		} // while
		LOG.debug("Stopped {}", Thread.currentThread().getName());
	}

	/**
	 * Returns normally only when the interrupt flag is found set between messages; otherwise it
	 * leaves by exception, and take blocks while the queue is empty.
	 */
	private void writeMessages(DataOutputStream outputStream) throws IOException, InterruptedException {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				writeMessage(outputStream, msgQueue.take());
			}
		} catch (Exception ex) {
			// report any failure of an interrupted thread as an interruption
			if (Thread.currentThread().isInterrupted() && !(ex instanceof InterruptedException)) {
				// For example, if the thread is interrupted while the serializer writes and this
				// throws an IOException, run receives an InterruptedException instead, logs at
				// debug level and exits without calling the error handler.
				InterruptedException interruptedEx = new InterruptedException();
				interruptedEx.initCause(ex);
				throw interruptedEx;
			} else {
				throw ex;
			}
		}
	}

	protected void writeMessage(DataOutputStream outputStream, MessageType message)
			throws IOException, InterruptedException {

		// Example: with a 200 ms delay and a last write 150 ms ago, the wait is 50 ms; if the last
		// write was 300 ms ago, the result is -100 and no sleep happens.
		long timeToWaitForNextMessage = messageDelay.toMillis() -  (System.currentTimeMillis() - timestampOfLastMessage);
		if (timeToWaitForNextMessage > 0) {
			Thread.sleep(timeToWaitForNextMessage);
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("Write message {} to {}", message, connection.getConnectionName());
		}
		msgSerializer.serializeMessage(message, outputStream);
		// Taken after serialization, so the delay counts from the end of one write to the start of
		// the next.
		timestampOfLastMessage = System.currentTimeMillis();
	}

	protected void handleException(Exception ex) {
		IErrorHandler handler = errorHandler.get();
		if (handler != null) {
			handler.exception(ex);
		} else {
			LOG.error("Error while writing data to {}", connection.getConnectionName(), ex);
		}
	}

}
