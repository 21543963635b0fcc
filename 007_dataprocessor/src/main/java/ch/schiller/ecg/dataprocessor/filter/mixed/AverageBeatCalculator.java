/*
 * Collects incoming multi-lead samples into a fixed 10-second buffer. Each time the buffer fills,
 * the block goes through an optional powerline filter and a conversion to ONE_MICRO resolution,
 * then to the native exercise-test module, which returns average leads. The constructor puts the
 * module in its INIT phase, addSampleData splits input across buffer boundaries, and
 * measureAverageBeat hands each result to the callback registered through setAverageBeatCallback.
 * The first full block after construction or reset is measured as REFERENCE and later ones as
 * TEST.
 */
package ch.schiller.ecg.dataprocessor.filter.mixed;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.etm.binding.EExercisePhase;
import ch.schiller.ecg.dataprocessor.etm.binding.ETMConfig;
import ch.schiller.ecg.dataprocessor.etm.binding.ETMNative;
import ch.schiller.ecg.dataprocessor.etm.binding.IETMLibrary;
import ch.schiller.ecg.dataprocessor.filter.ResolutionFilter;
import ch.schiller.ecg.dataprocessor.filter.UpDownSamplingWrapperOfflineFilter;
import ch.schiller.ecg.dataprocessor.filter.powerline.OfflineAdaptivePowerlineFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

import java.util.function.Consumer;

/**
 * This class does not directly feed the exercise test module (ETM) but rather collects 10sec of data,
 * optionally powerline-filters it, converts it to {@link Resolution#ONE_MICRO} and then feeds the samples
 * to the ETM to get an average trace back.
 * <p>
 * The executing class can just push data into this class without any further internals tracking.
 */
final class AverageBeatCalculator {

	private final EPowerlineFilter powerlineFilter;
	private final IETMLibrary etm;
	private final int sampleBufferSize;
	private final IMutableSampleList2D sampleBuffer;
	private boolean hasReferenceBeat;
	private Consumer<IImmutableSampleList2D> averageBeatCallback;

	AverageBeatCalculator(final SignalMetaData2D metaData, final EPowerlineFilter powerlineFilter) {
		this.powerlineFilter = powerlineFilter;
		// The buffer holds exactly the number of samples covering 10,000 ms at the input sampling
		// frequency, truncated to int by the cast.
		this.sampleBufferSize = (int) metaData.getSamplingFrequency().getSamplesForMilliseconds(10000L);
		this.sampleBuffer = MutableSampleArray2D.createEmptyArray(metaData, this.sampleBufferSize);
		final ETMConfig config = new ETMConfig();
		config.setLeadConfiguration(ELeadConfiguration.fromSignals(metaData.getSignalIds()));
		config.setSamplingFrequency(metaData.getSamplingFrequency());
		this.etm = new ETMNative(config);
		// INIT is sent only once, here, before any rhythm data; reset() clears the buffer and
		// reference flag but does not repeat this phase.
		this.etm.measureExercise(EExercisePhase.INIT);
		reset();
	}

	void setAverageBeatCallback(final Consumer<IImmutableSampleList2D> callback) {
		this.averageBeatCallback = callback;
	}

	void reset() {
		this.hasReferenceBeat = false;
		this.sampleBuffer.clear();
	}

	void addSampleData(final ISampleList2D samples, final int inputOffset, final int inputLength) {
		int offset = inputOffset;
		final int maxIndex = offset + inputLength;
		while (offset < maxIndex) {
			// The chunk is capped by the room left in the buffer, so it never overfills. For
			// example, with a 5000-sample buffer already holding 4800 and 1000 new samples, 200 go
			// in first, complete a block and trigger a measurement, and the remaining 800 start
			// the next block.
			final int length = Math.min(maxIndex - offset, this.sampleBufferSize - this.sampleBuffer.getSampleCount());
			this.sampleBuffer.add(samples, offset, length);
			if (this.sampleBuffer.getSampleCount() == this.sampleBufferSize) {
				measureAverageBeat();
				// Clearing right after measuring means no sample is ever part of two measurements;
				// any leftover partial block waits for later calls.
				this.sampleBuffer.clear();
			}
			offset += length;
		}
	}

	private void measureAverageBeat() {
		this.etm.setRhythmData(filterDataForETM());
		// The first block after construction or reset sets the reference; the flag then stays
		// true, so every later block is measured in TEST phase.
		this.etm.measureExercise(this.hasReferenceBeat ? EExercisePhase.TEST : EExercisePhase.REFERENCE);
		this.hasReferenceBeat = true;

		// Without a callback the measurement still runs, but its average leads are discarded.
		if (this.averageBeatCallback != null) {
			this.averageBeatCallback.accept(this.etm.getAverageLeads());
		}
	}

	private ISampleList2D filterDataForETM() {
		ISampleList2D dataForEtm = this.sampleBuffer;

		// The adaptive filter is wrapped in the up/down-sampling filter, so the output array is
		// sized from the wrapper's output metadata rather than the buffer's.
		if (this.powerlineFilter != EPowerlineFilter.OFF) {
			final IOfflineSignalFilter powerLineFilter =
					new UpDownSamplingWrapperOfflineFilter(dataForEtm.getMetaData(), //
							(metaData) -> new OfflineAdaptivePowerlineFilter(metaData, this.powerlineFilter));

			final IMutableSampleList2D filteredData =
					MutableSampleArray2D.createFilledArray(powerLineFilter.getOutputMetaData(), dataForEtm.getSampleCount());
			powerLineFilter.processOffline(dataForEtm, filteredData);

			dataForEtm = filteredData.cloneReadOnly();
		}

		// This check runs on the powerline step's output when that step ran, so the module always
		// receives ONE_MICRO data whatever the input resolution was.
		if (dataForEtm.getMetaData().getResolution() != Resolution.ONE_MICRO) {
			final IOfflineSignalFilter resolutionFilter =
					new ResolutionFilter(dataForEtm.getMetaData(), Resolution.ONE_MICRO);
			final IMutableSampleList2D resolutionData =
					MutableSampleArray2D.createFilledArray(resolutionFilter.getOutputMetaData(), dataForEtm.getSampleCount());
			resolutionFilter.processOffline(dataForEtm, resolutionData);

			dataForEtm = resolutionData.cloneReadOnly();
		}
		return dataForEtm;
	}
}
