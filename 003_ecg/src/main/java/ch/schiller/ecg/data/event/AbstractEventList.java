package ch.schiller.ecg.data.event;

import ch.schiller.ecg.utils.IntMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base implementation for the event list interfaces.
 */
@ParametersAreNonnullByDefault
public abstract class AbstractEventList implements IEventList {

    // For fast access, we use an integer map and store all events at a certain time in a list
    protected final IntMap<List<Event>> eventMap;

    /**
     * Empty initialization with initial size.
     * @param initialSize the initial size of the events to be expected
     */
    protected AbstractEventList(@Nonnegative final int initialSize) {
        // The map starts empty; initialSize only sizes it ahead, so a wrong guess costs
        // reallocation, not correctness.
        eventMap = new IntMap<>(initialSize);
    }

    /**
     * Copies through getAllEvents, so the new map gets its own lists and later changes to the
     * source do not show here.
     */
    protected AbstractEventList(final IEventList eventList) {
        this(eventList.getAllEvents());
    }

    /**
     * Groups events by timestamp: each key holds a list of every event at that millisecond, in the
     * order they arrived in the collection. Equal events are kept twice, not merged.
     */
    protected AbstractEventList(final Collection<? extends Event> events) {
        eventMap = new IntMap<>(events.size());

        for (final Event event : events) {
            List<Event> eventSet = eventMap.get(event.getTimestamp());
            if (eventSet == null) {
                // Capacity 1 because most timestamps hold a single event; a second event at the
                // same time grows the list.
                eventSet = new ArrayList<>(1);
                eventMap.put(event.getTimestamp(), eventSet);
            }
            eventSet.add(event);
        }
    }

    /**
     * Determining the filtered list gives you control over the event list in case
     * specific events need to be filtered.
     *
     * @param eventFilter the callback
     * @return An immutable event list with the filtered events
     */
    @Override
    public IEventList filteredEventList(final IEventFilter eventFilter) {
        Objects.requireNonNull(eventFilter);

        final Collection<Event> filteredEvents = new ArrayList<>();
        // Result order follows the map's value iteration, not a sort by timestamp; callers needing
        // time order should use getAllEvents.
        for (final List<Event> valueList : eventMap.getValues()) {
            for (final Event event : valueList) {
                if (eventFilter.match(event)) {
                    filteredEvents.add(event);
                }
            }
        }

        // The events are wrapped in a new ImmutableEventList, so changes to this list afterwards
        // do not reach the filtered result.
        return new ImmutableEventList(filteredEvents);
    }

    @Override
    public List<Event> filteredList(final IEventFilter eventFilter) {
        Objects.requireNonNull(eventFilter);

        final List<Event> filteredList = new ArrayList<>();

        // Uses the value iterator instead of getValues, avoiding a copied array of all lists; the
        // result is read-only.
        final Iterator<List<Event>> valueIterator = eventMap.valueIterator();
        while (valueIterator.hasNext()) {
            final List<Event> events = valueIterator.next();

            for (int index = 0; index < events.size(); index++) {
                final Event event = events.get(index);
                if (eventFilter.match(event)) {
                    filteredList.add(event);
                }
            }
        }

        return Collections.unmodifiableList(filteredList);
    }

    /**
     * Returns the previous event of the specified type, searching backwards from the specified time. If the
     * previous event can not be found, null is returned.
     *
     * @param eventType the event type of the event to search for.
     * @param timeInMs the timestamp at which to start searching backwards.
     * @return the previous event, or null if no such event could be found.
     */
    @Override
    public Event getPreviousEvent(final EEventType eventType, final int timeInMs) {

        // The backward scan relies on getKeys returning timestamps in ascending order; the first
        // match from the end is then the nearest earlier event.
        final int[] timestamps = eventMap.getKeys();

        for (int key = timestamps.length ; --key >= 0 ; ) {
            final int timestamp = timestamps[key];

            // Strictly less than: an event exactly at timeInMs is never returned. Within one
            // timestamp the earliest added matching event wins.
            if (timestamp < timeInMs) {
                final List<Event> eventsAtTimestamp = eventMap.get(timestamp);
                for (int eventIdx = 0 ; eventIdx < eventsAtTimestamp.size(); eventIdx++) {
                    if(eventsAtTimestamp.get(eventIdx).getEventType() == eventType) {
                        return eventsAtTimestamp.get(eventIdx);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the next event of the specified type, searching forwards from the specified time. If the next event
     * can not be found, null is returned.
     *
     * @param eventType the event type of the event to search for.
     * @param timeInMs the timestamp at which to start searching forwards.
     * @return the next event, or null if no such event could be found.
     */
    @Override
    public Event getNextEvent(final EEventType eventType, final int timeInMs) {

        final int[] timestamps = eventMap.getKeys();

        for (int key = 0 ; key < timestamps.length ; key++) {
            final int timestamp = timestamps[key];

            // Strictly greater than: an event at timeInMs itself is skipped, so repeated calls
            // with the found timestamp step forward one timestamp at a time.
            if (timestamp > timeInMs) {
                for (final Event event : eventMap.get(timestamp)) {
                    if(event.getEventType() == eventType) {
                        return event;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Get the events for the given millisecond position.
     *
     * @param timestamp the millisecond position of the events
     * @return the event list for a given timestamp
     */
    @Override
    public List<Event> getEvents(final int timestamp) {
        if (eventMap.containsKey(timestamp)) {
            // Wrapped read-only so callers cannot change the stored list for this timestamp.
            return Collections.unmodifiableList(eventMap.get(timestamp));
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * A convenience method to get all the events for a number of EEventTypes.
     *
     * @param eventType the first event to search for
     * @param eventTypes optional additional event types
     * @return the list of events
     */
    @Override
    public List<Event> getEvents(final EEventType eventType, final EEventType... eventTypes) {
        Objects.requireNonNull(eventType);

        // EnumSet.of throws on a null entry in eventTypes; duplicates in the arguments are
        // harmless.
        final Set<EEventType> eventTypesList = EnumSet.of(eventType, eventTypes);

        final List<Event> matchingEvents = new ArrayList<>();
        for (final List<Event> valueList : eventMap.getValues()) {
            for (final Event event : valueList) {
                if (eventTypesList.contains(event.getEventType())) {
                    matchingEvents.add(event);
                }
            }
        }
        // Unlike the other getters this list is returned mutable and not sorted by time.
        return matchingEvents;
    }

    @Override
    public List<Event> getEvents(final int timestamp, final EEventType eventType,
        final EEventType... eventTypes) {
        Objects.requireNonNull(eventType);

        final Set<EEventType> eventTypesList = EnumSet.of(eventType, eventTypes);

        final List<Event> matchingEvents = new ArrayList<>();
        // A missing timestamp yields an empty list, never null.
        if (eventMap.get(timestamp) != null) {
            for (final Event event : eventMap.get(timestamp)) {
                if (eventTypesList.contains(event.getEventType())) {
                    matchingEvents.add(event);
                }
            }
        }
        return matchingEvents;
    }

    /**
     * Get the *single* event with the given {@link EEventType}.
     * This is useful for events assumed to be occur only once.
     *
     * @param eventType the event to search for.
     * @return the event, if the event existed or null.
     * @throws IllegalStateException if more than one event of the type was found
     */
    @Override
    public Event getSingleEvent(final EEventType eventType) {

        // Make sure we only have one event of the specified type...
        final List<Event> events = getEvents(eventType);
        // Scans every event of the type before deciding, so the cost grows with the whole list
        // even when only one match exists.
        if (events.size() > 1) {
            throw new IllegalStateException(String.format("Multiple events for EEventType %s exist", eventType.name()));
        }

        return events.isEmpty() ? null : events.get(0);
    }

    /**
     * Get the number of events at given millisecond position.
     *
     * @param timestamp the millisecond position of the events
     * @return the number of events at given timestamp
     * @see #getEvents(int)
     */
    @Override
    public int getEventCount(final int timestamp) {
        return eventMap.containsKey(timestamp) ? eventMap.get(timestamp).size() : 0;
    }

    /**
     * Get all events as one list, sorted by timestamp.
     * @return the list of all events
     */
    @Override
    public List<Event> getAllEvents() {
        final List<Event> allEvents  = new ArrayList<>(eventMap.size());
        for (final List<Event> valueList : eventMap.getValues()) {
            allEvents.addAll(valueList);
        }
        // Sort is stable, so events at equal timestamps keep their per-timestamp insertion order;
        // contentsEquals depends on that order.
        Collections.sort(allEvents, Event.createTimestampComparator());
        return allEvents;
    }

    @Override
    public boolean isEmpty() {
        // True only when no timestamp key exists; this holds only if removal drops keys whose list
        // becomes empty.
        return eventMap.isEmpty();
    }

    /**
     * Returns true if the other object contains exactly the same events.
     *
     * @param eventList the eventList to compare/check.
     * @return true if the eventLists are "identical".
     */
    @Override
    public boolean contentsEquals(final IEventList eventList) {
        if (eventList == null) {
            return false;
        }

        final List<Event> thisAllEvents = getAllEvents();
        final List<Event> otherAllEvents = eventList.getAllEvents();

        // Comparison is order-sensitive within a timestamp: the same events added in a different
        // order at one time count as different.
        if (thisAllEvents.size() != otherAllEvents.size()) {
            return false;
        }

        for (int index = 0; index < thisAllEvents.size(); index++) {
            if (!thisAllEvents.get(index).equals(otherAllEvents.get(index))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + "eventMap=" +
                eventMap +
                '}';
    }
}
