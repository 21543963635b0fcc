package ch.schiller.ecg.fileformat.dicom.helper;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to convert and set patient names for DICOM format.
 *
 */
public final class PatientHelper {

  /** Delimiter within a patient name component group */
  public static final String PATIENTNAME_DELIMITER = "^";

  private PatientHelper() {}

  /**
   * Creates a DICOM patient name of format: Familyname^Givenname^Middlename^Nameprefix^Namesuffix
   *
   * @param patient the patient containing the name parts
   * @return DICOM formatted patient name
   */
  public static String generatePatientName(Patient patient) {
    // Example: last "Doe", first "John", the rest blank gives "Doe^John"; middle name only blank
    // gives "Doe^John^^Mr".
    StringBuilder patientNameString = new StringBuilder();
    List<String> patientNameList = new ArrayList<>();
    patientNameList.add(patient.getLastname());
    patientNameList.add(PATIENTNAME_DELIMITER);
    patientNameList.add(patient.getFirstname());
    patientNameList.add(PATIENTNAME_DELIMITER);
    patientNameList.add(patient.getMiddlename());
    patientNameList.add(PATIENTNAME_DELIMITER);
    patientNameList.add(patient.getPrefixname());
    patientNameList.add(PATIENTNAME_DELIMITER);
    patientNameList.add(patient.getSuffixname());
    // The list alternates name parts and delimiters, so stripping from the end removes each
    // trailing blank part with its delimiter.
    int patientNameSize = patientNameList.size();
    // strip trailing empty components and their delimiters
    for (int index = patientNameSize - 1;
        index >= 0
            && (Strings.isBlank(patientNameList.get(index))
                || PatientHelper.PATIENTNAME_DELIMITER.equals(patientNameList.get(index)));
        index--) {
      // Removing at the current index is safe because the loop walks backwards.
      patientNameList.remove(index);
    }
    for (String patientNamePart : patientNameList) {
      // Null parts in the middle are skipped but their delimiters stay, keeping component
      // positions.
      if (patientNamePart == null) {
        continue;
      }
      patientNameString.append(patientNamePart);
    }
    return patientNameString.toString();
  }
}
