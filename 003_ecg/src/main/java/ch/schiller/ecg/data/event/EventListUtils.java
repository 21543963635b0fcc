package ch.schiller.ecg.data.event;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Utilities regarding the {@link IEventFilter} and the equals for lists.
 */
@ParametersAreNonnullByDefault
public final class EventListUtils {

    /** A reusable instance of an empty immutable EventList object. */
    public static final IEventList EMPTY_EVENTLIST = new EmptyEventList();

    /** Reusable instance of a filter that matches all events. */
    public static final IEventFilter EVENTFILTER_ALL =  event -> true;

    private EventListUtils() {
        // Static class
    }

    /**
     * Compare returns equals for event lists, handling null checks.
     * @param eventList1 an event list
     * @param eventList2 the other event list to compare to
     * @return true if both are equals (or null both are null), false else
     */
    public static boolean equals(final IEventList eventList1, final IEventList eventList2) {
        // Same reference, including both null, counts as equal; a null first list with a non-null
        // second is unequal.
        return (eventList1 == eventList2) || (eventList1 != null && eventList1.contentsEquals(eventList2));
    }

    /**
     * Shared empty list; being immutable, filters and immutable clones may return this same
     * instance.
     */
    private static final class EmptyEventList implements IEventList {

        @Override
        public IEventList filteredEventList(final IEventFilter eventFilter) {
            return this;
        }

        @Override
        public List<Event> getAllEvents() {
            return Collections.emptyList();
        }

        @Override
        public int getEventCount(final int timestamp) {
            return 0;
        }

        @Override
        public List<Event> getEvents(final int timestamp) {
            return Collections.emptyList();
        }

        @Override
        public List<Event> getEvents(final EEventType eventType, final EEventType... eventTypes) {
            return Collections.emptyList();
        }

        @Override
        public List<Event> getEvents(final int timestamp, final EEventType eventType, final EEventType... eventTypes) {
            return Collections.emptyList();
        }

        @Override
        public Event getSingleEvent(final EEventType eventType) {
            return null;
        }

        @Override
        public Event getNextEvent(final EEventType eventType, final int timeInMs) {
            return null;
        }

        @Override
        public Event getPreviousEvent(final EEventType eventType, final int timeInMs) {
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public IMutableEventList cloneMutable() {
            // A mutable clone must be a fresh list so callers adding events never change the
            // shared empty instance.
            return new MutableEventList();
        }

        @Override
        public IEventList cloneImmutable() {
            return this;
        }

        @Override
        public List<Event> filteredList(final IEventFilter eventFilter) {
            // Still rejects a null filter, matching the non-empty implementation.
            Objects.requireNonNull(eventFilter);
            return Collections.emptyList();
        }

        @SuppressWarnings("PMD.SuspiciousEqualsMethodName")
        @Override
        public boolean contentsEquals(final IEventList eventList) {
            // Equal to any other list that is empty, whatever its class.
            return eventList != null && eventList.isEmpty();
        }
    }
}
