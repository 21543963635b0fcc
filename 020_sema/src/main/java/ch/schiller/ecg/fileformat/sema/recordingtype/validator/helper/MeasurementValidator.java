/*
 * Checks a measurement set against registered signals and their multiplicities. Callers add
 * signals, may attach a LeadSpecificSignalValidator, and then call execute. execute first demands
 * that every required signal be present, then walks each measurement. Plain measurements are
 * checked against the registered list when validateUnsupported is set, and signal-group-specific
 * ones go to the lead validator if one was attached. Only the required flag of each multiplicity
 * is read; the multiple flag has no effect here.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Helper to validate {@link Measurement} in {@link RecordingData} objects.
 */
public final class MeasurementValidator {

    private final IImmutableMeasurementSet immutableMeasurementSet;
    private final boolean validateUnsupported;
    private final Set<MeasurementWrapper> supportedMeasurements;
    /**
     * Stays null unless activateLeadSpecificSignalValidation is called; while it is null,
     * signal-group-specific measurements are not checked at all.
     */
    private LeadSpecificSignalValidator leadSpecificSignalValidator;

    public MeasurementValidator(IImmutableMeasurementSet immutableMeasurementSet, boolean validateUnsupported) {
        this.immutableMeasurementSet = immutableMeasurementSet;
        this.validateUnsupported = validateUnsupported;

        supportedMeasurements = new HashSet<>();
    }

    public void activateLeadSpecificSignalValidation(LeadSpecificSignalValidator leadSpecificSignalValidator) {
        this.leadSpecificSignalValidator = leadSpecificSignalValidator;
    }

    /**
     * Adds a {@link Measurement} that is supported for this data.
     *
     * @param signal       the signal of the measurement
     * @param multiplicity the multiplicity
     */
    public void addMeasurement(ISignal signal, EMultiplicity multiplicity) {
        // The wrapper compares by signal only, so adding a signal twice keeps the first
        // multiplicity and ignores the second.
        supportedMeasurements.add(new MeasurementWrapper(signal, multiplicity));
    }

    /**
     * Recomputed on each call from the registered wrappers; signals registered as Single_Required
     * or Multi_Required qualify.
     */
    private Set<ISignal> getMeasurementsRequired() {
        Set<ISignal> signals = new HashSet<>();
        for (MeasurementWrapper measurementWrapper : supportedMeasurements) {
            if (measurementWrapper.multiplicity.isRequired()) {
                signals.add(measurementWrapper.signal);
            }
        }

        return Collections.unmodifiableSet(signals);
    }

    private Set<ISignal> getMeasurementsAllowed() {
        Set<ISignal> signals = new HashSet<>();
        for (MeasurementWrapper measurementWrapper : supportedMeasurements) {
            signals.add(measurementWrapper.signal);
        }

        return Collections.unmodifiableSet(signals);
    }

    /**
     * Exectues the validation for all measurements of the given recording.
     */
    public void execute() {
        //test for required
        for (ISignal signal : getMeasurementsRequired()) {
            // Only presence is tested, never the count, so a Single_Required signal with several
            // measurements passes this step.
            if (!immutableMeasurementSet.containsMeasurementFor(signal)) {
                throw new IllegalArgumentException(String.format("Measurement %s is required", signal));
            }
        }

        //For all available measurements
        for (Measurement measurement : immutableMeasurementSet) {
            //Test if the measurement is supported
            if (!measurement.isSignalGroupSpecific()) {
                // With validateUnsupported false this step never throws, so the weak pass enforces
                // only the required signals.
                if (validateUnsupported && !getMeasurementsAllowed().contains(measurement.getSignal())) {
                    throw new IllegalArgumentException(String.format("Measurement %s is not supported", measurement));
                }
            } else {
                //check if the measurement for the signalgroup are allowed
                if (leadSpecificSignalValidator != null) {
                    // The lead validator receives the measurement's group and signal and applies
                    // its own rules, with validateUnsupported passed on unchanged.
                    leadSpecificSignalValidator.validate(measurement.getSignalGroup(), measurement.getSignal(), validateUnsupported);
                }
            }
        }
    }

    /**
     * Helper to wrap the function of {@link MeasurementValidator}. Only the {@link ISignal} is checked for
     * equality and hashCode.
     */
    private static final class MeasurementWrapper {

        private final ISignal signal;
        private final EMultiplicity multiplicity;

        public MeasurementWrapper(ISignal signal, EMultiplicity multiplicity) {
            this.signal = signal;
            this.multiplicity = multiplicity;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Hashes only the signal, consistent with equals, so supportedMeasurements holds one
            // wrapper per signal.
            hash = 79 * hash + Objects.hashCode(this.signal);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final MeasurementWrapper other = (MeasurementWrapper) obj;
            if (!Objects.equals(this.signal, other.signal)) {
                return false;
            }
            return true;
        }
    }
}
