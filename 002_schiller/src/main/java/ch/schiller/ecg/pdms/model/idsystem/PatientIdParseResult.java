/*
 * Holds the outcome of parsing one patient ID: the system used, the raw input, VALID or INVALID,
 * and optionally a birth date and gender. Instances are immutable and can only be created through
 * the two package-private factories, so only formats in this package produce them.
 */
package ch.schiller.ecg.pdms.model.idsystem;

import ch.schiller.ecg.pdms.model.EGender;

import java.time.LocalDate;
import java.util.Optional;

/**
 * Result of a patient ID parse process.
 */
public final class PatientIdParseResult {
    private final EPatientIdSystem patientIdSystem;
    private final String input;
    private final EState state;
    private final LocalDate dateOfBirth;
    private final EGender gender;

    private PatientIdParseResult(EPatientIdSystem patientIdSystem, String input,
                                 EState state, LocalDate dateOfBirth, EGender gender) {
        this.patientIdSystem = patientIdSystem;
        this.input = input;
        this.state = state;
        this.dateOfBirth = dateOfBirth;
        this.gender = gender;
    }

    /**
     * Invalid results never carry a birth date or gender, so both getters return empty Optionals.
     */
    static PatientIdParseResult createInvalidResult(EPatientIdSystem patientIdSystem, String input) {
        return new PatientIdParseResult(patientIdSystem, input, EState.INVALID, null, null);
    }

    static PatientIdParseResult createValidResult(EPatientIdSystem patientIdSystem, String input,
                                                  LocalDate dateOfBirth, EGender gender) {
        return new PatientIdParseResult(patientIdSystem, input, EState.VALID, dateOfBirth, gender);
    }

    public EPatientIdSystem getPatientIdSystem() {
        return patientIdSystem;
    }

    public String getInput() {
        return input;
    }

    /**
     * Empty for invalid results, and also for valid ones without patient data, such as those
     * produced by the None system.
     */
    public Optional<LocalDate> getDateOfBirth() {
        return Optional.ofNullable(this.dateOfBirth);
    }

    public Optional<EGender> getGender() {
        return Optional.ofNullable(this.gender);
    }

    public EState getState() {
        return this.state;
    }

    public enum EState {VALID, INVALID}
}
