package ch.schiller.ecg.fileformat.sema.recordingtype.migrator;

import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.ERecordingType;

/**
 * Migrator for upgrading {@link RescueData} model from version 1 to version 2.
 * <p>
 * This migrator does not contain any logic and simply increases the migrated version.
 * </p>
 */
public class RescueMigratorV1 extends AbstractMigrator<RescueData> {

	@Override
	public ERecordingType getRecordingType() {
		return ERecordingType.Rescue;
	}

	@Override
	public int getRecordingTypeVersionBeforeMigration() {
		return 1;
	}

	@Override
	public int getRecordingTypeVersionAfterMigration() {
		return 2;
	}

	/**
	 * Intentionally empty; AbstractMigrator still raises the manifest version to 2.
	 */
	@Override
	protected void executeMigration(final RescueData recordingData) {
		// do not execute any logic, just change version
	}

}
