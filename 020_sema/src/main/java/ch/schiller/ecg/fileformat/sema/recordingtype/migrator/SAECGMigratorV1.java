package ch.schiller.ecg.fileformat.sema.recordingtype.migrator;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.fileformat.spi.model.SaEcgData;
import ch.schiller.ecg.pdms.model.ERecordingType;

/**
 * Migrator for upgrading {@link SaEcgData} from version 1 to version 2.
 * <p>
 * This migrator is responsible for migrating the deprecated measurement of ETM obtained heart rate to the new
 * measurement of SA ECG module obtained heart rate.
 * </p>
 */
public class SAECGMigratorV1 extends AbstractMigrator<SaEcgData> {

  @Override
  public ERecordingType getRecordingType() {
    return ERecordingType.SaECG;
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
   * Executes the migration logic on the given SAECG.
   * <p>
   * Replaces, if exists, the ETM heart rate measurement by an SA ECG heart rate measurement with the same factor and
   * value.
   * </p>
   * 
   * @param recordingData The recording data to be processed.
   */
  @Override
  protected void executeMigration(final SaEcgData recordingData) {
    if (recordingData.getMeasurementMap().containsMeasurementFor(ECalculatedSignal.ETM_HR)) {
      final IMutableMeasurementSet newMeasurements = recordingData.getMeasurementMap().cloneWritable();
      final Measurement oldHeartRate = recordingData.getMeasurementMap().get(ECalculatedSignal.ETM_HR);
      // The signal changes to SAECG_HR, while factor and value are copied unchanged.
      final Measurement convertedHeartRate =
          new Measurement(ENumericSignal.SAECG_HR, oldHeartRate.getFactor(), oldHeartRate.getValue());
      // Removed by the old measurement's own signal key before the converted one is added, so the
      // set never holds both heart rates.
      newMeasurements.remove(oldHeartRate.getSignal());
      newMeasurements.put(convertedHeartRate);

      recordingData.setMeasurementMap(newMeasurements.cloneReadOnly());
    }
  }

}
