package ch.schiller.ecg.data.event;

import java.util.Arrays;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A class representing an unknown event with event id and type id.
 *
 */
@ParametersAreNonnullByDefault
public final class UnknownEvent extends Event {

  /**
   * Event ids and data are carried as they are and not interpreted here.
   */
  private final short eventId;
  private final byte typeId;
  private final byte[] data;

  /**
   * Creates a new instance of {@link UnknownEvent} with the given parameters
   *
   * @param timestamp
   *          the (relative) reference sampleIdx of this event
   */
  public UnknownEvent(final int timestamp, final short eventId, final byte typeId, final byte[] data) {
    super(EEventType.UNKNOWN, timestamp);
    this.eventId = eventId;
    this.typeId = typeId;
    // Defensive copy, so a caller changing its array afterwards does not change this event.
    this.data = Arrays.copyOf(data, data.length);
  }

  @Override
  public UnknownEvent shiftBy(final int millis) {
    // getData already returns a copy, and the constructor copies again, so the shifted event
    // shares no array with this one.
    return new UnknownEvent(getTimestamp() + millis, getEventId(), getTypeId(), getData());
  }

  /**
   * Returns the internal data as byte array
   * 
   * @return the byte array.
   */
  public byte[] getData() {
    // Returns a copy so callers cannot change the internal bytes.
    return Arrays.copyOf(data, data.length);
  }

  /**
   * Returns the type id for this event
   * 
   * @return the type id as {@code byte}
   */
  public byte getTypeId() {
    return typeId;
  }

  /**
   * Returns the event id of this event
   * 
   * @return the event id as {@code short}
   */
  public short getEventId() {
    return eventId;
  }

  @Override
  public boolean equals(@Nullable final Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final UnknownEvent other = (UnknownEvent) obj;
    if (eventId != other.eventId) {
      return false;
    }
    if (typeId != other.typeId) {
      return false;
    }
    if (!Arrays.equals(data, other.data)) {
      return false;
    }
    // The base class check runs last and compares the fields it owns, such as type and timestamp.
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    int hash = super.hashCode();
    // Multiplier 71 follows the usual accumulate pattern; it must stay consistent with equals,
    // which also compares data by content.
    hash = 71 * hash + eventId;
    hash = 71 * hash + typeId;
    hash = 71 * hash + Arrays.hashCode(data);
    return hash;
  }

  @Override
  public String toString() {
    return "UnknownEvent{" + "eventType=" + getEventType() + ",sampleIndex=" + getTimestamp() + ",eventId=" + eventId
        + ",typeId=" + typeId + ", data=" + Arrays.toString(data) + '}';
  }
}
