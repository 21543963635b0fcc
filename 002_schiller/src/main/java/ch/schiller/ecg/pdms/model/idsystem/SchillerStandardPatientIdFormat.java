package ch.schiller.ecg.pdms.model.idsystem;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.FieldLengthConstants;

/**
 * The standard patient ID: any text without white space at the ends that fits the patient ID field.
 * It holds no birth date or gender.
 */
public final class SchillerStandardPatientIdFormat implements IPatientIdFormat {

    @Override
    public EPatientIdSystem getType() {
        return EPatientIdSystem.SchillerStandard;
    }

    @Override
    public PatientIdParseResult parse(String patientId) {
        // Rejects null or blank ids, ids with white space at either end such as " 123", and ids
        // longer than the field. White space inside the id is allowed.
        if (Strings.isBlank(patientId) || !patientId.equals(patientId.trim())
                || patientId.length() > FieldLengthConstants.PATIENT_PATIENT_ID) {
            return PatientIdParseResult.createInvalidResult(getType(), patientId);
        }
        // Valid ids are passed back unchanged.
        return PatientIdParseResult.createValidResult(getType(), patientId, null, null);
    }

    @Override
    public boolean containsPatientData() {
        return false;
    }
}
