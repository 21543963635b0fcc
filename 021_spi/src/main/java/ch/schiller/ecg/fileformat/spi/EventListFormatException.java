/*
 * Signals a file-format failure caused by a faulty event list and keeps that list for callers to
 * inspect. The message is rebuilt on each getMessage call and lists every event below the base
 * text.
 */
package ch.schiller.ecg.fileformat.spi;

import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;

/**
 * An exception which describes misconfiguration of an {@link IEventList}.
 *
 */
public final class EventListFormatException extends FileFormatException {

  private final IEventList eventList;

  public EventListFormatException(final String message, final IEventList eventList) {
    super(message);
    this.eventList = eventList;
  }

  public IEventList getEventList() {
    return this.eventList;
  }

  @Override
  public String getMessage() {
    // Starts from the constructor's message and appends one line per event, giving the type name
    // and then the timestamp, between two dashed rulers.
    final StringBuilder message = new StringBuilder(super.getMessage());
    message.append("\nEVENTLIST ---------------------------------------------------------\n");
    for (final Event event : this.eventList.getAllEvents()) {
      message.append(event.getEventType().name()).append(' ').append(event.getTimestamp())
          .append('\n');
    }
    message.append("---------------------------------------------------------------------");
    return message.toString();
  }
}
