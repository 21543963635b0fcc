/*
 * Event with a text payload. Shifting builds a new event with the same type and text at the moved
 * timestamp, and equality and hash code add the text to the base Event comparison.
 */
package ch.schiller.ecg.data.event;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Event carrying a text, such as an audit entry, a manual annotation or a device message.
 */
@ParametersAreNonnullByDefault
public final class StringEvent extends Event {

    private final String value;

    public StringEvent(final EEventType eventType, final int timestamp, final String value) {
        super(eventType, timestamp);
        this.value = value;
    }

    @Nonnull
    public String getValue() {
        return value;
    }

    @Override
    public StringEvent shiftBy(final int millis) {
        // A new instance is returned, so the event it is called on keeps its timestamp.
        return new StringEvent(getEventType(), getTimestamp() + millis, value);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        // Because && short-circuits, the cast is reached only after super.equals has returned
        // true.
        return super.equals(obj) && this.value.equals(((StringEvent) obj).value);
    }

    @Override
    public int hashCode() {
        // The base hash is multiplied by 23 before adding the text hash, so type and timestamp
        // still affect the result.
        return 23 * super.hashCode() + Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "StringEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", value=" + value + '}';
    }
}
