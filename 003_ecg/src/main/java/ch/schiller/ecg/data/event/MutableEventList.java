package ch.schiller.ecg.data.event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Event list keyed by timestamp: each key holds the events at that timestamp, with no duplicates
 * (by equals), and a key is removed when its last event is removed.
 */
@ParametersAreNonnullByDefault
public final class MutableEventList extends AbstractEventList implements IMutableEventList {

  /**
   * Creates a new {@link IMutableEventList}.
   */
  public MutableEventList() {
    super(16);
  }

  /**
   * Creates a new {@link IMutableEventList} with the specified {@code size}.
   *
   * @param size
   *          the size of the event list to create
   */
  public MutableEventList(@Nonnegative final int size) {
    super(size);
  }

  /**
   * Creates a new {@link MutableEventList} from a given {@link Collection<? extends Event>}.
   * 
   * @param other
   *          the {@link Collection<? extends Event>} to create the new mutable list from
   */
  public MutableEventList(final Collection<? extends Event> other) {
    super(other);
  }

  /**
   * Creates a new {@link IMutableEventList} from a given {@link IEventList}.
   * 
   * @param other
   *          the {@link IEventList} to initialise this list with
   */
  public MutableEventList(final IEventList other) {
    super(other);
  }

  /**
   * Copy constructor for mutable lists
   * 
   * @param other
   *          the list to create a clone of this event list from
   */
  private MutableEventList(final MutableEventList other) {
    // Copies each per-timestamp list into a new ArrayList, so adding to or removing from the clone
    // never changes the source.
    super(other.eventMap.size());
    for (final int sampleIndex : other.eventMap.getKeys()) {
      eventMap.put(sampleIndex, new ArrayList<>(other.eventMap.get(sampleIndex)));
    }
  }

  @Override
  public void add(final Event event) {
    // A null event would fail at getTimestamp, so it is rejected here with a clearer message.
    if (event == null) {
      throw new IllegalArgumentException("Cannot add <null> event");
    }
    List<Event> eventSet;
    // The list for a timestamp is created lazily with capacity 1, since most timestamps hold a
    // single event.
    if ((eventSet = eventMap.get(event.getTimestamp())) == null) {
      eventSet = new ArrayList<>(1);
      eventMap.put(event.getTimestamp(), eventSet);
    }
    // Duplicates are skipped, so adding the same event twice leaves one entry; the contains check
    // is linear in the events at that timestamp.
    if (!eventSet.contains(event)) {
      eventSet.add(event);
    }
  }

  @Override
  public void addAll(final Collection<? extends Event> events) {
    for (final Event event : events) {
      add(event);
    }
  }

  @Override
  public void addAll(final IEventList otherList) {
    addAll(otherList.getAllEvents());
  }

  @Override
  public boolean remove(final Event event) {
    final List<Event> eventSet = eventMap.get(event.getTimestamp());
    if (eventSet != null) {
      final boolean removed = eventSet.remove(event);
      // Dropping the empty key keeps the rule that every stored timestamp has at least one event.
      if (removed && eventSet.isEmpty()) {
        // remove key
        eventMap.remove(event.getTimestamp());
      }
      return removed;
    }
    return false;
  }

  @Override
  public void removeAll(final Collection<? extends Event> eventSet) {
    for (final Event event : eventSet) {
      remove(event);
    }
  }

  @Override
  public void removeAll(final IEventList otherList) {
    removeAll(otherList.getAllEvents());
  }

  @Override
  public IMutableEventList cloneMutable() {
    return new MutableEventList(this);
  }

  @Override
  public IEventList cloneImmutable() {
    return new ImmutableEventList(this);
  }
}
