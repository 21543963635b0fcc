package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.lang.ref.WeakReference;
import java.util.Objects;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.ThreadSafe;

/**
 * This class must be thread-safe, because the samples are loaded on first access, which may happen from any thread.
 */
@ParametersAreNonnullByDefault
@ThreadSafe
public final class LazyLoadedSampleList2D implements IImmutableSampleList2D {
	private final ISampleList2DLoader loader;
	private final SignalMetaData2D metaData;
	/**
	 * Null means the count is unknown and reading it forces a load; the other constructor sets it
	 * so it can be read without loading.
	 */
	private final Integer sampleCount;
	private final SampleList2DCache sampleDataCache;
	
	/**
	 * Only a weak reference is held, so loaded samples can be collected when memory is short and
	 * are loaded again on the next access. Volatile makes a new reference seen by all threads.
	 */
	private volatile WeakReference<ISampleList2D> loadedSampleList = new WeakReference<>(null);
	
	/**
	 * Create a sample list, which will lazy load all data.
	 * @param metaData meta data
	 * @param loader loader object
	 * @param cache cache object
	 */
	public LazyLoadedSampleList2D(SignalMetaData2D metaData, ISampleList2DLoader loader, SampleList2DCache cache) {
		this.metaData = Objects.requireNonNull(metaData);
		this.loader = Objects.requireNonNull(loader);
		this.sampleDataCache = Objects.requireNonNull(cache);
		sampleCount = null;
	}

	/**
	 * Create a sample list, which will lazy load all data. Because the sample count is given, the meta data and the
	 * sample count can be accessed without loading the data.
	 * @param metaData
	 * @param sampleCount
	 * @param loader
	 * @param cache
	 */
	public LazyLoadedSampleList2D(SignalMetaData2D metaData, @Nonnegative int sampleCount, ISampleList2DLoader loader, SampleList2DCache cache) {
		this.metaData = Objects.requireNonNull(metaData);
		this.sampleCount = sampleCount;
		this.loader = Objects.requireNonNull(loader);
		this.sampleDataCache = Objects.requireNonNull(cache);
	}

	@Nonnull
	private ISampleList2D getData() {
		ISampleList2D data = loadedSampleList.get();
		if (data == null) {
			// Two threads can both see null here and both ask the cache; the result is correct
			// either way, only the work may be done twice.
			data = sampleDataCache.getSampleList(loader);
			// Meta data is compared with equals; any difference fails each access with
			// IllegalArgumentException instead of returning mismatched samples.
			if (!Objects.equals(data.getMetaData(), metaData)) {
				throw new IllegalArgumentException("Loaded sample list does not have expected structure");
			}
			// Only a list that passed the check is kept for later calls.
			loadedSampleList = new WeakReference<>(data);
		}
		return data;
	}

	@Override
	public IMutableSampleList2D cloneMutable() {
		return getData().cloneMutable();
	}
	
	@Override
	public IImmutableSampleList2D cloneReadOnly() {
		return this;
	}
	
	@Override
	public ISampleList2D getSubList(int sampleIdx, int sampleCount) {
		return getData().getSubList(sampleIdx, sampleCount);
	}
	
	@Override
	public SignalMetaData2D getMetaData() {
		return metaData;
	}
	
	@Override
	public int getValue(int sampleIdx, int signalIdx) {
		return getData().getValue(sampleIdx, signalIdx);
	}
	
	@Override
	public byte getState(int sampleIdx, int signalIdx) {
		return getData().getState(sampleIdx, signalIdx);
	}
	
	@Override
	public ISampleList getSampleList(ISignal signal) {
		// The view wraps this object, not the loaded data, so the samples are still reached
		// through getData and may be loaded again later.
		return new SampleListView(this, signal);
	}
	
	@Override
	public int getSampleCount() {
		// With a given count, this value is returned even if the loaded data holds a different
		// number of samples.
		return sampleCount != null ? sampleCount : getData().getSampleCount();
	}
	
	@Override
	public int getSignalCount() {
		return metaData.getSignalCount();
	}
	
	@Override
	public int getMarkerValue(int sampleIdx) {
		return getData().getMarkerValue(sampleIdx);
	}
	
	@Override
	public boolean isMarkerSet(int sampleIdx, EMarker marker) {
		return getData().isMarkerSet(sampleIdx, marker);
	}
	
	@Override
	public String toString() {
		return formatAsTable();
	}

	@Override
	public void getInterleaved(int sampleIdx, int length, int[] values, byte[] state, int sampleOffset, int[] events, int eventOffset) {
		getData().getInterleaved(sampleIdx, length, values, state, sampleOffset, events, eventOffset);
	}
	
	@Override
	public boolean compareData(ISampleList2D other) {
		// Checks the meta data first, so a null or differently structured list returns false
		// without loading any samples.
		if (other == null || !metaData.equals(other.getMetaData())) {
			return false;
		}
		return getData().compareData(other);
	}
}
