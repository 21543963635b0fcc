/*
 * Accepts any input, including null, as a valid ID of the None system with no birth date or
 * gender, and reports through containsPatientData that its IDs carry no patient data.
 */
package ch.schiller.ecg.pdms.model.idsystem;

public final class NoopPatientIdFormat implements IPatientIdFormat {

    @Override
    public EPatientIdSystem getType() {
        return EPatientIdSystem.None;
    }

    @Override
    public PatientIdParseResult parse(String patientId) {
        return PatientIdParseResult.createValidResult(getType(), patientId, null, null);
    }

    @Override
    public boolean containsPatientData() {
        return false;
    }
}
