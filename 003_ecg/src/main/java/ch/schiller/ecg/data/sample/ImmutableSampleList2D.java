package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.ThreadSafe;

@ParametersAreNonnullByDefault
@ThreadSafe
public final class ImmutableSampleList2D implements IImmutableSampleList2D {
	private final ISampleList2D sampleData;

	/**
	 * Create an immutable sample list, with it's own copy of the samples.
	 * @param sampleData
	 */
	public ImmutableSampleList2D(ISampleList2D sampleData) {
		this(sampleData, true);
	}
	
	private ImmutableSampleList2D(ISampleList2D sampleData, boolean copy) {
		// The public constructor always copies, so later changes to the source list cannot show
		// through this instance.
		this.sampleData = copy ? new MutableSampleArray2D(sampleData) : sampleData;
	}

	/**
	 * Create an immutable sample list, without copy of the samples. 
	 * This can only done, if you transfer the ownership for the mutable sample array to a ImmutableSampleList2D instance.
	 * If some is doing it wrong, it operates on undefined data, which has high consequences for stability of the application.
	 * @param sampleData
	 * @return created instance
	 */
	@Nonnull
	public static ImmutableSampleList2D createWithoutClone(ISampleList2D sampleData) {
		// Skips the copy; the caller must give up every other reference to the list, or the thread
		// safety and immutability of this class no longer hold.
		return new ImmutableSampleList2D(sampleData, false);
	}

	@Override
	public SignalMetaData2D getMetaData() {
		return sampleData.getMetaData();
	}

	@Override
	public int getValue(int sampleIdx, int signalIdx) {
		return sampleData.getValue(sampleIdx, signalIdx);
	}

	@Override
	public byte getState(int sampleIdx, int signalIdx) {
		return sampleData.getState(sampleIdx, signalIdx);
	}

	@Override
	public ISampleList getSampleList(ISignal signal) {
		// Views wrap the inner data directly; they stay unchanged only because that data is never
		// modified after construction.
		return new SampleListView(sampleData, signal);
	}

	@Override
	public ISampleList2D getSubList(int sampleIdx, int sampleCount) {
		return new SampleList2DView(sampleData, sampleIdx, sampleCount);
	}

	@Override
	public int getSampleCount() {
		return sampleData.getSampleCount();
	}

	@Override
	public int getSignalCount() {
		return sampleData.getSignalCount();
	}
	
	@Override
	public int getMarkerValue(int sampleIdx) {
		return sampleData.getMarkerValue(sampleIdx);
	}
	
	@Override
	public boolean isMarkerSet(int sampleIdx, EMarker marker) {
		return sampleData.isMarkerSet(sampleIdx, marker);
	}
	
	@Override
	public void getInterleaved(int sampleIdx, int length, int[] values, byte[] state, int sampleOffset, int[] markers, int markerOffset) {
		sampleData.getInterleaved(sampleIdx, length, values, state, sampleOffset, markers, markerOffset);
	}
	
	@Override
	public boolean compareData(ISampleList2D other) {
		return sampleData.compareData(other);
	}

	@Override
	public IMutableSampleList2D cloneMutable() {
		return sampleData.cloneMutable();
	}
	
	@Override
	public IImmutableSampleList2D cloneReadOnly() {
		// Already immutable, so no copy is needed and the same instance is returned.
		return this;
	}

	@Override
	public int hashCode() {
		return sampleData.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality and hash code are those of the wrapped data, so this wrapper and its inner list
		// compare the same way.
		return sampleData.equals(obj);
	}
	
	@Override
	public String toString() {
		return formatAsTable();
	}
}
