package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A function independent file representation of a resting ecg recording.
 */
@ParametersAreNonnullByDefault
public final class RestingEcgData extends RecordingData {

    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;

    /**
     * Stays null until set, because there is no empty default for sample lists.
     */
    private IImmutableSampleList2D rhythmData;

    /**
     * Stays null until set. getLatestAverageSampleList can return this null when there is no
     * reinterpretation.
     */
    private IImmutableSampleList2D averageData;

    /**
     * Starts as the empty set, so getMeasurementMap does not return null.
     */
    private IImmutableMeasurementSet measurementSet = MeasurementUtils.EMPTY_SET;

    /**
     * Starts empty, so the "latest" getters fall back to the base data.
     */
    private SortedMap<ZonedDateTime, RestingRemeasure> reinterpretationMap = Collections.emptySortedMap();

    private Set<EDisplayedFilter> displayedFilters;

    /**
     * Create a new instance of the ECG container class.
     */
    public RestingEcgData() {
        super();
        // Starts as a mutable empty set. getDisplayedFilters returns it live, so callers can add
        // to it.
        this.displayedFilters = new HashSet<>();
    }

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.RestingECG;
    }

    /**
     * Get the event list.
     *
     * @return The event list.
     */
    @Nonnull
    public IEventList getEventList() {
        return this.eventList;
    }

    /**
     * Set the event list.
     *
     * @param eventList The event list.
     */
    public void setEventList(IEventList eventList) {
        this.eventList = eventList.cloneImmutable();
    }

    /**
     * Get the rhythm data sample list.
     *
     * @return The rhythm data sample list.
     */
    public IImmutableSampleList2D getRhythmSampleList() {
        return this.rhythmData;
    }

    /**
     * Set the rhythm data sample list.
     *
     * @param rhythmSampleList The rhythm data sample list.
     */
    public void setRhythmSampleList(IImmutableSampleList2D rhythmSampleList) {
        this.rhythmData = rhythmSampleList;
    }

    /**
     * Get the average data sample list.
     *
     * @return The average data sample list.
     */
    public IImmutableSampleList2D getAverageSampleList() {
        return this.averageData;
    }

    /**
     * Set the average data sample list.
     *
     * @param averageSampleList The average data sample list.
     */
    public void setAverageSampleList(IImmutableSampleList2D averageSampleList) {
        this.averageData = averageSampleList;
    }

    /**
     * Get the measurement map.
     *
     * @return The measurement map.
     */
    @Nonnull
    public IImmutableMeasurementSet getMeasurementMap() {
        return this.measurementSet;
    }

    /**
     * Set the measurement map.
     *
     * @param measurementMap The measurement map.
     */
    public void setMeasurementMap(IImmutableMeasurementSet measurementMap) {
        // No clone is made, unlike setEventList. The given instance is stored as is.
        this.measurementSet = measurementMap;
    }

    /**
     * Get the reinterpretation map.
     *
     * @return The reinterpretation map.
     */
    public SortedMap<ZonedDateTime, RestingRemeasure> getReinterpretationMap() {
        return reinterpretationMap;
    }

    /**
     * Set the reinterpretation map.
     *
     * @param reinterpretationMap The reinterpretation map.
     */
    public void setReinterpretationMap(SortedMap<ZonedDateTime, RestingRemeasure> reinterpretationMap) {
        // Copied into a TreeMap in key order, so lastKey gives the latest remeasure. The result is
        // read-only.
        this.reinterpretationMap = Collections.unmodifiableSortedMap(new TreeMap<>(reinterpretationMap));
    }

    /**
     * Get the set of displayed filters.
     *
     * @return Set of displayed filters.
     */
    public Set<EDisplayedFilter> getDisplayedFilters() {
        return this.displayedFilters;
    }

    /**
     * Set the displayed filters.
     *
     * @param displayedFilters The displayed filters.
     */
    public void setDisplayedFilters(Set<EDisplayedFilter> displayedFilters) {
        // Stores the caller's set itself and does not copy it, so later changes by the caller show
        // through.
        this.displayedFilters = displayedFilters;
    }

    /**
     * @return The newest version of the measurement set (includes reinterpretation).
     */
    public IImmutableMeasurementSet getLatestMeasurementSet() {
        if (!reinterpretationMap.isEmpty()) {
            // The remeasure with the latest key replaces the original measurements completely.
            return reinterpretationMap.get(reinterpretationMap.lastKey()).getMeasurements();
        }
        return measurementSet;
    }

    /**
     * @return The newest version of the average sample list (includes reinterpretation).
     */
    public IImmutableSampleList2D getLatestAverageSampleList() {
        if (!reinterpretationMap.isEmpty()) {
            // The latest remeasure's average list is used even if the base average data is set.
            return reinterpretationMap.get(reinterpretationMap.lastKey()).getAverageSamples();
        }
        return averageData;
    }

    @ParametersAreNonnullByDefault
    public static final class RestingRemeasure {
        /**
         * The date and time of the remeasure block.
         */
        private final ZonedDateTime dateTime;

        /**
         * The generated average sample list.
         */
        private final IImmutableSampleList2D averageList;

        /**
         * The calculated measurements.
         */
        private final IImmutableMeasurementSet measurements;

        /**
         * Create full instance.
         *
         * @param dateTime The date and time of the remeasure block.
         * @param averageList The generated average sample list.
         * @param measurements The calculated measurements.
         */
        public RestingRemeasure(ZonedDateTime dateTime, IImmutableSampleList2D averageList, IImmutableMeasurementSet measurements) {
            // No null checks are made, despite the @Nonnull getters.
            this.dateTime = dateTime;
            this.averageList = averageList;
            this.measurements = measurements;
        }

        /**
         * @return The date and time of the remeasure block.
         */
        @Nonnull
        public ZonedDateTime getDateTime() {
            return this.dateTime;
        }

        /**
         * @return The generated average sample list.
         */
        @Nonnull
        public IImmutableSampleList2D getAverageSamples() {
            return this.averageList;
        }

        /**
         * @return The calculated measurements.
         */
        @Nonnull
        public IImmutableMeasurementSet getMeasurements() {
            return this.measurements;
        }
    }
}
