package ch.schiller.ecg.fileformat.spi;

/**
 * Unchecked exception for data that does not fit its file format, or that a file format cannot
 * hold.
 */
public class FileFormatException extends RuntimeException {

  /**
   * Fixed because RuntimeException is Serializable; change it only when the serialized form
   * changes.
   */
  private static final long serialVersionUID = 1L;

  public FileFormatException(final String message) {
    super(message);
  }

  public FileFormatException(final String message, final Throwable cause) {
    super(message, cause);
  }
}
