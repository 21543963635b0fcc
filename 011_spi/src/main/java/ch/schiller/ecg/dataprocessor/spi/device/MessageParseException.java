/*
 * Signals a message that could not be parsed; MessageReader reports it to its error handler and
 * keeps reading.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

public class MessageParseException extends DataProcessorException {

  public MessageParseException(String message) {
    super(message);
  }

  public MessageParseException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
