package ch.schiller.ecg.fileformat.sema.recordingtype.migrator;

import ch.schiller.ecg.fileformat.spi.model.Manifest;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

/**
 * Abstract class representing a migrator for a specific recording type.
 * 
 * @param <T> The specific recording data type.
 */
public abstract class AbstractMigrator<T extends RecordingData> implements IMigrator<T> {

  @Override
  public final void execute(final T recordingData) {
    // Only data whose manifest version equals the before-version is touched, so a migrator run
    // against older, newer or already migrated data does nothing and chaining migrators is safe to
    // repeat.
    if (recordingData.getManifest().getVersion() == getRecordingTypeVersionBeforeMigration()) {
      executeMigration(recordingData);

      // The manifest is replaced only after executeMigration returns, so if it throws, the version
      // stays at the old value.
      final Manifest newManifest = new Manifest(getRecordingTypeVersionAfterMigration());
      recordingData.setManifest(newManifest);
    }
  }

  /**
   * Executes the migration logic on the given recording data.
   * 
   * {@link #execute(RecordingData)} delegates the migration logic to this method and afterwards sets a new
   * {@link Manifest} whenever the actual recording type version is the same as
   * {@link #getRecordingTypeVersionBeforeMigration()}.
   * 
   * @param recordingData The recording data to be processed.
   */
  protected abstract void executeMigration(final T recordingData);
}
