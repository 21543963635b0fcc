package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Read-only view that delegates every call to a backing set, which is copied unless
 * createWithoutClone was used.
 */
@ParametersAreNonnullByDefault
public final class ImmutableMeasurementSet extends AbstractMeasurementSet implements IImmutableMeasurementSet {

  private final IMeasurementSet existingSet;

  /**
   * Creates a new instance of {@link ImmutableMeasurementSet} from the given measurement set.
   * <p>
   * The {@link ImmutableMeasurementSet} will always clone the given one. For a performant creation use
   * {@link #createWithoutClone(IMeasurementSet)}
   * 
   * @param data
   *          the measurement set to create an immutable clone from
   */
  public ImmutableMeasurementSet(final IMeasurementSet data) {
    this(data, true);
  }

  /**
   * Creates a new instance of {@link ImmutableMeasurementSet} from the given measurements.
   * 
   * @param data
   *          the measurements that the set will contain on creation
   */
  public ImmutableMeasurementSet(final Measurement... data) {
    final IMutableMeasurementSet measurementMap = new MutableMeasurementSet();
    for (final Measurement meas : data) {
      measurementMap.put(meas);
    }
    // The working set is built locally and never handed out, so nothing else holds a reference
    // that could change it.
    existingSet = measurementMap;
  }

  /**
   * Private constructor to avoid double clones
   * 
   * @param data
   *          the {@link IMeasurementSet} to create an immutable clone from
   * @param clone
   *          whether the given data shall be cloned or not
   */
  private ImmutableMeasurementSet(final IMeasurementSet data, final boolean clone) {
    // Without a copy, changes to the given set show through this view, so only pass sets that no
    // longer change.
    existingSet = clone ? new MutableMeasurementSet(data) : data;
  }

  /**
   * Creates an immutable clone of the given {@link IMeasurementSet} without creating a defensive copy of the provided
   * data.
   * <p>
   * This is useful to create a new {@link ImmutableMeasurementSet} if you can be sure that the provided measurement set
   * is already immutable.
   * 
   * @param data
   *          the data to create the immutable clone of
   * @return the immutable clone
   */
  @Nonnull
  public static ImmutableMeasurementSet createWithoutClone(final IMeasurementSet data) {
    return new ImmutableMeasurementSet(data, false);
  }

  @Override
  public int size() {
    return existingSet.size();
  }

  @Override
  public boolean isEmpty() {
    return existingSet.isEmpty();
  }

  @Override
  public boolean containsMeasurementFor(final ISignal signal) {
    return existingSet.containsMeasurementFor(signal);
  }

  @Override
  public Measurement get(final ISignal signal) {
    return existingSet.get(signal);
  }

  @Override
  public Set<ISignal> getSignals() {
    return existingSet.getSignals();
  }

  @Override
  public Set<Measurement> toSet() {
    return existingSet.toSet();
  }

  @Override
  public Iterator<Measurement> iterator() {
    return new ImmutableSetIterator();
  }

  @Override
  public IMutableMeasurementSet cloneWritable() {
    // Delegating lets the backing set produce its own writable copy; that copy is independent as
    // long as the backing set's clone is.
    return existingSet.cloneWritable();
  }

  @Override
  public IImmutableMeasurementSet cloneReadOnly() {
    return this;
  }

  /**
   * Iterator for immutable sets
   */
  private final class ImmutableSetIterator implements Iterator<Measurement> {

    private final Iterator<? extends Measurement> iterator;

    ImmutableSetIterator() {
      // Wraps the backing iterator so remove cannot change the backing set through this view.
      iterator = existingSet.iterator();
    }

    @Override
    public boolean hasNext() {
      return iterator.hasNext();
    }

    @Override
    public Measurement next() {
      return iterator.next();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
