package ch.schiller.ecg.data.sample.sink;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

/**
 * Data sink to which sample data objects are send to.
 * <p>
 * The sink might perform the sample storage to memory, compressed memory or directly
 * to disk.<p>
 * The push based approach is easy to use for any client as he only needs to push
 * something along which he has generated.
 * <p>
 * Events pushed to the sink must always contain properly synchronized sample streams,  therefore only
 * the {@link #getMetaData()} of the metadata object should be used in the complete pipeline.
 *
 */
public interface ISampleSink {

	/**
	 * Gets the meta data of this sink.
	 * @return the meta data which is valid in this sink.
	 */
	SignalMetaData2D getMetaData();

	/**
	 * Pushes new data to the sink.
	 * @param samples the samples to be used (with the synchronized meta data) {@link #getMetaData()}
	 * @throws IllegalStateException if sink is already closed
	 */
	void pushData(ISampleList2D samples);

	/**
	 * Closes the sink.
	 * <p>
	 * After closing the sink accepts no new samples, and all
	 * data is accessed.
	 * @return the immutable data of this sink
	 * @throws IllegalStateException if sink is already closed
	 */
	IImmutableSampleList2D close();

	/**
	 * Closes the sink and discards all data from it
	 */
	void closeAndDiscard();

}
