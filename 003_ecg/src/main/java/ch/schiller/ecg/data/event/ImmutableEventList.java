package ch.schiller.ecg.data.event;

import java.util.Collection;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Event list whose content is fixed once constructed, so cloning it to an immutable list can
 * return the same instance.
 */
@ParametersAreNonnullByDefault
public final class ImmutableEventList extends AbstractEventList {

  /**
   * Creates a new {@link ImmutableEventList} from the given {@code other} {@link IEventList}.
   * 
   * @param other
   *          the {@link IEventList} to create a new immutable list from
   */
  public ImmutableEventList(final IEventList other) {
    super(other);
  }

  /**
   * Creates a new {@link ImmutableEventList} from a given {@link Collection<? extends Event>}.
   * 
   * @param other
   *          the {@link Collection<? extends Event>} to create a new immutable list from
   */
  public ImmutableEventList(final Collection<? extends Event> other) {
    super(other);
  }

  @Override
  public IMutableEventList cloneMutable() {
    // A mutable clone must copy the events, because later changes to it must not reach this list.
    return new MutableEventList(this);
  }

  @Override
  public IEventList cloneImmutable() {
    // the immutable list cannot change, so no need to clone
    return this;
  }
}
