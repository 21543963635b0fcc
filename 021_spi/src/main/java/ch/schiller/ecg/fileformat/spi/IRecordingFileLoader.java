package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.RecordingFile;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Defines a provider for importing file formats for an {@link ERecordingType}.
 *
 */
@ParametersAreNonnullByDefault
public interface IRecordingFileLoader {
  /**
   * Used together with getFileFormat by RecordingFileHelper to pick a loader; both must match for
   * this loader to be chosen.
   */
  boolean isRecordingTypeSupported(ERecordingType recordingType);

  /**
   * A file loader supports a file format.
   * <p>
   * TODO: Maybe the interface should split into different FileLoaders for different {@link EFileFormat}
   *
   * @return The supported file format.
   */
  @Nonnull
  EFileFormat getFileFormat();

  /**
   * Checks a concrete recording file, unlike isRecordingTypeSupported, which checks only the type.
   */
  boolean isSupported(RecordingFile recordingFile);

  /**
   * Reads a file with the given {@link EFileFormat}. Do not use this method directly, use instead
   * {@link RecordingFileHelper#lookupFileLoader(EFileFormat, ERecordingType)} to find the right loader.
   *
   * @param dataFile      The file to read from.
   * @param recordingType The expected type of the file.
   * @return An object storing the read data, not <code>null</code>.
   *
   * @throws IOException In case of failure
   */
  @Nonnull
  <T extends RecordingData> T loadFile(URI dataFile, Class<T> recordingType) throws IOException;
}
