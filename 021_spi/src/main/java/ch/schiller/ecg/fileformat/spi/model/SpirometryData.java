/*
 * Holds the data of a spirometry recording: an event list, predicted and lower-limit measurement
 * sets, per-step data keyed by step type, and origin sample lists per step type. Each step bundles
 * its sample lists and measurement sets in read-only lists. Lead configuration and displayed
 * powerline filter are fixed, so the inherited setters accept only UNDEFINED and OFF. Both
 * step-keyed maps are rebuilt as EnumMaps on every set and copied on every get. They therefore
 * iterate in enum declaration order, and callers cannot add or remove stored entries through them.
 */
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * All spirometry data of a recording.
 */
@ParametersAreNonnullByDefault
public final class SpirometryData extends RecordingData {

    /**
     * Collection of respective data for a single step of a spirometry measurement
     */
    @ParametersAreNonnullByDefault
    public static final class SpirometryStep {

        private List<IImmutableSampleList2D> sampleLists = Collections.emptyList();
        private List<IImmutableMeasurementSet> measurementLists = Collections.emptyList();

        public SpirometryStep(List<IImmutableSampleList2D> sampleLists,
                              List<IImmutableMeasurementSet> measurementLists) {
            // Copies each list into a new ArrayList and wraps it read-only, so later changes to
            // the caller's lists do not reach the step; the elements themselves are shared.
            this.sampleLists = Collections.unmodifiableList(new ArrayList<>(sampleLists));
            this.measurementLists = Collections.unmodifiableList(new ArrayList<>(measurementLists));
        }

        public List<IImmutableSampleList2D> getSampleLists() {
            return sampleLists;
        }

        public List<IImmutableMeasurementSet> getMeasurementLists() {
            return measurementLists;
        }

    }

    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;

    private IImmutableMeasurementSet predictedSet = MeasurementUtils.EMPTY_SET;
    private IImmutableMeasurementSet lowerLimitSet = MeasurementUtils.EMPTY_SET;
    /**
     * EnumMap rejects null keys and keeps entries in the declaration order of ESpirometryStepType.
     */
    private Map<ESpirometryStepType, SpirometryStep> stepMap = new EnumMap<>(ESpirometryStepType.class);

    private Map<ESpirometryStepType, List<IImmutableSampleList2D>> originSamplesMap = new EnumMap<>(ESpirometryStepType.class);

    @Override
    public ELeadConfiguration getLeadConfig() {
        return ELeadConfiguration.UNDEFINED;
    }

    @Override
    public void setLeadConfig(ELeadConfiguration leadConfig) {
        // UNDEFINED is accepted and ignored, since getLeadConfig returns it anyway; any other
        // value throws UnsupportedOperationException.
        if (leadConfig != ELeadConfiguration.UNDEFINED)
            throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public EPowerlineFilter getDisplayedPowerlineFilter() {
        return EPowerlineFilter.OFF;
    }

    @Override
    public void setDisplayedPowerlineFilter(EPowerlineFilter displayedPowerlineFilter) {
        // OFF is accepted as a no-op matching the getter; any other filter throws
        // UnsupportedOperationException.
        if (displayedPowerlineFilter != EPowerlineFilter.OFF)
            throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.Spirometry;
    }

    @Nonnull
    public IEventList getEventList() {
        return eventList;
    }

    public void setEventList(IEventList eventList) {
        // Stores the result of cloneImmutable rather than the argument itself.
        this.eventList = eventList.cloneImmutable();
    }

    @Nonnull
    public IImmutableMeasurementSet getPredictedMap() {
        return predictedSet;
    }

    public void setPredictedMap(@Nonnull IImmutableMeasurementSet predictedSet) {
        this.predictedSet = predictedSet;
    }

    @Nonnull
    public IImmutableMeasurementSet getLowerLimitMap() {
        return lowerLimitSet;
    }

    public void setLowerLimitMap(@Nonnull IImmutableMeasurementSet lowerLimitSet) {
        this.lowerLimitSet = lowerLimitSet;
    }

    /**
     * Returns a fresh copy, so putting or removing entries in the result does not change this
     * recording; the SpirometryStep values are shared.
     */
    public Map<ESpirometryStepType, SpirometryStep> getStepMap() {
        // Ensure we return a correct enum map
        return new EnumMap<>(stepMap);
    }

    public void setStepMap(Map<ESpirometryStepType, SpirometryStep> stepMap) {
        // Ensure we make a correct enum map
        this.stepMap = new EnumMap<>(ESpirometryStepType.class);
        // Building an empty EnumMap from the class and then calling putAll accepts any input map,
        // whereas the EnumMap(Map) constructor throws IllegalArgumentException for an empty map
        // that is not an EnumMap; a null key in the argument throws NullPointerException.
        this.stepMap.putAll(stepMap);
    }

    public Map<ESpirometryStepType, List<IImmutableSampleList2D>> getOriginSamplesMap() {
        // Copy of the map, so entry changes in the result stay local, but the list values are the
        // stored ones.
        return new EnumMap<>(originSamplesMap);
    }

    public void setOriginSamplesMap(Map<ESpirometryStepType, List<IImmutableSampleList2D>> originSamplesMap) {
        this.originSamplesMap = new EnumMap<>(ESpirometryStepType.class);
        // Same build-then-putAll pattern as setStepMap, so an empty HashMap is accepted; the list
        // values are stored as passed.
        this.originSamplesMap.putAll(originSamplesMap);
    }

}
