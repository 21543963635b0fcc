package ch.schiller.ecg.data.sample.sink;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleStorage2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

/**
 * Sink which keeps 2d samples in memory.
 * <p>
 * On closing, the collected samples are handed out without being cloned.
 */
public final class InMemorySampleSink implements ISampleSink {

	private final SignalMetaData2D metaData;
	private IMutableSampleList2D sampleData;
	private boolean closed;

	/**
	 * Creates a new sink which immediately stores all values inside a array in memory
	 * @param metaData the meta data for all the signals to be stored
	 * @param blockSize the initial array size (number of samples per signal)
	 */
	public InMemorySampleSink(final SignalMetaData2D metaData, final int blockSize) {
		this.metaData = metaData;
		// blockSize is only the starting capacity per signal.
		this.sampleData = MutableSampleStorage2D.createEmptyArray(metaData, blockSize);
	}

	@Override
	public SignalMetaData2D getMetaData() {
		return this.metaData;
	}

	@Override
	public void pushData(final ISampleList2D samples) {
		// Also throws after closeAndDiscard, which sets the same flag.
		if (this.closed) {
			throw new IllegalStateException("Cannot push data, sink is already closed");
		}
		this.sampleData.add(samples);
	}

	@Override
	public IImmutableSampleList2D close() {
		if (this.closed) {
			throw new IllegalStateException("Cannot close sink, already closed");
		}
		try {
			// The internal storage is handed out directly; the finally block drops the sink's
			// reference and marks it closed even if this call throws, so the sink can never modify
			// the returned data.
			return ImmutableSampleList2D.createWithoutClone(this.sampleData);
		}
		finally {
			this.sampleData = null;
			this.closed = true;
		}
	}

	@Override
	public void closeAndDiscard() {
		// Has no closed check, so it may be called repeatedly or after close().
		this.sampleData = null;
		this.closed = true;
	}

}
