package ch.schiller.ecg.data.event;

import java.util.Comparator;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The immutable class is important for the thread safety and reliability.
 */
@ParametersAreNonnullByDefault
public abstract class Event {

    /** Value used if a value is undefined or unknown. */
    public static final short UNDEFINED_VALUE = -1;

    private final EEventType eventType;
    private final int timestamp;

    /**
     * Timestamps are milliseconds and must not be negative; the check runs after the type is
     * stored but before the object can be used.
     */
    protected Event(final EEventType eventType, @Nonnegative final int timestamp) {
        this.eventType = eventType;

        if (timestamp < 0) {
            throw new IllegalArgumentException("Events cannot have a negative timestamp. "
                    + "EventType[" + eventType + "], timestamp[" + timestamp + "]");
        }
        this.timestamp = timestamp;
    }

    @Nonnull
    public EEventType getEventType() {
        return eventType;
    }

    @Nonnegative
    public int getTimestamp() {
        return timestamp;
    }

    /*
     *  Note all events should/must be subclasses and need to overwrite this method in order to allow
     *  copying of the event.
     */
    @Nonnull
    public abstract Event shiftBy(final int millis);

    /**
     * Requires the exact same class, so events of different subclasses are never equal even with
     * the same type and time.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Event other = (Event) obj;
        if (this.eventType != other.eventType) {
            return false;
        }
        if (this.timestamp != other.timestamp) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 23 * hash + (this.eventType != null ? this.eventType.hashCode() : 0);
        hash = 23 * hash + this.timestamp;
        return hash;
    }

    @Override
    public String toString() {
        return "Event{" + "eventType=" + eventType + ", timestamp=" + timestamp + '}';
    }

    /**
     * Orders by timestamp only; events at the same time compare equal, so sort stability decides
     * their order.
     */
    @Nonnull
    public static Comparator<Event> createTimestampComparator() {
        return Comparator.comparingInt(Event::getTimestamp);
    }

    /**
     * Converts the given int value to String. This is necessary since an UNDEFINED_VALUE is to be replaced.
     * @param number the number to format.
     * @return a string describing the value.
     */
    public static String formatNumber(@Nonnull final Number number) {
        // Compares intValue, so any Number whose integer part is -1, such as -1.5, also prints as
        // "-".
        if (number.intValue() == UNDEFINED_VALUE) {
            return "-";
        } else {
            return String.valueOf(number);
        }
    }

}
