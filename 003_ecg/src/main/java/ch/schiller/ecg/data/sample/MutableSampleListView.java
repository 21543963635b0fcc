package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;

/**
 * Special implementation of a {@link SampleListView} that yields access to the signal and sub-range specific methods
 * getters and setters defined by {@link IMutableSampleList}.
 *
 */
public final class MutableSampleListView extends SampleListView implements IMutableSampleList {

  /**
   * reference to the parent mutable array to which all write operations are delegated.
   */
  private final IMutableSampleList2D mutableBuffer;


  /**
   * Creates a new view on the given signal of the parent list.
   *
   * @param buffer parent list from which we load samples from
   * @param signal {@link ISignal} instance associated with this sample list.
   */
  public MutableSampleListView(IMutableSampleList2D buffer, ISignal signal) {
    super(buffer, signal);
    this.mutableBuffer = buffer;
  }


  /**
   * Creates a new view on the given signal of the parent list, restricted to the stated sample range.
   *
   * @param buffer     parent list from which we load samples from
   * @param signal     {@link ISignal} instance associated with this sample list.
   * @param baseOffset first sample of the parent list covered by this view.
   * @param length     number of samples covered by this view.
   */
  public MutableSampleListView(IMutableSampleList2D buffer, ISignal signal, int baseOffset, int length) {
    super(buffer, signal, baseOffset, length);
    this.mutableBuffer = buffer;
  }


  @Override
  public void set(int sampleIdx, int value, byte state) {
    // This delegates without a view-range check. Only the parent's sample and signal index check
    // applies.
    mutableBuffer.set(baseOffset + sampleIdx, signalIdx, value, state);
  }

  @Override
  public void setValue(int sampleIdx, int value) {
    // The index is checked against the view's own length, so a write cannot reach parent samples
    // outside this view. The exception reports the parent index.
    if (sampleIdx >= getSampleCount() || sampleIdx < 0) {
      throw new ArrayIndexOutOfBoundsException(baseOffset + sampleIdx);
    }
    mutableBuffer.setValue(baseOffset + sampleIdx, signalIdx, value);
  }

  @Override
  public void setState(int sampleIdx, byte state) {
    if (sampleIdx >= getSampleCount() || sampleIdx < 0) {
      throw new ArrayIndexOutOfBoundsException(baseOffset + sampleIdx);
    }
    mutableBuffer.setState(baseOffset + sampleIdx, signalIdx, state);
  }

  @Override
  public void setMarkerValue(int sampleIdx, int markerValue) {
    // The marker operations are not checked against the view range, and markers apply to the whole
    // sample across all signals, not only to this view's signal.
    mutableBuffer.setMarkerValue(baseOffset + sampleIdx, markerValue);
  }

  @Override
  public void setMarker(int sampleIdx, EMarker marker) {
    mutableBuffer.setMarker(baseOffset + sampleIdx, marker);
  }

  @Override
  public void clearMarker(int sampleIdx, EMarker marker) {
    mutableBuffer.clearMarker(baseOffset + sampleIdx, marker);
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is not supported by this view.
   *
   * @throws UnsupportedOperationException always
   */
  @Override
  public void add(int sampleValue, byte state) {
    // The view has a fixed range over the parent, so any operation that changes its length is
    // rejected.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is not supported by this view.
   *
   * @throws UnsupportedOperationException always
   */
  @Override
  public void add(int sampleValue, byte state, int markerValue) {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is not supported by this view.
   *
   * @throws UnsupportedOperationException always
   */
  @Override
  public void addAll(ISampleList sampleList) {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is not supported by this view.
   *
   * @throws UnsupportedOperationException always
   */
  @Override
  public void remove(int sampleIdx) {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is not supported by this view.
   *
   * @throws UnsupportedOperationException always
   */
  @Override
  public ISampleList remove(int sampleIdx, int numberOfSamples) {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   * <p>
   * This method is not supported by this view.
   *
   * @throws UnsupportedOperationException always
   */
  @Override
  public void clear() {
    throw new UnsupportedOperationException();
  }
}
