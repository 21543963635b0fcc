/*
 * Runs as a loop that repeatedly opens the connection's input stream, feeds it to a message parser
 * and offers each parsed message to the shared queue. Parse errors are reported and skipped. I/O
 * errors are reported and, when auto-reconnect is on, followed by a fresh stream. An interruption
 * or any other exception ends the loop. The error handler sits in an AtomicReference so it can be
 * swapped while the reader runs; without one, errors are only logged.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.commons.io.IOUtils;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;
import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.channels.ClosedByInterruptException;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class MessageReader<MessageType> implements Runnable {

  private static final Logger LOG = LoggerFactory.getLogger(MessageReader.class);

  private final IDeviceConnection connection;
  private final IMessageParser<MessageType> msgParser;
  private final BlockingQueue<MessageType> msgQueue;
  private final AtomicReference<IErrorHandler> errorHandler = new AtomicReference<>();
  /**
   * When false, the first I/O error stops the reader instead of reopening the stream; the
   * three-argument constructor sets it to true.
   */
  private final boolean autoReconnect;

  public MessageReader(IDeviceConnection connection, IMessageParser<MessageType> msgParser,
      BlockingQueue<MessageType> msgQueue) {
    this(connection, msgParser, msgQueue, true);
  }

  public MessageReader(IDeviceConnection connection, IMessageParser<MessageType> msgParser,
      BlockingQueue<MessageType> msgQueue, boolean autoReconnect) {
    super();
    this.connection = Objects.requireNonNull(connection);
    this.msgParser = Objects.requireNonNull(msgParser);
    this.msgQueue = Objects.requireNonNull(msgQueue);
    this.autoReconnect = autoReconnect;
  }

  public void setErrorHandler(@Nullable IErrorHandler errorHandler) {
    this.errorHandler.set(errorHandler);
  }

  @Nonnull
  protected IDeviceConnection getConnection() {
    return connection;
  }

  @Nonnull
  protected BlockingQueue<MessageType> getMsgQueue() {
    return msgQueue;
  }

  @Override
  public void run() {
    LOG.debug("Starting {}", Thread.currentThread().getName());

    // Each pass opens a new stream; after an I/O error with auto-reconnect on, the next pass
    // retries at once, with no delay.
    while (!Thread.currentThread().isInterrupted()) {
      LOG.debug("Open input stream {}", connection.getConnectionName());
      DataInputStream inputStream = null;
      try {
        inputStream = new DataInputStream(connection.openInputStream());
        LOG.debug("Start reading messages on {}", connection.getConnectionName());
        parseMessages(inputStream);
      } catch (InterruptedException | InterruptedIOException | ClosedByInterruptException ex) {
        LOG.debug("{} interrupted, exiting...", Thread.currentThread().getName());
        Thread.currentThread().interrupt();
      } catch (IOException ex) {
        LOG.error("I/O Error while reading data from {}", connection.getConnectionName(), ex);
        handleException(ex);
        if (!autoReconnect) {
          Thread.currentThread().interrupt();
        }
      } catch (Exception ex) { // NOSONAR - we are in a loop
        LOG.error("Unexpected error occured in {}", Thread.currentThread().getName(), ex);
        handleException(ex);
        Thread.currentThread().interrupt();
      } finally {
        // Runs on every exit path, so each reconnect starts after the previous stream was closed;
        // the close goes through the overridable closeInputStream.
        closeInputStream(inputStream);
      }
    }
    LOG.debug("Stopped {}", Thread.currentThread().getName());
  }

  protected void closeInputStream(final InputStream inputStream) {
    IOUtils.closeQuietlyPreserveInterruptFlag(inputStream);
  }


  /**
   * An exception raised while the interrupt flag is set is turned into an InterruptedException
   * carrying it as cause. This lets run() treat a read broken by shutdown as a stop, not an I/O
   * error. For example, an IOException thrown after another thread interrupts the reader becomes
   * an InterruptedException.
   */
  private void parseMessages(DataInputStream in) throws IOException, InterruptedException {
    try {
      while (!Thread.currentThread().isInterrupted()) {
        parseNextMessage(in);
      }
    } catch (Exception ex) {
      if (!Thread.currentThread().isInterrupted() || ex instanceof InterruptedException) {
        throw ex;
      }
      InterruptedException interruptedEx = new InterruptedException();
      interruptedEx.initCause(ex);
      throw interruptedEx;
    }
  }

  /**
   * A null result means there is nothing to queue. The offer does not block, so a full queue
   * raises an error instead of stalling the reader. A MessageParseException is only reported, and
   * reading goes on with the next message from the same stream.
   */
  private void parseNextMessage(DataInputStream in) throws IOException {
    try {
      MessageType message = msgParser.parseMessage(in);
      if (message != null) {
        if (!msgQueue.offer(message)) {
          throw new DataProcessorException(
              "Message reader queue overflow in " + Thread.currentThread().getName());
        }
      }
    } catch (MessageParseException ex) {
      handleException(ex);
    }
  }

  /**
   * The handler is read once, so a concurrent setErrorHandler(null) between the check and the call
   * cannot cause a null call; subclasses may override this to route errors differently.
   */
  protected void handleException(Exception ex) {
    IErrorHandler handler = errorHandler.get();
    if (handler != null) {
      handler.exception(ex);
    } else {
      LOG.error("Error while reading data from {}", connection.getConnectionName(), ex);
    }
  }

}
