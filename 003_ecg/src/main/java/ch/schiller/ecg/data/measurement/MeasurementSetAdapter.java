package ch.schiller.ecg.data.measurement;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable view of one sample row of a 2D sample list: each signal column becomes a measurement
 * for the sample at sampleIdx.
 */
@ParametersAreNonnullByDefault
public final class MeasurementSetAdapter extends AbstractMeasurementSet implements IImmutableMeasurementSet {

  private final ISampleList2D measurements;
  private final int sampleIdx;

  /**
   * Creates a new instance of {@link MeasurementSetAdapter} for the sample with the given sampleIdx index in the given
   * measurement sample list.
   *
   * @param measurementSamples
   *          the 2d measurement sample list that contains the samples with the measurement values
   * @param sampleIdx
   *          the index of the sample to fetch the values for as new measurement set.
   */
  public MeasurementSetAdapter(final IImmutableSampleList2D measurementSamples, @Nonnegative final int sampleIdx) {
    this.measurements = measurementSamples;
    this.sampleIdx = sampleIdx;
  }

  @Override
  public int size() {
    // The size is the signal count of the list, so every signal counts as present at every sample.
    return measurements.getSignalCount();
  }

  @Override
  public boolean isEmpty() {
    return measurements.getSignalCount() == 0;
  }

  @Override
  public boolean containsMeasurementFor(final ISignal signal) {
    return measurements.getMetaData().containsSignal(signal);
  }

  @Override
  @Nullable
  public Measurement get(final ISignal signal) {
    final int signalIdx = measurements.getMetaData().getSignalIdx(signal);
    // A negative index means the signal is not in the metadata.
    if (signalIdx < 0) {
      return null;
    }
     // Builds a new Measurement on every call with no signal group, so equal calls give equal but
     // not identical objects.
     return new Measurement(signal,
            measurements.getMetaData().getSignalMetaData(signalIdx).getResolution().getExponent(),
            measurements.getValue(sampleIdx, signalIdx));
  }

  @Nonnull
  @Override
  public Set<ISignal> getSignals() {
    return new HashSet<>(measurements.getMetaData().getSignalIds());
  }

  @Override
  @Nonnull
  public Set<Measurement> toSet() {
    return measurements.getMetaData().getSignalIds().stream().map(signal -> get(signal)).collect(Collectors.toSet());
  }

  @Override
  @Nonnull
  public IMutableMeasurementSet cloneWritable() {
    return new MutableMeasurementSet(this);
  }

  @Override
  @Nonnull
  public IImmutableMeasurementSet cloneReadOnly() {
    return this;
  }

  @Nonnull
  @Override
  public Iterator<Measurement> iterator() {
    // Iterates over a freshly built set, so the order is not fixed and each call rebuilds every
    // measurement.
    return toSet().iterator();
  }
}
