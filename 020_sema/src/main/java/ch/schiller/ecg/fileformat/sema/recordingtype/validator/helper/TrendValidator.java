/*
 * Checks the trends held in a list of 2D sample lists against registered signals and their
 * multiplicities. execute first gathers the signal IDs from every list's metadata into one set and
 * requires each required signal to occur in it. It then visits every signal of every list.
 * Lead-measurement signals go to the attached LeadSpecificSignalValidator. All other signals are
 * rejected when validateUnsupported is set and they were never registered. As with measurements,
 * only the required flag of a multiplicity is read.
 */
package ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Helper to validate {@link ch.schiller.ecg.data.sample.SampleList2D}s for the trends in {@link RecordingData} objects.
 */
public final class TrendValidator {

    private final List<IImmutableSampleList2D> immutableSampleLists;
    private final boolean validateUnsupported;
    private final Set<TrendWrapper> supportedTrends;
    /**
     * Null until activateLeadSpecificSignalValidation is called; while it is null,
     * lead-measurement signals fall through to the registered-trend check instead of being
     * skipped.
     */
    private LeadSpecificSignalValidator leadSpecificSignalValidator;

    public TrendValidator(List<IImmutableSampleList2D> immutableSampleLists, boolean validateUnsupported) {
        this.immutableSampleLists = immutableSampleLists;
        this.validateUnsupported = validateUnsupported;

        supportedTrends = new HashSet<>();
    }

    public void activateLeadSpecificSignalValidation(LeadSpecificSignalValidator leadSpecificSignalValidator) {
        this.leadSpecificSignalValidator = leadSpecificSignalValidator;
    }

    /**
     * Adds a {@link ch.schiller.ecg.data.sample.SampleList2D} that is supported for this data.
     *
     * @param signal       the signal of the trend
     * @param multiplicity the multiplicity
     */
    public void addTrend(ISignal signal, EMultiplicity multiplicity) {
        // Equality is by signal only, so a second addTrend for the same signal is ignored and the
        // first multiplicity stays.
        supportedTrends.add(new TrendWrapper(signal, multiplicity));
    }

    private Set<ISignal> getTrendsRequired() {
        Set<ISignal> signals = new HashSet<>();
        for (TrendWrapper trendWrapper : supportedTrends) {
            if (trendWrapper.multiplicity.isRequired()) {
                signals.add(trendWrapper.signal);
            }
        }

        return Collections.unmodifiableSet(signals);
    }

    private Set<ISignal> getTrendsAllowed() {
        Set<ISignal> signals = new HashSet<>();
        for (TrendWrapper trendWrapper : supportedTrends) {
            signals.add(trendWrapper.signal);
        }

        return Collections.unmodifiableSet(signals);
    }

    /**
     * Exectues the validation for all trends of the given recording.
     */
    public void execute() {
        // This is a union across lists, so a required trend may sit in any of them. For example,
        // lists with IDs {A, B} and {B, C} give {A, B, C}; requiring A passes, while requiring D
        // fails.
        Set<ISignal> givenTrends = new HashSet<>();
        for (IImmutableSampleList2D immutableSampleList2D : immutableSampleLists) {
            givenTrends.addAll(immutableSampleList2D.getMetaData().getSignalIds());
        }

        //Test for required Trends
        for (ISignal signal : getTrendsRequired()) {
            if (!givenTrends.contains(signal)) {
                throw new IllegalArgumentException(String.format("Trend %s is required", signal));
            }
        }

        //For all available Trends
        for (IImmutableSampleList2D immutableSampleList2D : immutableSampleLists) {
            for (ISignal signal : immutableSampleList2D.getMetaData().getSignalIds()) {
                // Both conditions must hold: a lead validator must be attached and the signal must
                // be a lead measurement. The signal group passed on is derived from the signal
                // itself through ELeadMeasurement.getLead.
                if (leadSpecificSignalValidator != null && ELeadMeasurement.isLeadMeasurement(signal)) {
                    //Is SignalGroupSpecificTrend
                    leadSpecificSignalValidator.validate(ELeadMeasurement.getLead(signal), signal, validateUnsupported);
                } else {
                    //test if Trend is supported
                    if (validateUnsupported && !getTrendsAllowed().contains(signal)) {
                        // Reached only when validateUnsupported is true, so the weak setting never
                        // rejects unregistered trends. The first unregistered signal, in list
                        // order, is reported.
                        throw new IllegalArgumentException(String.format("Trend %s is not supported", signal));
                    }
                }
            }
        }
    }

    /**
     * Helper to wrap the function of {@link TrendValidator}. Only the
     * {@link ISignal} is checked for equality and hashCode.
     */
    private static final class TrendWrapper {

        private final ISignal signal;
        private final EMultiplicity multiplicity;

        public TrendWrapper(ISignal signal, EMultiplicity multiplicity) {
            this.signal = signal;
            this.multiplicity = multiplicity;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Hashes only the signal, consistent with equals, so supportedTrends holds one wrapper
            // per signal.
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
            final TrendWrapper other = (TrendWrapper) obj;
            if (!Objects.equals(this.signal, other.signal)) {
                return false;
            }
            return true;
        }
    }
}
