package ch.schiller.ecg.fileformat.dicom.helper;

import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.idsystem.OIDGenerator;

/**
 * A helper class for creating globally unique identifiers for Dicom ECG recordings. UIDs are
 * generated using OIDGenerator. See {@link OIDGenerator#generateRecordingOID(Recording, String)}
 * for more detail.
 *
 */
public final class UidGenerator {

  /** Default ApplPrefix. */
  private static final String UID_APPL_PREFIX = "3.2";

  /** Delimiter in UIDs. Standard DICOM delimiter is "." */
  private static final String UID_DELIMITER = ".";

  /**
   * Each instance owns its own OIDGenerator.
   */
  private final OIDGenerator oidGenerator = new OIDGenerator();

  /**
   * Standard StudyInstanceUID generation
   *
   * @param recording the recording needing an UID
   * @return the recording OID with the application prefix
   */
  public String createStudyInstanceUid(Recording recording) {
    // Study, series and SOP UIDs share this root, so they stay consistent only if the generator
    // returns the same value for the same recording.
    return oidGenerator.generateRecordingOID(recording, UID_APPL_PREFIX);
  }

  /**
   * Standard SeriesInstanceUID generation
   *
   * @param recording - patient and exams are used to create an reproducible unique id
   * @param seriesNumber number of the series
   * @return the StudyInstanceUID with the series number appended
   */
  public String createSeriesInstanceUid(Recording recording, int seriesNumber) {
    // Example: root "R" with series 2 gives "R.2".
    return createStudyInstanceUid(recording) + UID_DELIMITER + seriesNumber;
  }

  /**
   * Standard SOPInstanceUID generation
   *
   * @param recording - patient and exams are used to create an reproducible unique id
   * @param seriesNumber of the series
   * @param objectNumber of the object
   * @return the SeriesInstanceUID with the object number appended
   */
  public String createSOPInstanceUid(Recording recording, int seriesNumber, int objectNumber) {
    // Example: root "R", series 2, object 5 gives "R.2.5".
    return createSeriesInstanceUid(recording, seriesNumber) + UID_DELIMITER + objectNumber;
  }
}
