package ch.schiller.ecg.data.event;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Helps with debugging of Events.
 */
public class EventListLogger {

    private EventListLogger() { /* Nothing */ }

    /**
     * Prints out the event lists.
     * @param list the list to print.
     */
    public static void printEventList(@Nullable final IEventList list) {
        // Passing all enum values prints every event.
        printEventList(list, EEventType.values());
    }

    /**
     * Prints out the event lists.
     * @param list the list to print.
     * @param eventTypesToPrint the event types to print
     */
    public static void printEventList(@Nullable final IEventList list, EEventType... eventTypesToPrint) {
        // A null or empty list prints nothing.
        if(list == null || list.isEmpty()) {
            return;
        }
        final Set<EEventType> supported = new HashSet<>(eventTypesToPrint.length);
        for(EEventType type : eventTypesToPrint) {
            supported.add(type);
        }

        // Uses getAllEvents so output is sorted by timestamp.
        for (final Event event : list.getAllEvents()) {
            if(supported.contains(event.getEventType())) {
                System.out.println(event.toString());
            }
        }
    }
}
