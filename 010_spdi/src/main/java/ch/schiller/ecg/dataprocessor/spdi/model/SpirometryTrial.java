package ch.schiller.ecg.dataprocessor.spdi.model;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import javax.annotation.Nullable;

/**
 * Represents all data belonging to one trial.
 *
 */
public final class SpirometryTrial {
    /**
     * Null when no input samples were kept for the trial; callers must check before use.
     */
    @Nullable
    private final IImmutableSampleList2D inputSampleList;
    /**
     * The output samples and measurements are stored without null checks and returned as passed.
     */
    private final IImmutableSampleList2D outputSampleList;
    private final IImmutableMeasurementSet measurements;

    public SpirometryTrial(@Nullable final IImmutableSampleList2D inputSampleList, final IImmutableSampleList2D outputSampleList, final IImmutableMeasurementSet measurements) {
        this.inputSampleList = inputSampleList;
        this.outputSampleList = outputSampleList;
        this.measurements = measurements;
    }

    /**
     * The data that was input to calculate {@link #getOutputSampleList()}. Can be null.
     */
    @Nullable
    public IImmutableSampleList2D getInputSampleList() {
        return this.inputSampleList;
    }

    /**
     * The output data we generated.
     */
    public IImmutableSampleList2D getOutputSampleList() {
        return this.outputSampleList;
    }

    /**
     * The measurements that have been calculated.
     */
    public IImmutableMeasurementSet getMeasurements() {
        return this.measurements;
    }
}
