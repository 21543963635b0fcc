package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Defines a FileExporter for an {@link ERecordingType}.
 *
 */
@ParametersAreNonnullByDefault
public interface IRecordingFileWriter {

  /**
   * RecordingFileHelper picks the first writer whose file format is equal and for which this
   * returns true, so two writers that overlap make the result depend on lookup order.
   */
  boolean isRecordingTypeSupported(ERecordingType recordingType);

  /**
   * A file writer supports a file format.
   * <p>
   * TODO: Maybe the interface should split into different FileWriters for different {@link ch.schiller.ecg.pdms.model.EFileFormat}s
   *
   * @return The supported fileformat
   */
  @Nonnull
  EFileFormat getFileFormat();

  /**
   * Builds a valid filename according to the recording data.
   *
   * @param recordingData RecordingData to store
   * @return The BaseName of the file.
   */
  @Nonnull
  <T extends RecordingData> String buildFileName(T recordingData);

  /**
   * Determines if this {@link IRecordingFileWriter} also supports storing {@link RecordingData} as delta data.
   *
   * @return <code>true</code> if it writes delta files
   */
  boolean areDeltaFilesSupported();

  /**
   * Stores any subclass of RecordingData.
   *
   * @param recordingData RecordingData to store
   * @param dataFile Full export destination
   * @throws IOException In case of failure
   */
  <T extends RecordingData> void storeFile(URI dataFile, T recordingData) throws IOException;

  /**
   * Stores any subclass of RecordingData.
   *
   * @param recordingData RecordingData to store
   * @param deltaFile The delta file to export to
   * @param dataFile Full data will be export to another file
   * @throws IOException In case of failure
   */
  <T extends RecordingData> void storeDeltaFile(URI deltaFile, URI dataFile, T recordingData) throws IOException;

}
