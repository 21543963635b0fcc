package ch.schiller.ecg.data.event;

import java.time.ZonedDateTime;

/**
 * The interface to an event renderer, used for visually rendering an event.
 */
public interface IEventRenderer<T extends Event> {

    /**
     * Get the event type to present to the user.
     *
     * @return the event type to present to the user
     */
    String getEventType(final T event);

    /**
     * Get the relative time to present to the user.
     * @return the relative time (may need to be implemented).
     */
    String getRelativeTime(final T event);

    /**
     * Get the absolute time to present to the user.
     * @return the absolute time (may need to be implemented).
     */
    String getAbsoluteTime(final ZonedDateTime startTime, final T event, final String dateTimePattern);

    /**
     * Get additional event specific information.
     * @return the additional information, empty if none.
     */
    String getEventText1(final T event);

    /**
     * Get additional event specific information.
     * @return the additional information, empty if none.
     */
    String getEventText2(final T event);

    /**
     * Get tooltip text for this event to present to the user.
     * @return the text to display as tooltip.
     */
    String getTooltip(final T event);

    /**
     * Check if the specified event type is supported by this event renderer.
     *
     * @param eventType The event type to check.
     * @return True if the event type is supported, false otherwise.
     */
    boolean supportsEventType(EEventType eventType);
}
