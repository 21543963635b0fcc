package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.fileformat.spi.model.Report;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.io.IOException;
import java.net.URI;

/**
 * Writes Report objects to files; buildFileName gives the base name that goes with a recording
 * type.
 */
public interface ISemaFileExporter {

  /**
   * Write a report file to the desired destination.
   *
   * @param file                 to export to
   * @param report               Report to store
   */
  void exportFile(final URI file, final Report report) throws IOException;

  /**
   * Builds a base filename for the given {@link ERecordingType}.
   *
   */
  String buildFileName(final ERecordingType recordingType);
}
