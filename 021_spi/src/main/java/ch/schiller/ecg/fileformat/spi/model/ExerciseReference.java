/*
 * Bundles the rhythm and average sample lists of one exercise reference with its measurements. The
 * average list is fixed at construction, while the rhythm list and measurements can be replaced.
 */
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ExerciseReference {

    private IImmutableSampleList2D rhythmSampleList;
    private final IImmutableSampleList2D averageSampleList;
    /**
     * Starts as the empty set so getMeasurementMap returns a set even if setMeasurementMap is
     * never called.
     */
    private IImmutableMeasurementSet measurements = MeasurementUtils.EMPTY_SET;

    /**
     * Stores both sample lists as given; the class-level nonnull default covers both arguments.
     */
    public ExerciseReference(final IImmutableSampleList2D rhythmSampleList, final IImmutableSampleList2D averageSampleList) {
        this.rhythmSampleList = rhythmSampleList;
        this.averageSampleList = averageSampleList;
    }

    public IImmutableSampleList2D getRhythmSampleList() {
        return this.rhythmSampleList;
    }

    public void setRhythmSampleList(final IImmutableSampleList2D rhythmSampleList) {
        this.rhythmSampleList = rhythmSampleList;
    }

    public IImmutableSampleList2D getAverageSampleList() {
        return this.averageSampleList;
    }

    public IImmutableMeasurementSet getMeasurementMap() {
        return this.measurements;
    }

    public void setMeasurementMap(final IImmutableMeasurementSet measurementMap) {
        this.measurements = measurementMap;
    }
}
