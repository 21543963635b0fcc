/*
 * Holds the data of a resting rhythm recording: one rhythm sample list, any number of trend sample
 * lists, a base event list and a time-ordered map of remeasures, each with its own event list.
 * Collection setters copy their argument, and getters hand out a copy or an unmodifiable view, so
 * callers cannot add or remove stored entries through them. getLatestEventList chooses between the
 * base event list and the newest remeasure.
 */
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A complete rhythm ecg.
 */
@ParametersAreNonnullByDefault
public final class RestingRhythmEcgData extends RecordingData {

    private IImmutableSampleList2D rhythmSampleList;
    private List<IImmutableSampleList2D> trendSampleLists = Collections.emptyList();
    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;
    /**
     * Keys order remeasures by time; the default is an empty map, so getLatestEventList falls back
     * to eventList until a map is set.
     */
    private SortedMap<ZonedDateTime, RhythmRemeasure> reinterpretMap = Collections.emptySortedMap();

    /**
     * A rhythm remeasure event
     */
    @ParametersAreNonnullByDefault
    public static final class RhythmRemeasure {

        /**
         * The event list of this remeasure
         */
        private final IEventList eventList;

        public RhythmRemeasure(IEventList eventList) {
            // Keeps the result of cloneImmutable, not the argument itself, and getEventList hands
            // out that result.
            this.eventList = eventList.cloneImmutable();
        }

        /**
         * Returns the event list for this measurement event
         *
         * @return the event list (immutable)
         */
        @Nonnull
        public IEventList getEventList() {
            return eventList;
        }
    }

    @Override
    public ERecordingType getRecordingType() {
        return ERecordingType.RestingRhythm;
    }

    public IImmutableSampleList2D getRhythmSampleList() {
        return rhythmSampleList;
    }

    public void setRhythmSampleList(IImmutableSampleList2D rhythmSampleList) {
        this.rhythmSampleList = rhythmSampleList;
    }

    public List<IImmutableSampleList2D> getTrendSampleLists() {
        // Read-only view of the internal list made by the last setTrendSampleLists call; the
        // default is the empty list.
        return Collections.unmodifiableList(trendSampleLists);
    }

    public void setTrendSampleLists(List<? extends IImmutableSampleList2D> trendSampleLists) {
        this.trendSampleLists = new ArrayList<>(trendSampleLists);
    }

    public SortedMap<ZonedDateTime, RhythmRemeasure> getReinterpretMap() {
        return new TreeMap<>(reinterpretMap);
    }

    public void setReinterpretMap(SortedMap<ZonedDateTime, RhythmRemeasure> reinterpretMap) {
        // Copying from a SortedMap keeps the argument's comparator, so the order that lastKey
        // relies on matches the caller's order.
        this.reinterpretMap = new TreeMap<>(reinterpretMap);
    }

    @Nonnull
    public IEventList getEventList() {
        return eventList;
    }

    public void setEventList(IEventList eventList) {
        this.eventList = eventList.cloneImmutable();
    }

    /**
     * Returns the event list of the remeasure with the greatest key; for example, with entries at
     * 09:00 and 11:30 it picks 11:30, and with no remeasures it returns the base event list.
     */
    public IEventList getLatestEventList() {
        if (!reinterpretMap.isEmpty()) {
            return reinterpretMap.get(reinterpretMap.lastKey()).getEventList();
        }

        return eventList;
    }

}
