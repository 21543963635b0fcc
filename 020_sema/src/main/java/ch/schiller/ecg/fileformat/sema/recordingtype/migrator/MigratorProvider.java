package ch.schiller.ecg.fileformat.sema.recordingtype.migrator;

import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Provides possible migration routes for a given {@link RecordingData} class.
 */
public final class MigratorProvider {

  /**
   * List of all migrators available to this provider.
   */
  private final List<IMigrator> migrators;

  /**
   * Creates a new MigratorProvider using the default migrators automatically.
   */
  public MigratorProvider() {
    // Order here does not matter, since getSortedMigrators sorts by before-version for each
    // recording type.
    this.migrators = Collections.unmodifiableList(Arrays.asList(
            new RestingECGMigratorV1(),
            new ExerciseECGMigratorV1(),
            new SAECGMigratorV1(),
            new RescueMigratorV1(),
            new RescueMigratorV2()
    ));
  }

  /**
   * Creates a new MigratorProvider using the given List of
   * migrators as a source of the available migration paths.
   * @param migrators Custom list of migrators to be used.
   */
  public MigratorProvider(List<IMigrator> migrators) {
    // The given list is copied, so later changes by the caller do not affect this provider.
    this.migrators = new ArrayList<>(migrators);
  }

  /**
   * Executes available migrations for the given {@link RecordingData} object.
   *
   * @param recordingData The recording data object to migrate.
   */
  public void execute(RecordingData recordingData) {
    // Running in ascending before-version order lets one call chain migrations, for example Rescue
    // 1 to 2, then 2 to 3, because each migrator updates the manifest version that the next one
    // checks.
    for (IMigrator migrator : getSortedMigrators(recordingData.getRecordingType())) {
      migrator.execute(recordingData);
    }
  }

  /**
   * Returns a sorted list of migrators for the given recording type.
   * <p>
   * The migrators are sorted based on the {@link IMigrator#getRecordingTypeVersionBeforeMigration()}.
   *
   * @param recordingType The recording type to get migrators for.
   * @return An unmodifiable list of migrators sorted by version before migration.
   */
  public List<IMigrator> getSortedMigrators(ERecordingType recordingType) {
    List<IMigrator> migrators = new ArrayList<>();

    // filter migrators for recording type
    for (IMigrator migrator : this.migrators) {
      // Recording types are compared by identity, which is correct for enum constants.
      if (migrator.getRecordingType() == recordingType) {
        migrators.add(migrator);
      }
    }

    // sort migrators
    Collections.sort(migrators, (m1, m2) -> {
      int v1 = m1.getRecordingTypeVersionBeforeMigration();
      int v2 = m2.getRecordingTypeVersionBeforeMigration();
      // Two migrators with the same before-version keep their list order, as Collections.sort is
      // stable; only the first of them would match the version.
      return Integer.compare(v1, v2);
    });

    return Collections.unmodifiableList(migrators); // unmodifiable to provide immutability
  }
}
