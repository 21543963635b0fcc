package ch.schiller.ecg.dataprocessor.filter.mixed;

import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.calc.EinthovenLeadCalculator;
import ch.schiller.ecg.data.sample.calc.GoldbergLeadCalculator;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmAdaptiveNoiseCanceller;
import ch.schiller.ecg.dataprocessor.filter.algo.AlgorithmAdaptiveNoiseCancellerCorrelationResult;
import ch.schiller.ecg.dataprocessor.filter.algo.RingBuffer;
import ch.schiller.ecg.dataprocessor.filter.lowpass.EMyogramConfiguration;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OfflineMyogramFilter;
import ch.schiller.ecg.dataprocessor.filter.lowpass.OnlineMyogramFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;
import ch.schiller.ecg.dataprocessor.sqdl.config.EDelayType;
import ch.schiller.ecg.dataprocessor.sqdl.config.EDetectionMode;
import ch.schiller.ecg.dataprocessor.sqdl.config.EQRSDetectorAlgorithm;
import ch.schiller.ecg.dataprocessor.sqdl.config.SQDLConfig;
import ch.schiller.ecg.dataprocessor.sqdl.impl.SQDLNative;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ejml.simple.SimpleMatrix;

/**
 * The Online implementation of the Adaptive Noise Canceller (ANC).
 * <ul>
 *     <li>Uses a combination of IndependentLeadsView and SimpleMatrix to read data from and write data to the ECG sample lists.</li>
 *     <li>Runs a QRS detection on the denoised blocks.</li>
 *     <li>The noise suppressor is computed on a down-sampled version of the ECG data.</li>
 * </ul>
 */
public final class OnlineAncFilter extends AbstractAncFilter implements IOnlineSignalFilter {

	private final OnlineMyogramFilter onlineMyogramFilter;

	private final IndependentLeadsView independentBlockView, independentOutputView;

	private OverlappingBuffers overlappingInputBuffers;

	private final int delayInSamples;
	private final List<RingBuffer> yRawBuffer;
	private AncBuffer ancBuffer;
	private final int dsFactor;
	private final SQDLNative sqdl;
	private final int sqdlDelay;

	private SimpleMatrix inputBuffer;
	private AncAverageBeat averageBeat;

	private EinthovenLeadCalculator.III calcIII;
	private GoldbergLeadCalculator calcGoldberger;

	private AverageBeatCalculator averageBeatCalculator;

	public OnlineAncFilter(SignalMetaData2D inputMetaData, EPowerlineFilter powerlineFilter) {
		super(inputMetaData);
		// The sample counts below (1000-sample blocks, 250 overlap, 3000 delay, 5000 buffer) and
		// the 250 Hz downsampling all assume 1 kHz input, so any other rate is rejected here.
		if (!Objects.equals(inputMetaData.getSamplingFrequency(), SamplingFrequency._1000HZ)) {
			throw new UnsupportedOperationException("Adaptive Noise Canceller (ANC) only supports 1kHz, got " + inputMetaData.getSamplingFrequency());
		}

		// Make Myogram for FQRS:
		this.onlineMyogramFilter = new OnlineMyogramFilter(inputMetaData, EMyogramConfiguration.STDiagnostic);
		// Reported delay is the myogram filter delay plus 3000 samples (3 s at the required 1
		// kHz), which matches the -3000 output offset given to the ANC buffer.
		this.delayInSamples = onlineMyogramFilter.getDelayInSamples() + 3000;

		// Only includes independent signals:
		this.independentBlockView = new IndependentLeadsView(inputMetaData);
		int nbrIndependentSignals = independentBlockView.getIndependentSignals().size(); // BCG and other virtual signals are omitted
		this.independentOutputView = new IndependentLeadsView(inputMetaData);


		this.overlappingInputBuffers = new OverlappingBuffers(getOutputMetaData(), 1000, 250);
		this.yRawBuffer = new ArrayList<>(nbrIndependentSignals);
		int yRawBufferSize = 1250;
		for (int signalIdx = 0; signalIdx < nbrIndependentSignals; signalIdx++) {
			this.yRawBuffer.add(new RingBuffer(yRawBufferSize));
			this.yRawBuffer.get(signalIdx).resetBuffer(0);
		}
		int fsHz = roundDouble2Int(inputMetaData.getSamplingFrequency().getHertz());
		// At 1000 Hz this gives 4, so the noise suppressor is computed on 250 Hz data.
		this.dsFactor = Math.floorDiv(fsHz, 250);
		this.averageBeat = new AncAverageBeat(dsFactor);


		// QRS detection:
		SQDLConfig config = new SQDLConfig(independentBlockView.getMetaData());
		config.setNumberOfIntervalsForHR((short) 4);    // # of RR Intervals considered when calculating HR
		config.setQrsDetectorAlgorithm(EQRSDetectorAlgorithm.QDLSTD);
		config.setDetectionMode(EDetectionMode.STANDARD);
		sqdl = new SQDLNative(config);

		this.sqdlDelay = sqdl.getDelay(EDelayType.ONLINE_SAMPLES);

		// Lead Calculators:
		this.calcIII = new EinthovenLeadCalculator.III(getOutputMetaData(), getOutputMetaData());
		this.calcGoldberger = new GoldbergLeadCalculator(getOutputMetaData(), getOutputMetaData(), GoldbergLeadCalculator.ESourceLeads.I_and_II);

		this.ancBuffer = new AncBuffer(getOutputMetaData(), 5000, 1000, 250, -3000);

		// Average Beat Calculator;
		this.averageBeatCalculator = new AverageBeatCalculator( inputMetaData, powerlineFilter );
		this.averageBeatCalculator.setAverageBeatCallback(this::setNewAverageBeat);
	}

	/**
	 * This Method is called by the {@link AverageBeatCalculator}, once a new beat is ready.
	 *
	 * After this method is called, new data become immediately available.
	 */
	public void setNewAverageBeat(IImmutableSampleList2D newAverageBeat) {
		this.averageBeat.loadNewAverageBeat(newAverageBeat);
	}

	/**
	 * Performs the Adaptive Noise Cancelling on the given inputData.
	 */
	@Override
	public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {
		// Prefilter all Data:
		this.onlineMyogramFilter.processBlockwise(inputData, inputOffset, outputData, outputOffset, length);

		/* --- Buffering and inputBuffer processing ---
		 *  1. All prefiltered samples are run through the overlapping buffers.
		 *  2. Whenever a block is full, it is denoised (once an average beat exists) and pushed to the ANC buffer.
		 *  3. QRS triggers are detected on the latest output block and passed to the ANC buffer.
		 *  4. Beats are pulled from the ANC buffer and analysed against the average beat until no more beats are available.
		 *  5. For each input sample one output sample is pulled from the ANC buffer.
		 */

		this.independentOutputView.loadData(outputData);

		int inputSampleIdx = inputOffset;
		int outputSampleIdx = outputOffset;

		while (inputSampleIdx < inputOffset + length) {
			// Save new samples to buffer and check for overlap:
			final IMutableSampleList2D inputDataBlock = this.overlappingInputBuffers.setNewSample(outputData, outputSampleIdx);

			if (inputDataBlock != null) {
				this.independentBlockView.loadData(inputDataBlock);



				this.inputBuffer = new SimpleMatrix(independentBlockView.getSampleCount(), independentBlockView.getSignalCount());
				for (int sampleIdx = 0; sampleIdx < this.inputBuffer.numRows(); sampleIdx++) {
					for (int signalIdx = 0; signalIdx < this.inputBuffer.numCols(); signalIdx++) {
						this.inputBuffer.set(sampleIdx, signalIdx, this.independentBlockView.getValue(sampleIdx, signalIdx));
					}
				}

				if (!this.averageBeat.isAvailable()) {
					// If no average beat jet return the raw input buffer:
					this.ancBuffer.push(inputDataBlock, this.inputBuffer);
				} else {

					SimpleMatrix inputBufferDS = new SimpleMatrix(Math.floorDiv(this.inputBuffer.numRows(), this.dsFactor), this.inputBuffer.numCols());
					int inputIdx = 1;
					int outputIdx = 0;
					// Starts at row 1, not 0, so each block of 1000 rows at factor 4 yields 250
					// rows taken from 1, 5, 9 … 997; the last index 997 maps to output row 249,
					// which stays inside the floorDiv size.
					while (inputIdx < this.inputBuffer.numRows()) {
						for (int columnIdx = 0; columnIdx < this.inputBuffer.numCols(); columnIdx++) {
							inputBufferDS.set(outputIdx, columnIdx, this.inputBuffer.get(inputIdx, columnIdx));
						}
						inputIdx += this.dsFactor;
						outputIdx++;
					}

					// The average beat is copied so the algorithm cannot modify the stored
					// downsampled beat that later blocks reuse.
					SimpleMatrix noiseSuppressor = AlgorithmAdaptiveNoiseCanceller.bssBlockOptimizationUnconstrainedCleaned(inputBufferDS, (SimpleMatrix) this.averageBeat.getOriginalSignalDS().copy(), 20);

					// The suppressor is computed on downsampled data but applied to the full-rate
					// block; this works because the column count, one per independent signal, is
					// the same in both.
					SimpleMatrix denoisedSignals = (SimpleMatrix) this.inputBuffer.mult(noiseSuppressor);

					this.ancBuffer.push(inputDataBlock, denoisedSignals);
				}

				IImmutableSampleList2D latestOutputRawBlock = this.ancBuffer.getLatestOutputRawBlock();
				latestOutputRawBlock = this.sqdl.processData(latestOutputRawBlock);

				int qrsMarker = latestOutputRawBlock.findMarker(EMarker.QRS_TRIGGER, 0);
				while (qrsMarker >= 0) {
					// Turns the marker index into a non-positive offset from the newest sample of
					// the block (the last sample gives 0), then moves it further back by the
					// detector's online delay so it points at where the QRS actually sits.
					int qrsMarkerOffset = -(latestOutputRawBlock.getSampleCount() - 1 - qrsMarker);
					qrsMarkerOffset -= this.sqdlDelay;

					// Beats are only pulled once an average beat exists, so a marker set before
					// that could fall behind the pre-window by the time it is pulled.
					if (this.averageBeat.isAvailable()) {
						this.ancBuffer.setQrsMarker(qrsMarkerOffset);
					}

					qrsMarker = latestOutputRawBlock.findMarker(EMarker.QRS_TRIGGER, qrsMarker + 1);
				}

				// Beat analysis can only happen with an existing average beat:
				int qrsPreBuffer = 0;
				int qrsPostBuffer = 0;

                AncBeatData beatData = null;
				if (this.averageBeat.isAvailable()) {
					// The pre and post windows add 150 samples on each side of the average beat,
					// which matches the maximum lag of 150 passed to the correlation analysis, so
					// a shifted beat still has data to crop.
					qrsPreBuffer = this.averageBeat.getQrsPositionIdx() + 150; // Rather few samples before qrs trigger! Could be adapted, but then it must be hand on to the correlation analysis.
					qrsPostBuffer = this.averageBeat.getOriginalSignal().numRows() - this.averageBeat.getQrsPositionIdx() + 150;    // Sufficient number of samples after qrs trigger, so that shift is possible in the correlation analysis.
					beatData = this.ancBuffer.pullOldestBeat(qrsPreBuffer, qrsPostBuffer);
				}

				// Each pass reads the average beat again, because setNewAverageBeat may replace it
				// while beats are being pulled.
				while (beatData != null && this.averageBeat.isAvailable()) {

					// Prefilter y raw data:
					SimpleMatrix preFilteredBeat = AlgorithmAdaptiveNoiseCanceller.offlinePreFilter(beatData.getYRaw());

					// Shift beat
					AlgorithmAdaptiveNoiseCancellerCorrelationResult correlationResult = AlgorithmAdaptiveNoiseCanceller.correlationAnalysis((SimpleMatrix) preFilteredBeat.copy(), (SimpleMatrix) this.averageBeat.getPreFilteredSignal().copy(), 150);
					beatData.shiftBeatPosition(correlationResult.getMaxLag());

					// Test for correlation
					if (correlationResult.getMaxCorrelation() < 0.85) {
						beatData.setRepresentativeBeatStatus(false);
					} else {
						// Representative beat
						beatData.setRepresentativeBeatStatus(true);

						// QRS trigger alignment with averageBeat
						int preTriggerSamples = this.averageBeat.getQrsPositionIdx();
						// Cropping to qrsPositionIdx samples before the trigger and the remainder
						// after it makes the beat exactly as long as the average beat, which the
						// element-wise products below require.
						int postTriggerSamples = this.averageBeat.numSamples() - this.averageBeat.getQrsPositionIdx() - 1;
						beatData.cropBeatSignals(preTriggerSamples, postTriggerSamples);

						// Compare each signal with the average beat
						for (int signalIdx = 0; signalIdx < this.averageBeat.getOriginalSignal().numCols(); signalIdx++) {
							// X
							SimpleMatrix xBeatLead = (SimpleMatrix) beatData.getX().extractVector(false, signalIdx);
							xBeatLead = (SimpleMatrix) xBeatLead.minus(xBeatLead.elementSum() / xBeatLead.numRows());

							// Y
							SimpleMatrix yBeatLead = (SimpleMatrix) beatData.getYRaw().extractVector(false, signalIdx);
							yBeatLead = (SimpleMatrix) yBeatLead.minus(yBeatLead.elementSum() / yBeatLead.numRows());

							// Average Beat
							SimpleMatrix averageBeatLead = (SimpleMatrix) this.averageBeat.getOriginalSignal().extractVector(false, signalIdx);
							averageBeatLead = (SimpleMatrix) averageBeatLead.minus(averageBeatLead.elementSum() / averageBeatLead.numRows());

							// Every lead is scaled by the average beat's RMS, so each match is a
							// normalised correlation against a unit-RMS template; an average lead
							// that is flat gives RMS 0 and a division by zero.
							double rmsAverageBeatLead = Math.sqrt(((SimpleMatrix) averageBeatLead.elementMult(averageBeatLead)).elementSum() / averageBeatLead.numRows());
							averageBeatLead = (SimpleMatrix) averageBeatLead.divide(rmsAverageBeatLead);

							xBeatLead = (SimpleMatrix) xBeatLead.divide(rmsAverageBeatLead);
							yBeatLead = (SimpleMatrix) yBeatLead.divide(rmsAverageBeatLead);
							double xMatch = ((SimpleMatrix) xBeatLead.elementMult(averageBeatLead)).elementSum() / xBeatLead.numRows();
							double yMatch = ((SimpleMatrix) yBeatLead.elementMult(averageBeatLead)).elementSum() / yBeatLead.numRows();
							double rmsXBeatLead = Math.sqrt(((SimpleMatrix) xBeatLead.elementMult(xBeatLead)).elementSum() / xBeatLead.numRows());
							double rmsYBeatLead = Math.sqrt(((SimpleMatrix) yBeatLead.elementMult(yBeatLead)).elementSum() / yBeatLead.numRows());

							// The 0.8 floor keeps weak beats from getting large match values just
							// because their RMS is small.
							xMatch = xMatch / Math.max(0.8, rmsXBeatLead);
							yMatch = yMatch / Math.max(0.8, rmsYBeatLead);

							// Store which signal (raw vs filtered) should be used:
							boolean useFilteredSignal = (yMatch > xMatch);
							// Ties within 0.1 go to the filtered signal.
							if (Math.abs(yMatch - xMatch) < 0.1) {
							    // If there is no significant difference, use the filtered signal:
							    useFilteredSignal = true;
							}
							beatData.setUseFilteredSignal(signalIdx, useFilteredSignal);
						}
					}

					// Output beat data
					this.ancBuffer.pushBeatAnalysis(beatData, this.averageBeat.getOriginalSignal().numRows());

					beatData = this.ancBuffer.pullOldestBeat(qrsPreBuffer, qrsPostBuffer);
				}
			}

			// Return new output:
			IImmutableSampleList2D newOutputSample = this.ancBuffer.pullOutputSample();

			for(int signalIdx = 0; signalIdx < this.independentOutputView.getSignalCount(); signalIdx++) {
				this.independentOutputView.setValue(outputSampleIdx, signalIdx, newOutputSample.getValue(0, signalIdx));
			}

			inputSampleIdx++;
			outputSampleIdx++;
		}


		// Generate lead data:
		this.calcIII.calculateSignals(outputData, outputOffset, outputData, outputOffset, length);
		this.calcGoldberger.calculateSignals(outputData, outputOffset, outputData, outputOffset, length);

		// The average beat calculator gets the unfiltered input, not the denoised output.
		this.averageBeatCalculator.addSampleData(inputData, inputOffset, length);
	}

	/*
	 * Rounds to the nearest integer, halves away from zero.
	 */
	private static int roundDouble2Int(double x) {
		// Uses plain truncation after offsetting by 0.5, so 2.5 gives 3 and -2.5 gives -3.
		return (int) ((x>0) ? x+0.5 : x-0.5);
	}

	@Override
	public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
		throw new UnsupportedOperationException("The concept of the Adaptive Noise Canceller can't be implemented for a single lead.");
	}

	public int getDelayInSamples() {
		return this.delayInSamples;
	}

	@Override
	public void reset() {
		// Buffers, the current average beat and the QRS detector state start anew, so nothing of
		// the last signal is output.
		this.onlineMyogramFilter.reset();
		this.averageBeatCalculator.reset();
		this.overlappingInputBuffers = new OverlappingBuffers(getOutputMetaData(), 1000, 250);
		this.ancBuffer = new AncBuffer(getOutputMetaData(), 5000, 1000, 250, -3000);
		this.averageBeat = new AncAverageBeat(dsFactor);
		this.sqdl.reset();
	}


	private static class OverlappingBuffers {
		private final MutableSampleArray2D bufferA, bufferB;
		private final int bufferSize, overlapSamples;
		private boolean fillBufferA = true;

		public OverlappingBuffers(SignalMetaData2D metaData, int bufferSize, int overlapSize) {
			this.bufferA = MutableSampleArray2D.createEmptyArray(metaData, bufferSize);
			this.bufferB = MutableSampleArray2D.createEmptyArray(metaData, bufferSize);

			this.bufferSize = bufferSize;
			this.overlapSamples = overlapSize;
		}

		/**
		 * @param inputData		Full ECG Sample array;
		 * @param newSampleIdx	Index of the new sample to read;
		 * @return a copy of the full buffer when it is ready, otherwise null.
		 */
		public IMutableSampleList2D setNewSample(ISampleList2D inputData, int newSampleIdx) {
			MutableSampleArray2D primaryBuffer, secondaryBuffer;
			if (fillBufferA) {
				primaryBuffer = this.bufferA;
				secondaryBuffer = this.bufferB;
			} else {
				primaryBuffer = this.bufferB;
				secondaryBuffer = this.bufferA;
			}

			ISampleList2D currentSample = inputData.getSubList(newSampleIdx, 1);
			primaryBuffer.add(currentSample);
			int samplesInBuffer = primaryBuffer.getSampleCount();

			// Always fill up the secondary buffer when enough data is available:
			if (samplesInBuffer > this.bufferSize - this.overlapSamples) {
				// The first sample past the threshold clears the secondary buffer; this drops
				// whatever it held as the previous primary before the shared overlap is collected.
				if (samplesInBuffer == this.bufferSize - this.overlapSamples + 1) {
					// Reuse secondary buffer:
					secondaryBuffer.clear();
				}
				secondaryBuffer.add(currentSample);
			}

			// After the swap the secondary buffer, already holding the overlap, becomes primary; a
			// copy is returned so later adds to this buffer cannot change the block handed out.
			if (samplesInBuffer >= this.bufferSize) {
				// Swap the active buffer:
				this.fillBufferA = !this.fillBufferA;
				return primaryBuffer.cloneMutable();
			} else {
				return null;
			}
		}
	}


	private static class AncAverageBeat {

		private SimpleMatrix originalSignal, originalSignalDS, preFilteredSignal;
		private int qrsPositionIdx;
		private int dsFactor;


		public AncAverageBeat(int dsFactor) {
			this.dsFactor = dsFactor;
		}

		public void loadNewAverageBeat(IImmutableSampleList2D newAverageBeat) {
			// Get indexes used for beat for subsequent filtering:
			int pOn = newAverageBeat.findMarker(EMarker.P_ONSET, 0);
			// Each marker search starts at the previous marker's index; when P onset is missing it
			// starts at -1.
			int qrsOn = newAverageBeat.findMarker(EMarker.QRS_ONSET, pOn);
			int qrsOff = newAverageBeat.findMarker(EMarker.QRS_OFFSET, qrsOn);
			int tOff = newAverageBeat.findMarker(EMarker.T_OFFSET, qrsOff);

			// Returning here keeps the previous average beat, or none at all, so isAvailable stays
			// unchanged.
			if (qrsOn < 0) {
				// An average beat at the least needs to contain a QRS onset. Otherwise nothing can be done.
				return;
			}

			// Filter the average beat with the offline Myogram filter:
			OfflineMyogramFilter offlineMyogramFilter = new OfflineMyogramFilter(newAverageBeat.getMetaData(), EMyogramConfiguration.STDiagnostic);
			IMutableSampleList2D filteredAverageBeat = MutableSampleArray2D.createFilledArray(offlineMyogramFilter.getOutputMetaData(), newAverageBeat.getSampleCount());
			offlineMyogramFilter.processOffline(newAverageBeat, filteredAverageBeat);

			// Cropping of signals
			int beatOn = pOn > 0 ? pOn : qrsOn;
			int beatOff = tOff > 0 ? tOff : qrsOff;

			IndependentLeadsView newAverageBeatIndependent = new IndependentLeadsView(newAverageBeat.getMetaData());

			// Create array of Filtered Signal:
			newAverageBeatIndependent.loadData(filteredAverageBeat);
			this.originalSignal = AlgorithmAdaptiveNoiseCanceller.buildSimpleMatrix(newAverageBeatIndependent, beatOn, beatOff - beatOn + 1);

			// Create array of Pre Filtered Signal:
			// filteredAverageBeat has already been filtered by the Myogram Filter.
			filteredAverageBeat = AlgorithmAdaptiveNoiseCanceller.offlinePreFilter(filteredAverageBeat.cloneReadOnly());
			newAverageBeatIndependent.loadData(filteredAverageBeat);
			this.preFilteredSignal = AlgorithmAdaptiveNoiseCanceller.buildSimpleMatrix(newAverageBeatIndependent, beatOn, beatOff - beatOn + 1);

			// QRS location
			this.qrsPositionIdx = roundDouble2Int((qrsOn + qrsOff) / 2.0 - beatOn);


			// make downsampled version:
			this.originalSignalDS = new SimpleMatrix(-Math.floorDiv(-this.originalSignal.numRows(), this.dsFactor), this.originalSignal.numCols());
			int inputIdx = 0;
			int outputIdx = 0;
			while (inputIdx < this.originalSignal.numRows()) {
				for (int columnIdx = 0; columnIdx < this.originalSignal.numCols(); columnIdx++) {
					this.originalSignalDS.set(outputIdx, columnIdx, this.originalSignal.get(inputIdx, columnIdx));
				}
				inputIdx += this.dsFactor;
				outputIdx++;
			}
		}

		public int numSamples() {
			return this.originalSignal.numRows();
		}

		public boolean isAvailable() {
			return this.originalSignal != null;
		}

		public SimpleMatrix getOriginalSignal() {
			return this.originalSignal;
		}

		/**
		 * Returns a down sampled version of the original signal.
		 * The down sampling factor is derived from the incoming sampling frequency.
		 * @return a down sampled version of the ECG for matrix inversion
		 */
		public SimpleMatrix getOriginalSignalDS() {
			return this.originalSignalDS;
		}

		public SimpleMatrix getPreFilteredSignal() {
			return this.preFilteredSignal;
		}

		public int getQrsPositionIdx() {
			return this.qrsPositionIdx;
		}
	}

}
