package ch.schiller.ecg.data.event;

import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An EventList holds {@link Event}s at corresponding timestamp positions.
 *
 * <p>An EventList implementing this interface can either be assumed to be
 * immutable or mutable. This follows the idea of having read-only list
 * views for access/processing and mutable lists for creating and further
 * changing lists.
 */
@ParametersAreNonnullByDefault
public interface IEventList {

    /**
     * Determining the filtered list gives you control over the event list
     * in case specific events need to be filtered for further processing.
     *
     * @param eventFilter the callback
     * @return An immutable event list with the filtered events
     */
    @Nonnull
    IEventList filteredEventList(final IEventFilter eventFilter);

    /**
     * Determining the filtered list gives you control over the event list
     * in case specific events need to be filtered for further processing.
     *
     * @param eventFilter the callback
     * @return the read only list of events matching the filter
     */
    @Nonnull
    List<Event> filteredList(final IEventFilter eventFilter);

    /**
     * Get all events as one list, sorted by timestamp.
     *
     * @return a read-only list of all events
     */
    @Nonnull
    List<Event> getAllEvents();

    /**
     * Get the number of events at given millisecond position.
     *
     * @param timestamp the millisecond position of the events
     * @return the number of events at given timestamp
     * @see #getEvents(int)
     */
    @Nonnegative
    int getEventCount(@Nonnegative final int timestamp);

    /**
     * Get the events for the given millisecond position.
     *
     * @param timestamp the millisecond position of the events
     * @return a read-only list of the events
     */
    @Nonnull
    List<Event> getEvents(@Nonnegative final int timestamp);

    /**
     * A convenience method to get all the events for a number of EEventTypes.
     *
     * @param eventType the first event to search for
     * @param eventTypes optional additional event types
     * @return a read-only list of the event (possibly empty)
     */
    @Nonnull
    List<Event> getEvents(final EEventType eventType, final EEventType... eventTypes);

    /**
     * Get the events for the given millisecond position
     * and the specified event types.
     *
     * @param timestamp the begin of the events
     * @param eventType the first event to search for
     * @param eventTypes optional additional event types
     * @return a read-only list of the events, or an empty list
     */
    @Nonnull
    List<Event> getEvents(@Nonnegative final int timestamp, final EEventType eventType, final EEventType... eventTypes);

    /**
     * Get the *single* event with the given {@link EEventType}.
     * This is useful for events assumed to be occur only once.
     *
     * @param eventType the event type to search for
     * @return the event, if the event existed or null.
     * @throws IllegalStateException if more than one event of the type was found
     */
    @Nullable
    Event getSingleEvent(@Nonnull EEventType eventType);

    /**
     * Returns the next event of the specified type, searching forwards from the specified time. If the next event
     * can not be found, null is returned.
     *
     * @param eventType the event type of the event to search for.
     * @param timeInMs the timestamp at which to start searching forwards.
     * @return the next event, or null if no such event could be found.
     */
    @Nullable
    Event getNextEvent(final EEventType eventType, final int timeInMs);

    /**
     * Returns the previous event of the specified type, searching backwards from the specified time. If the
     * previous event can not be found, null is returned.
     *
     * @param eventType the event type of the event to search for.
     * @param timeInMs the timestamp at which to start searching backwards.
     * @return the previous event, or null if no such event could be found.
     */
    @Nullable
    Event getPreviousEvent(final EEventType eventType, final int timeInMs);

    /**
     * Returns true if this event list is empty.
     * @return True if the list is empty, false otherwise.
     */
    boolean isEmpty();

    /**
     * Clones the list and returns a mutable instance of it.
     * This is to allow passing views to application components while still
     * maintaining the ability to populate a list.
     *
     * @return A mutable clone of the list.
     */
    @Nonnull
    IMutableEventList cloneMutable();

    /**
     * Clones the list and returns an immutable instance of it.
     * This returns an immutable instance of the list, allowing
     * it to be passed on to application components without the
     * risk of modifying it.
     *
     * @return An immutable clone of the list.
     */
    @Nonnull
    IEventList cloneImmutable();

    /**
     * Returns true if the other object contains exactly the same events.
     * The equals of lists is avoided for the case of lazy lists that will materialize a list
     * only when needed or something. The implementation should be aware of that, e.g. not
     * materializing a full list after a client just called contentsEquals.
     *
     * Also note that long lists can result in expensive comparison.
     *
     * @param eventList the eventList to compare/check.
     * @return true if the eventLists are "identical".
     */
    boolean contentsEquals(final IEventList eventList);

}
