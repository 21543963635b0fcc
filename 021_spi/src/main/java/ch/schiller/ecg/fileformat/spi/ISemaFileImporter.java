package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.fileformat.spi.model.Report;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.io.IOException;
import java.net.URI;

/**
 * A single method, so a lambda can serve as the implementation. The method returns the Report read
 * from the source.
 */
@FunctionalInterface
public interface ISemaFileImporter {
  /**
   * Read a report file for a given {@link ERecordingType} from the desired source.
   *
   * @param source               the source to load
   * @param recordingType        The {@link ERecordingType} for which to load the report.
   * @throws IOException         In case of a failure
   */
  Report removeReportData(final URI source, final ERecordingType recordingType) throws IOException;
}
