package ch.schiller.ecg.data.event;

import java.util.Collection;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for a mutable view on a list used to add and modify events.
 */
@ParametersAreNonnullByDefault
public interface IMutableEventList extends IEventList{


    /**
     * Add an {@link Event} to the EventList respecting the
     * timestamp position.
     * @param event the event to add
     */
    void add(final Event event);

    /**
    * Adds all elements from the given list to the events.
    *
    * @param events a collection of events
    */
    void addAll(Collection<? extends Event> events);

    /**
    * Adds all elements from the given list to the events.
    *
    * @param eventList another eventlist
    */
    void addAll(IEventList eventList);

    /**
     * Remove an {@link Event} from the im/mutable EventList.
     *
     * @param event the event (must be equal to an entry)
     * @return true if the process changed this collection
     */
    boolean remove(final Event event);

    /**
    * Removes all elements from the given list from this event list.
    *
    * @param events a collection of events
    */
    void removeAll(Collection<? extends Event> events);

    /**
    * Removes all elements from the given list from this event list.
    *
    * @param eventList another eventlist
    */
    void removeAll(IEventList eventList);

}
