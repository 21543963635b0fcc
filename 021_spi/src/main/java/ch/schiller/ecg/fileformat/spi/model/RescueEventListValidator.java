/*
 * Walks a rescue event list in iteration order and checks that paired events alternate: CC start
 * and end, analysis start and end, electrode failure start and end, and defi electrode
 * disconnected and connected. Each pair keeps the last type it saw in its own local, so the same
 * type twice in a row throws EventListFormatException, while the first event of a pair is accepted
 * whichever type it is. ANALYSIS_INTERRUPTED and ANALYSIS_RESULT must fall inside an open analysis
 * or share a timestamp with an ANALYSIS_END. The class has no fields, so one instance can check
 * any number of lists.
 */
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.fileformat.spi.EventListFormatException;

/**
 * Validator to ensure the consistency of a rescue event list.
 */
public final class RescueEventListValidator {

    /**
     * Check the consistency of the given event list.
     *
     * @param eventList The given event list to check.
     * @throws EventListFormatException If the validation failed.
     */
    public void validateEventsConsistency(IEventList eventList) {
        final Iterable<Event> events = eventList.getAllEvents();
        EEventType cprCycleType = null;
        EEventType analysisCycleType = null;
        EEventType electrodeFailureCycleType = null;
        EEventType electrodeDisconnectedCycleType = null;
        // Starts true, so ANALYSIS_INTERRUPTED or ANALYSIS_RESULT events before any ANALYSIS_START
        // pass without the timestamp check.
        boolean analysisOngoing = true;
        for (Event event : events) {
            switch (event.getEventType()) {
            case START_CC:
            case END_CC:
                // Both CC types share one tracker, so any two equal types in a row fail: START_CC,
                // END_CC, END_CC throws at the third event. START_CC, START_CC throws at the
                // second.
                if (event.getEventType() == cprCycleType) {
                    throw new EventListFormatException(String.format("Invalid event order for CC events at time: %s", event.getTimestamp()), eventList);
                } else {
                    cprCycleType = event.getEventType();
                }
                break;
            case ANALYSIS_START:
                if (event.getEventType() == analysisCycleType) {
                    throw new EventListFormatException(String.format("Invalid event order for analysis events at time: %s", event.getTimestamp()), eventList);
                } else {
                    analysisCycleType = event.getEventType();
                    // Together with the ANALYSIS_END branch, this flag records whether the latest
                    // analysis event was a start.
                    analysisOngoing = true;
                }
                break;
            case ANALYSIS_END:
                if (event.getEventType() == analysisCycleType) {
                    throw new EventListFormatException(String.format("Invalid event order for analysis events at time: %s", event.getTimestamp()), eventList);
                } else {
                    analysisCycleType = event.getEventType();
                    analysisOngoing = false;
                }
                break;
            case ELECTRODES_FAILURE_START:
            case ELECTRODES_FAILURE_END:
                if (event.getEventType() == electrodeFailureCycleType) {
                    throw new EventListFormatException(String.format("Invalid event order for electrode events at time: %s", event.getTimestamp()), eventList);
                } else {
                    electrodeFailureCycleType = event.getEventType();
                }
                break;
            case DEFI_ELECTRODE_DISCONNECTED:
            case DEFI_ELECTRODE_CONNECTED:
                if (event.getEventType() == electrodeDisconnectedCycleType) {
                    throw new EventListFormatException(String.format("Invalid event order for defi electrode connected/disconnected at time: %s", event.getTimestamp()), eventList);
                } else {
                    electrodeDisconnectedCycleType = event.getEventType();
                }
                break;
            // Inside an open analysis these events need no further check.
            case ANALYSIS_INTERRUPTED:
                if (!analysisOngoing) {
                    // Allowed at the same time as the end of the analysis
                    boolean analysisEndFound = false;
                    // Looks at every event the list returns for this timestamp, not only earlier
                    // ones. An ANALYSIS_END at the same time therefore excuses this event
                    // whichever order the two are iterated in.
                    for (Event sameTimeEvents : eventList.getEvents(event.getTimestamp())) {
                        if (sameTimeEvents.getEventType() == EEventType.ANALYSIS_END) {
                            analysisEndFound = true;
                            break;
                        }
                    }
                    if (!analysisEndFound) {
                        throw new EventListFormatException("ANALYSIS_INTERRUPTED event cannot occur out of an analysis interval", eventList);
                    }
                }
                break;
            case ANALYSIS_RESULT:
                // Same rule as for ANALYSIS_INTERRUPTED. Only the error message differs.
                if (!analysisOngoing) {
                    // Allowed at the same time as the end of the analysis
                    boolean analysisEndFound = false;
                    for (Event sameTimeEvents : eventList.getEvents(event.getTimestamp())) {
                        if (sameTimeEvents.getEventType() == EEventType.ANALYSIS_END) {
                            analysisEndFound = true;
                            break;
                        }
                    }
                    if (!analysisEndFound) {
                        throw new EventListFormatException("ANALYSIS_RESULT event cannot occur out of an analysis interval", eventList);
                    }
                }
                break;
            // Every other event type passes and leaves all trackers unchanged.
            default:
                break;
            }
        }
    }

}
