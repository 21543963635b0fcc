/*
 * Holds one exercise step's rhythm and average sample lists and its measurements. The average list
 * is fixed at construction, while the rhythm list and measurements can be replaced. Both setters
 * log an error for null yet still store it, which is why the getters are marked nullable.
 */
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public final class ExerciseStep {
    private static final Logger LOG = LoggerFactory.getLogger(ExerciseStep.class);

    private final IImmutableSampleList2D averageSampleList;
    private IImmutableSampleList2D rhythmSampleList;
    /**
     * Empty set by default, so a step built without measurements still returns a set until a
     * setter stores null.
     */
    private IImmutableMeasurementSet measurements = MeasurementUtils.EMPTY_SET;

    public ExerciseStep(@Nullable final IImmutableSampleList2D rhythmSampleList, @Nullable final IImmutableSampleList2D averageSampleList) {
        this.rhythmSampleList = rhythmSampleList;
        this.averageSampleList = averageSampleList;
    }

    @Nullable
    public IImmutableSampleList2D getRhythmSampleList() {
        return this.rhythmSampleList;
    }

    public void setRhythmSampleList(final IImmutableSampleList2D rhythmSampleList) {
        if (rhythmSampleList == null) {
            // The exception is created only to give the log entry a stack trace; it is not thrown,
            // and null is still stored below.
            LOG.error("Rhythm sample list should not be null", new IllegalArgumentException("Exercise step rhythm was null"));
        }
        this.rhythmSampleList = rhythmSampleList;
    }

    @Nullable
    public IImmutableSampleList2D getAverageSampleList() {
        return this.averageSampleList;
    }

    @Nullable
    public IImmutableMeasurementSet getMeasurementMap() {
        return this.measurements;
    }

    public void setMeasurementMap(final IImmutableMeasurementSet measurementMap) {
        if (measurementMap == null) {
            // As with the rhythm list, logging does not stop the null from replacing the current
            // measurements.
            LOG.error("Measurement map should not be null", new IllegalArgumentException("Exercise step measurements where null"));
        }
        this.measurements = measurementMap;
    }
}
