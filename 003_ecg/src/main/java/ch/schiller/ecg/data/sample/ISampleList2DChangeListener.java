package ch.schiller.ecg.data.sample;

import java.util.EventListener;

import javax.annotation.Nonnegative;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Listener, which is notified, if the content of a {@link IMutableSampleList2D} is modified.
 */
@ParametersAreNonnullByDefault
public interface ISampleList2DChangeListener extends EventListener {

	/**
	 * Called if new samples are added to the sample list (all signals)
	 * @param sampleList
	 * @param sampleIdx
	 * @param count
	 */
	void samplesAdded(ISampleList2D sampleList, @Nonnegative int sampleIdx, @Nonnegative int count);

	/**
	 * Called if samples are removed
	 * @param sampleList
	 * @param sampleIdx
	 * @param count
	 */
	void samplesRemoved(ISampleList2D sampleList, @Nonnegative int sampleIdx, @Nonnegative int count);

	/**
	 * Called if a sample is changed, state or value.
	 * If the value is changed, it is also possible, that the state is also changed.
	 * @param sampleList
	 * @param sampleIdx
	 * @param count
	 */
	void samplesChanged(ISampleList2D sampleList, @Nonnegative int sampleIdx, @Nonnegative int count);
}
