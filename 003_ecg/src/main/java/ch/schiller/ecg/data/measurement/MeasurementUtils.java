package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Static helpers and the shared empty measurement set; not meant to be instantiated.
 */
@ParametersAreNonnullByDefault
public final class MeasurementUtils {

  /**
   * Empty measurement set.
   */
  public static final IImmutableMeasurementSet EMPTY_SET = new EmptyMeasurementSet();

  private MeasurementUtils() {
    // not used constructor
  }

  /**
   * Merges an arbitrary count of measurement set lists.
   * <p>
   * The measurement sets at the same index in all lists are merged together into one measurement set.
   * <p>
   * The resulting list will have a size equal to the size of the longest provided list.
   *
   * @param partsOfKind
   *          all measurement set lists that shall be merged.
   * @return all merged measurement sets.
   */
  public static List<IImmutableMeasurementSet> mergeListsAtSameIndex(final List<List<? extends IMeasurementSet>> partsOfKind) {
    int highestListCount = 0;
    for (final List<? extends IMeasurementSet> list : partsOfKind) {
      // Finds the longest list, so a list that is shorter only adds to the indices it has.
      highestListCount = Math.max(highestListCount, list.size());
    }
    final List<IImmutableMeasurementSet> mergedSets = new ArrayList<>(highestListCount);
    for (int idx = 0; idx < highestListCount; idx++) {
      final IMutableMeasurementSet target = new MutableMeasurementSet();
      for (final List<? extends IMeasurementSet> source : partsOfKind) {
        if (source.size() > idx) {
          // Later lists overwrite earlier ones for the same signal, so the order of partsOfKind
          // decides which value is kept.
          target.putAll(source.get(idx));
        }
      }
      // Each merged set gets its own target, so the read-only copies share no state.
      mergedSets.add(target.cloneReadOnly());
    }
    return mergedSets;
  }

  /**
   * Private inner class for an empty measurement set to use the singleton pattern.
   * <p>
   * This way we do not need useless instances with the same content.
   */
  @ParametersAreNonnullByDefault
  private static final class EmptyMeasurementSet extends AbstractMeasurementSet implements IImmutableMeasurementSet {

    /**
     * Private constructor to enforce singleton
     */
    private EmptyMeasurementSet() {
    }

    @Override
    public int size() {
      return 0;
    }

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public boolean containsMeasurementFor(final ISignal signal) {
      return false;
    }

    @Override
    public Measurement get(final ISignal signal) {
      return null;
    }

    @Override
    public Set<ISignal> getSignals() {
      return Collections.emptySet();
    }

    @Override
    public Set<Measurement> toSet() {
      return Collections.emptySet();
    }

    @Override
    public Iterator<Measurement> iterator() {
      return Collections.emptyIterator();
    }

    @Override
    public IMutableMeasurementSet cloneWritable() {
      // A new instance on every call, so callers can never change the shared empty set.
      return new MutableMeasurementSet();
    }

    @Override
    public IImmutableMeasurementSet cloneReadOnly() {
      return this;
    }
  }
}
