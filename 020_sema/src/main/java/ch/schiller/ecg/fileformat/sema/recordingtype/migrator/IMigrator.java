package ch.schiller.ecg.fileformat.sema.recordingtype.migrator;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingType;

/**
 * All migrators are responsible for upgrading the specific recording type to the supported version.
 * 
 * @param <T> The recording data type given to the migrator.
 */
public interface IMigrator<T extends RecordingData> {
  /**
   * Gets the recording type this migrator is responsible for.
   * 
   * @return The recording type this migrator can execute migration on.
   */
  ERecordingType getRecordingType();

  /**
   * Gets the actual recording version this migrator can execute migration on.
   * 
   * @return The actual recording version this migrator can execute migrations on.
   */
  int getRecordingTypeVersionBeforeMigration();

  /**
   * Gets the upgraded recording version, which is new supported whenever
   * {@link #execute(RecordingData)} was called.
   * 
   * @return The new recording version, which can be handled.
   */
  int getRecordingTypeVersionAfterMigration();

  /**
   * Executes the migration on the given recording data, whenever the version matches
   * {@link #getRecordingTypeVersionBeforeMigration()}.
   * 
   * @param recordingData The recording data to be migrated.
   */
  void execute(final T recordingData);
}
