/*
 * Streams blocks of samples through the same three stages as the offline RNSF2 filter, keeping
 * each stage's state between calls until reset. After the adaptive low-pass stage, its first
 * outputs, as many as its delay, are overwritten with the values and states of the very first
 * input sample, possibly across several blocks. The exercise and myogram stages then run in place
 * on the output range. Sample states are finally delayed by the summed delay of all three stages
 * so they line up with the filtered values.
 */
package ch.schiller.ecg.dataprocessor.filter.rnsf2;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.AbstractSignalFilter;
import ch.schiller.ecg.dataprocessor.filter.StateDelayBuffer;
import ch.schiller.ecg.dataprocessor.filter.exercise.OnlineExerciseFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.EMyogramConfiguration;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OnlineAdaptiveLPFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OnlineMyogramFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

public final class OnlineRNSF2Filter extends AbstractSignalFilter implements IOnlineSignalFilter {
	private final OnlineAdaptiveLPFilter falpFilter;
	private final OnlineExerciseFilter exerciseFilter;
	private final OnlineMyogramFilter myogramFilter;

	// state delay compensation:
	private int initSampleCounter;
	/**
	 * Value and state of each signal at the first input sample after a reset; null until the first
	 * block arrives.
	 */
	private int[] firstSamples;
	private byte[] firstStates;

	private final StateDelayBuffer stateDelayBuffer;

	public OnlineRNSF2Filter(SignalMetaData2D inputMetaData) {
		super(inputMetaData, predictOutputMetaData(inputMetaData));
		falpFilter = new OnlineAdaptiveLPFilter(inputMetaData);
		falpFilter.setSkipMetaDataCheck(true);
		exerciseFilter = new OnlineExerciseFilter(falpFilter.getOutputMetaData(), false);
		exerciseFilter.setSkipMetaDataCheck(true);
		myogramFilter = new OnlineMyogramFilter(exerciseFilter.getOutputMetaData(), EMyogramConfiguration.STDiagnostic);
		myogramFilter.setSkipMetaDataCheck(true);

		// Same sum as getDelayInSamples; the state buffer holds states back by this many samples.
		int stateDelay = falpFilter.getDelayInSamples() + exerciseFilter.getDelayInSamples() +
				myogramFilter.getDelayInSamples();
		stateDelayBuffer = new StateDelayBuffer(inputMetaData, stateDelay, (byte) 1);
		reset();
	}

	private static SignalMetaData2D predictOutputMetaData(SignalMetaData2D inputMetaData) {
		return inputMetaData.derive(SignalBandwidthFactory.UNDEFINED).deriveAdditionalInfo(new RNSF2FilterType());
	}

	public boolean supportsFilteringSignalsIndependently() {
		return false;
	}

	@Override
	public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData,
								 int outputOffset, int length) {
		checkMetaData(inputData, outputData);

		// handle the first call
		if (firstSamples == null) {
			firstSamples = new int[inputData.getSignalCount()];
			firstStates = new byte[inputData.getSignalCount()];
			for (int signalIdx = 0; signalIdx < firstSamples.length; signalIdx++) {
				firstSamples[signalIdx] = inputData.getValue(inputOffset, signalIdx);
				firstStates[signalIdx] = inputData.getState(inputOffset, signalIdx);
			}
		}

		// first, operate the falp filter
		falpFilter.processBlockwise(inputData, inputOffset, outputData, outputOffset, length);

		// state delay compensation
		if (initSampleCounter > 0) {
			// Example: a low-pass delay of 5 and blocks of 3 samples fill 3 samples in the first
			// block and the remaining 2 in the second, after which the counter stays 0.
			int samplesToFill = Math.min(length, initSampleCounter); // only the length!
			for (int sampleIdx = outputOffset, max = outputOffset + samplesToFill; sampleIdx < max; ++sampleIdx) {
				for (int signalIdx = 0, signalCnt = inputData.getSignalCount(); signalIdx < signalCnt; ++signalIdx) {
					outputData.set(sampleIdx, signalIdx, firstSamples[signalIdx], firstStates[signalIdx]);
				}
				--initSampleCounter;
			}
		}

		// next, operate the exercise filter (as inplace filter now)
		exerciseFilter.processBlockwise(outputData, outputOffset, outputData, outputOffset, length);

		// next, operate the myogram filter (as inplace filter now)
		myogramFilter.processBlockwise(outputData, outputOffset, outputData, outputOffset, length);

		// delay the states to match the total filter delay
		stateDelayBuffer.processStates(inputData, inputOffset, outputData, outputOffset, length);
	}

	@Override
	public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData,
									   int outputOffset, int length, int signalIdx) {
		// Signals are only filtered together, never one at a time.
		throw new UnsupportedOperationException();
	}

	@Override
	public void reset() {
		// Restarts the prefix fill and, by clearing firstSamples, makes the next block capture new
		// first values.
		initSampleCounter = falpFilter.getDelayInSamples();
		stateDelayBuffer.reset();
		falpFilter.reset();
		exerciseFilter.reset();
		myogramFilter.reset();

		firstSamples = null;
		firstStates = null;
	}

	public int getDelayInSamples() {
		return falpFilter.getDelayInSamples() + exerciseFilter.getDelayInSamples() + myogramFilter.getDelayInSamples();
	}
}
