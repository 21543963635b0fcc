package ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Helper to validate {@link ch.schiller.ecg.data.event.Event} in {@link RecordingData} objects.
 */
public final class EventValidator {

    private final IEventList eventList;
    private final Set<EventWrapper> supportedEvents;

    public EventValidator(IEventList eventList) {
        this.eventList = eventList;

        supportedEvents = new HashSet<>();
    }

    /**
     * Adds a {@link ch.schiller.ecg.data.event.Event} that is supported for this data.
     *
     * @param eventType    the type of event to support
     * @param multiplicity the multiplicity
     */
    public void addEvent(EEventType eventType, EMultiplicity multiplicity) {
        // Wrappers compare by event type only, so re-adding a type already present keeps the first
        // multiplicity. The later call is ignored.
        supportedEvents.add(new EventWrapper(eventType, multiplicity));
    }

    private Set<EEventType> getEventsAllowed() {
        Set<EEventType> eventTypes = EnumSet.noneOf(EEventType.class);
        for (EventWrapper eventWrapper : supportedEvents) {
            eventTypes.add(eventWrapper.eventType);
        }

        // The result is rebuilt from supportedEvents on every call. execute calls this once per
        // event in the list.
        return Collections.unmodifiableSet(eventTypes);
    }

    /**
     * Exectues the validation for all event of the given recording.
     */
    public void execute() {
        //For all available events
        for (Event event : eventList.getAllEvents()) {
            //Test if the event is supported
            if (!getEventsAllowed().contains(event.getEventType())) {
                // Any event type not registered through addEvent fails here, even when it would be
                // harmless. The allowed set depends only on the types that were added.
                throw new IllegalArgumentException(String.format("EEventType %s is not supported", event.getEventType().name()));
            }
        }

        //For all supported events
        for (EventWrapper eventWrapper : supportedEvents) {
            //Get all existing events and test
            List<Event> events = eventList.getEvents(eventWrapper.eventType);

            // Both branches share the same "more than one" check. The required branch additionally
            // rejects an empty list, so only the emptiness test separates them.
            if (eventWrapper.multiplicity.isRequired()) {
                //test for required
                if (events.isEmpty()) {
                    throw new IllegalArgumentException(String.format("EEventType %s is required", eventWrapper.eventType.name()));
                }

                //test if jsut one if declared as single
                if (!eventWrapper.multiplicity.isMultiple() && events.size() > 1) {
                    throw new IllegalArgumentException(String.format("Multiple events for EEventType %s exist", eventWrapper.eventType.name()));
                }
            } else {
                //test if jsut one if declared as single
                if (!eventWrapper.multiplicity.isMultiple() && events.size() > 1) {
                    throw new IllegalArgumentException(String.format("Multiple events for EEventType %s exist", eventWrapper.eventType.name()));
                }
            }
        }
    }

    /**
     * Helper to wrap the function of {@link EventValidator}. Only the {@link EEventType} is checked for
     * equality and hashCode.
     */
    private static final class EventWrapper {

        private final EEventType eventType;
        private final EMultiplicity multiplicity;

        public EventWrapper(EEventType eventType, EMultiplicity multiplicity) {
            this.eventType = eventType;
            this.multiplicity = multiplicity;
        }

        @Override
        public int hashCode() {
            // The hash uses only eventType, to stay consistent with equals, which ignores
            // multiplicity.
            int hash = 3;
            hash = 29 * hash + Objects.hashCode(this.eventType);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final EventWrapper other = (EventWrapper) obj;
            if (this.eventType != other.eventType) {
                return false;
            }
            return true;
        }
    }
}
