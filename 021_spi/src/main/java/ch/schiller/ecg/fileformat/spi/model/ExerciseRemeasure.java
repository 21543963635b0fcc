/*
 * Wraps the event list of one re-measurement, keeping the result of cloneImmutable and never
 * replacing it afterwards.
 */
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.IEventList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class ExerciseRemeasure {

  private final IEventList eventList;

  public ExerciseRemeasure(final IEventList eventList) {
    this.eventList = eventList.cloneImmutable();
  }

  @Nonnull
  public IEventList getEventList() {
    return this.eventList;
  }
}
