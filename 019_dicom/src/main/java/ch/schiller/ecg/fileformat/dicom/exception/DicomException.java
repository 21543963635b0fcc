/*
 * Checked exception for DICOM failures; its four constructors pass through to Exception, and the
 * no-argument one uses "DicomException" as the message.
 */
package ch.schiller.ecg.fileformat.dicom.exception;

public class DicomException extends Exception {
  public DicomException() {
    super("DicomException");
  }

  public DicomException(String message) {
    super(message);
  }

  public DicomException(Throwable cause) {
    super(cause);
  }

  public DicomException(String message, Throwable cause) {
    super(message, cause);
  }
}
