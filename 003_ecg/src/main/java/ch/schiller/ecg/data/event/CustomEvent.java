package ch.schiller.ecg.data.event;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Event for custom events to be used by customer specific features
 */
@ParametersAreNonnullByDefault
public final class CustomEvent extends Event {

    private final short eventId;
    private final byte typeId;
    private final byte[] data;

    public CustomEvent(final int timestamp, final short eventId, final byte typeId, final byte[] data) {
        super(EEventType.CUSTOM, timestamp);
        // Ids outside 0x7000..0x7FFF are rejected so that EEventType.fromId maps every stored
        // custom id back to CUSTOM.
        if (eventId < 0x7000 || eventId > 0x7FFF) {
            throw new IllegalStateException("Custom events are allowed from 0x7000 to 0x7FFF");
        }
        this.eventId = eventId;
        this.typeId = typeId;
        // Defensive copy: later writes to the caller's array do not change this event.
        this.data = Arrays.copyOf(data, data.length);
    }

    /**
     * Shift event by a given number of milliseconds.
     * <p>
     * The provided millis can either be negative or positive (depending on the direction to shift).
     *
     * @param millis to shift by
     * @return the new event shifted by the given amount
     */
    @Override
    public CustomEvent shiftBy(int millis) {
        // The shifted copy goes back through the constructor, so a shift making the timestamp
        // negative throws from Event.
        return new CustomEvent(getTimestamp() + millis, getEventId(), getTypeId(), getData());
    }


    public byte[] getData() {
        // Returns a copy each call so the event stays immutable; callers pay an array copy per
        // access.
        return Arrays.copyOf(data, data.length);
    }

    public byte getTypeId() {
        return typeId;
    }

    public short getEventId() {
        return eventId;
    }

    @SuppressWarnings("PMD")
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CustomEvent other = (CustomEvent) obj;
        if (this.eventId != other.eventId) {
            return false;
        }
        if (this.typeId != other.typeId) {
            return false;
        }
        if (!Arrays.equals(this.data, other.data)) {
            return false;
        }
        // Compares the custom fields first and then the base type and timestamp; hashCode uses the
        // same fields so equal events hash alike.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 71 * hash + this.eventId;
        hash = 71 * hash + this.typeId;
        hash = 71 * hash + Arrays.hashCode(this.data);
        return hash;
    }

    @Override
    public String toString() {
        return "CustomEvent{" + "eventType=" + getEventType() + ",sampleIndex=" + getTimestamp()
                + ",eventId=" + eventId + ",typeId=" + typeId + ", data=" + Arrays.toString(data) + '}';
    }
}
