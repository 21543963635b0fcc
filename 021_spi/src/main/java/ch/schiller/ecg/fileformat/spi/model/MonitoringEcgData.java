package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A function independent file representation of a monitoring ecg recording.
 */
@ParametersAreNonnullByDefault
public final class MonitoringEcgData extends RecordingData {

    /**
     * Starts as the shared empty event list, so the getter never returns null even if no event
     * list was ever set.
     */
    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;

    /**
     * Starts as an empty unmodifiable set so callers can iterate it before any groups are set.
     */
    private SortedSet<MonitoringGroup> monitoringGroups = Collections.unmodifiableSortedSet(new TreeSet<>());

    /**
     * Set the sorted set of MonitoringGroups
     *
     * @param sampleMatrix SortedSet of MonitoringGroup to set
     */
    public void setMonitoringGroups(SortedSet<MonitoringGroup> sampleMatrix) {
        // The copy into a new TreeSet uses natural ordering, not the source set's comparator, so
        // MonitoringGroup elements must be Comparable or the copy throws ClassCastException.
        // Elements that compare as equal collapse to one entry. The result is read-only, so
        // callers cannot change the stored groups through the getter.
        this.monitoringGroups = Collections.unmodifiableSortedSet(new TreeSet<>(sampleMatrix));
    }

    /**
     * Get the sorted set of MonitoringGroups.
     *
     * @return The sorted set of MonitoringGroups.
     */
    public SortedSet<MonitoringGroup> getMonitoringGroups() {
        return this.monitoringGroups;
    }

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.Monitoring;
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
        // Stores an immutable clone, so later changes to the caller's list do not reach this
        // object. A null argument fails here.
        this.eventList = eventList.cloneImmutable();
    }

    /**
     * Holds a start timestamp and read-only copies of its wave and trend lists. It does not
     * implement Comparable.
     */
    public static final class MonitoringGroup {
        private final int startTimestamp;

        private final List<IImmutableSampleList2D> waveDataLists;

        private final List<IImmutableSampleList2D> trendDataLists;

        /**
         * Create a new monitoring group with start timestamp and wave and trend lists.
         *
         * @param startTimestamp The start timestamp of the monitoring group.
         */
        public MonitoringGroup(int startTimestamp, List<IImmutableSampleList2D> waveDataLists, List<IImmutableSampleList2D> trendDataLists) {
            this.startTimestamp = startTimestamp;
            // Copies before wrapping, so the caller's later changes to the passed lists are not
            // seen here. A null list throws.
            this.waveDataLists = Collections.unmodifiableList(new ArrayList<>(waveDataLists));
            this.trendDataLists = Collections.unmodifiableList(new ArrayList<>(trendDataLists));
        }

        /**
         * Get the start timestamp of the monitoring group.
         *
         * @return The start timestamp of the monitoring group.
         */
        public int getStartTimestamp() {
            return this.startTimestamp;
        }

        /**
         * Get the wave data
         *
         * @return The wave data
         */
        public List<IImmutableSampleList2D> getWaveDataLists() {
            return this.waveDataLists;
        }

        /**
         * Get the trend data
         *
         * @return The trend data
         */
        public List<IImmutableSampleList2D> getTrendDataLists() {
            return this.trendDataLists;
        }

    }

    /**
     * Comparator to sort MonitoringGroup instances according to their start time.
     */
    public static final class StartTimeComparable implements Comparator<MonitoringGroup>, Serializable {

        /**
         * Orders groups by ascending start timestamp. Integer.compare avoids the overflow that
         * subtracting two ints could cause.
         */
        @Override
        public int compare(MonitoringGroup group1, MonitoringGroup group2) {
            return Integer.compare(group1.getStartTimestamp(), group2.getStartTimestamp());
        }
    }
}
