/*
 * Defines a patient ID format. Every implementation supplies getType and parse. The defaults make
 * reformat a no-op, base validity on parse, report that IDs contain patient data and refuse ID
 * generation.
 */
package ch.schiller.ecg.pdms.model.idsystem;

public interface IPatientIdFormat {

    EPatientIdSystem getType();

    PatientIdParseResult parse(String patientId);

    default String reformat(final String patientId) {
        return patientId;
    }

    default boolean isPatientIdValid(final String patientId) {
        return (this.parse(patientId).getState() == PatientIdParseResult.EState.VALID);
    }

    default boolean containsPatientData() {
        return true;
    }

    default boolean canGeneratePatientId() {
        return false;
    }

    /**
     * Callers should check canGeneratePatientId first, since this default always throws.
     */
    default String generatePatientId() {
        throw new UnsupportedOperationException("System does not support patient id generation");
    }

}
