/*
 * Carries one snapshot of an SA-ECG run: its state, accepted and rejected beat counts, four
 * two-dimensional sample lists and a measurement set. All values are set once in the constructor
 * and only read back through getters. The constructor neither validates nor copies its arguments,
 * so any reference may be null if its creator passed null.
 */
package ch.schiller.ecg.dataprocessor.saecg;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

/**
 * This progress does inform the current or the final state of the processed
 * SA-ECG.
 *
 */
public final class SaEcgProgress {

    private final ESaEcgState state;

    private final int accepted;
    private final int rejected;

    private final IImmutableSampleList2D reference;
    private final IImmutableSampleList2D average;
    private final IImmutableSampleList2D filtered;
    private final IImmutableSampleList2D deviation;

    private final IImmutableMeasurementSet measurements;

    /**
     * Package-private, so only code in this package creates progress objects; fields are stored
     * exactly as passed.
     */
    SaEcgProgress(
            final ESaEcgState state,
            final int accepted,
            final int rejected,
            final IImmutableSampleList2D reference,
            final IImmutableSampleList2D average,
            final IImmutableSampleList2D filtered,
            final IImmutableSampleList2D deviation,
            final IImmutableMeasurementSet measurements) {
        this.state = state;
        this.accepted = accepted;
        this.rejected = rejected;
        this.reference = reference;
        this.average = average;
        this.filtered = filtered;
        this.deviation = deviation;
        this.measurements = measurements;
    }

    public ESaEcgState getState() {
        return state;
    }

    public int getAccepted() {
        return accepted;
    }

    public int getRejected() {
        return rejected;
    }

    public IImmutableSampleList2D getReference() {
        return reference;
    }

    public IImmutableSampleList2D getAverage() {
        return average;
    }

    public IImmutableSampleList2D getFiltered() {
        return filtered;
    }

    public IImmutableSampleList2D getDeviation() {
        return deviation;
    }

    public IImmutableMeasurementSet getMeasurements() {
        return measurements;
    }

}
