/*
 * Builds a simulated ECG device that offers one recorded norm data set under eleven lead
 * configurations. Each profile is made by loading the norm data at the chosen sampling frequency
 * without noise, then copying selected input leads into output slots named for that configuration.
 * Copying works from a list of (input signal, output signal) pairs: the output keeps the pairs'
 * order, and one input may feed several outputs. The requested noise is not applied while loading;
 * it is handed to each registered profile instead.
 */
package ch.schiller.ecg.dataprocessor.device;

import ch.schiller.commons.Pair;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2DBuilder;
import ch.schiller.ecg.dataprocessor.spi.device.IEcgDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Creates simulation devices that replay norm data for all supported lead configurations.
 */
public class SimuDeviceFactory {

	/**
	 * Norm recording that every profile is built from; it is loaded again for each profile.
	 */
	private final ECTSNormData normData;
	/**
	 * Sampling frequency used for every load; the constructor limits it to 500 Hz or 1 kHz.
	 */
	private final SamplingFrequency samplingFrequency;

	public SimuDeviceFactory( ) {
		this(ECTSNormData.ANE20000, SamplingFrequency._1000HZ);
	}

	/**
	 * The frequency is checked before normData is checked. A null frequency fails both equality
	 * tests and then throws while the message reads its hertz value.
	 */
	public SimuDeviceFactory(ECTSNormData normData, SamplingFrequency samplingFrequency) {
		if (SamplingFrequency._500HZ.equals(samplingFrequency) == false && SamplingFrequency._1000HZ.equals(samplingFrequency) == false) {
			throw new IllegalArgumentException(String.format("Only sampling frequencies 500Hz or 1kHz are allowed. Got %f", samplingFrequency.getHertz()));
		}
		this.normData = Objects.requireNonNull(normData);
		this.samplingFrequency = samplingFrequency;
	}

	/**
	 * Returns the loaded norm data unchanged, so this profile keeps the recording's own signal set
	 * and order with no remapping.
	 */
	private IImmutableSampleList2D createStandard12SimuData() {
		return normData.loadData(samplingFrequency, ECTSNoise.NoNoise);
	}

	/**
	 * Output has ten signals: the seven limb leads, then D, A and J, which copy the samples of I,
	 * II and III.
	 */
	private IImmutableSampleList2D createStandardNehbChestSimuData() {
		List<Pair<ISignal, ISignal>> mapping = new ArrayList<>();
		addLimbMappings(mapping);
		mapping.add(Pair.of(EECGSignal.ECG_I, EECGSignal.ECG_D));
		mapping.add(Pair.of(EECGSignal.ECG_II, EECGSignal.ECG_A));
		mapping.add(Pair.of(EECGSignal.ECG_III, EECGSignal.ECG_J));
		return createSampleData(normData.loadData(samplingFrequency, ECTSNoise.NoNoise), mapping);
	}

	/**
	 * The first chest slot becomes V4R, copied from V1, and V1 to V3 shift to copy V2 to V4. V5
	 * and V6 keep their own inputs.
	 */
	private IImmutableSampleList2D createStandard12V4rSimuData() {
		List<Pair<ISignal, ISignal>> mapping = new ArrayList<>();
		addLimbMappings(mapping);
		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_V4R));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_V1));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_V2));
		mapping.add(Pair.of(EECGSignal.ECG_V4, EECGSignal.ECG_V3));
		mapping.add(Pair.of(EECGSignal.ECG_V5, EECGSignal.ECG_V5));
		mapping.add(Pair.of(EECGSignal.ECG_V6, EECGSignal.ECG_V6));
		return createSampleData(normData.loadData(samplingFrequency, ECTSNoise.NoNoise), mapping);
	}

	/**
	 * All six outputs are posterior leads V4 to V9, each copied in order from input V1 to V6.
	 */
	private IImmutableSampleList2D createLeftPosteriorSimuData() {
		List<Pair<ISignal, ISignal>> mapping = new ArrayList<>();
		addLimbMappings(mapping);
		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_V4));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_V5));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_V6));
		mapping.add(Pair.of(EECGSignal.ECG_V4, EECGSignal.ECG_V7));
		mapping.add(Pair.of(EECGSignal.ECG_V5, EECGSignal.ECG_V8));
		mapping.add(Pair.of(EECGSignal.ECG_V6, EECGSignal.ECG_V9));

		return createSampleData(normData.loadData(samplingFrequency, ECTSNoise.NoNoise), mapping);
	}

	/**
	 * Inputs V1 to V4 feed right-sided leads from V6R down to V3R. Inputs V5 and V6 are stored
	 * under V1 and V2.
	 */
	private IImmutableSampleList2D createRightPrecordialSimuData() {
		List<Pair<ISignal, ISignal>> mapping = new ArrayList<>();
		addLimbMappings(mapping);
		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_V6R));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_V5R));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_V4R));
		mapping.add(Pair.of(EECGSignal.ECG_V4, EECGSignal.ECG_V3R));
		mapping.add(Pair.of(EECGSignal.ECG_V5, EECGSignal.ECG_V1));
		mapping.add(Pair.of(EECGSignal.ECG_V6, EECGSignal.ECG_V2));

		return createSampleData(normData.loadData(samplingFrequency, ECTSNoise.NoNoise), mapping);
	}

	/**
	 * Mixes one posterior, two right-sided and three standard output names. Each one still copies
	 * the input chest lead in the same position.
	 */
	private IImmutableSampleList2D createPediatricSimuData() {
		List<Pair<ISignal, ISignal>> mapping = new ArrayList<>();
		addLimbMappings(mapping);
		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_V7));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_V2));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_V3R));
		mapping.add(Pair.of(EECGSignal.ECG_V4, EECGSignal.ECG_V4R));
		mapping.add(Pair.of(EECGSignal.ECG_V5, EECGSignal.ECG_V5));
		mapping.add(Pair.of(EECGSignal.ECG_V6, EECGSignal.ECG_V6));

		return createSampleData(normData.loadData(samplingFrequency, ECTSNoise.NoNoise), mapping);
	}

	/**
	 * The first three chest outputs are right-sided or V1, and the last three are posterior leads
	 * V7 to V9.
	 */
	private IImmutableSampleList2D createBalancedSimuData() {
		List<Pair<ISignal, ISignal>> mapping = new ArrayList<>();
		addLimbMappings(mapping);
		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_V4R));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_V3R));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_V1));
		mapping.add(Pair.of(EECGSignal.ECG_V4, EECGSignal.ECG_V7));
		mapping.add(Pair.of(EECGSignal.ECG_V5, EECGSignal.ECG_V8));
		mapping.add(Pair.of(EECGSignal.ECG_V6, EECGSignal.ECG_V9));

		return createSampleData(normData.loadData(samplingFrequency, ECTSNoise.NoNoise), mapping);
	}

	/**
	 * The output has 17 signals. The first six chest pairs copy inputs V1 to V6 into V4R, V3R and
	 * V1 to V4. The next four pairs reuse inputs V1 to V4 for V5, V6, V8 and V9, so each of those
	 * inputs appears in two output slots.
	 */
	private IImmutableSampleList2D create12LeadBalancedSimuData() {
		List<Pair<ISignal, ISignal>> mapping = new ArrayList<>();
		addLimbMappings(mapping);
		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_V4R));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_V3R));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_V1));
		mapping.add(Pair.of(EECGSignal.ECG_V4, EECGSignal.ECG_V2));
		mapping.add(Pair.of(EECGSignal.ECG_V5, EECGSignal.ECG_V3));
		mapping.add(Pair.of(EECGSignal.ECG_V6, EECGSignal.ECG_V4));

		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_V5));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_V6));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_V8));
		mapping.add(Pair.of(EECGSignal.ECG_V4, EECGSignal.ECG_V9));

		return createSampleData(normData.loadData(samplingFrequency, ECTSNoise.NoNoise), mapping);
	}

	/**
	 * Only three chest inputs are used: V1, V2 and V3 become the X, Y and Z bipolar signals. The
	 * limb leads are kept as well.
	 */
	private IImmutableSampleList2D createXYZFrankBipolar() {
		List<Pair<ISignal, ISignal>> mapping = new ArrayList<>();
		addLimbMappings(mapping);
		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_X_BIPOLAR));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_Y_BIPOLAR));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_Z_BIPOLAR));

		return createSampleData(normData.loadData(samplingFrequency, ECTSNoise.NoNoise), mapping);
	}

	/**
	 * Same layout as the bipolar profile, but the outputs are the Frank orthogonal X, Y and Z
	 * signals.
	 */
	private IImmutableSampleList2D createXYZFrankOrthogonal() {
		List<Pair<ISignal, ISignal>> mapping = new ArrayList<>();
		addLimbMappings(mapping);
		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_X_FRANK));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_Y_FRANK));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_Z_FRANK));

		return createSampleData(normData.loadData(samplingFrequency, ECTSNoise.NoNoise), mapping);
	}

	/**
	 * Keeps V1 to V6 unchanged, then copies V1 to V4 a second time into V3R to V6R. This gives 17
	 * output signals, with the chest duplicates placed last.
	 */
	private IImmutableSampleList2D createStandard12RightPrecordialsFull() {
		List<Pair<ISignal, ISignal>> mapping = new ArrayList<>();
		addLimbMappings(mapping);
		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_V1));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_V2));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_V3));
		mapping.add(Pair.of(EECGSignal.ECG_V4, EECGSignal.ECG_V4));
		mapping.add(Pair.of(EECGSignal.ECG_V5, EECGSignal.ECG_V5));
		mapping.add(Pair.of(EECGSignal.ECG_V6, EECGSignal.ECG_V6));
		mapping.add(Pair.of(EECGSignal.ECG_V1, EECGSignal.ECG_V3R));
		mapping.add(Pair.of(EECGSignal.ECG_V2, EECGSignal.ECG_V4R));
		mapping.add(Pair.of(EECGSignal.ECG_V3, EECGSignal.ECG_V5R));
		mapping.add(Pair.of(EECGSignal.ECG_V4, EECGSignal.ECG_V6R));
		return createSampleData(normData.loadData(samplingFrequency, ECTSNoise.NoNoise), mapping);
	}

	/**
	 * Seven identity pairs that every remapped profile puts first. The limb leads therefore take
	 * output indices 0 to 6 in every profile except Standard12.
	 */
	private void addLimbMappings(List<Pair<ISignal, ISignal>> mapping) {
		mapping.add(Pair.of(EECGSignal.ECG_I, EECGSignal.ECG_I));
		mapping.add(Pair.of(EECGSignal.ECG_II, EECGSignal.ECG_II));
		mapping.add(Pair.of(EECGSignal.ECG_III, EECGSignal.ECG_III));
		mapping.add(Pair.of(EECGSignal.ECG_aVF, EECGSignal.ECG_aVF));
		mapping.add(Pair.of(EECGSignal.ECG_aVL, EECGSignal.ECG_aVL));
		mapping.add(Pair.of(EECGSignal.ECG_aVR, EECGSignal.ECG_aVR));
		mapping.add(Pair.of(EECGSignal.ECG_NaVR, EECGSignal.ECG_NaVR));
	}

	private IImmutableSampleList2D createSampleData(ISampleList2D standard12, List<Pair<ISignal, ISignal>> mapping) {
		List<ISignal> signals = mapping.stream()  
										.map(Pair::getValue)
										.collect(Collectors.toList());
		// The output has the same sample count as the input. Every output signal is listed in the
		// mapping, so the loop below overwrites every initial fill value.
		IMutableSampleList2D outputSamples = MutableSampleArray2D.createFilledArray(createMetaData(standard12.getMetaData(), signals), standard12.getSampleCount());
		// Each pair copies both the value and the per-sample state, so the sample flags stay
		// aligned with the copied values.
		mapping.forEach(map -> {
			int inputSignalIdx = standard12.getMetaData().getSignalIdx(map.getKey());
			int outputSignalIdx = outputSamples.getMetaData().getSignalIdx(map.getValue());
			for (int sampleIdx = 0; sampleIdx < standard12.getSampleCount(); sampleIdx++) {
				outputSamples.setValue(sampleIdx, outputSignalIdx, standard12.getValue(sampleIdx, inputSignalIdx));
				outputSamples.setState(sampleIdx, outputSignalIdx, standard12.getState(sampleIdx, inputSignalIdx));
			}
		});
		// outputSamples is a local that is not stored anywhere else, so after return the immutable
		// wrapper is its only holder.
		return ImmutableSampleList2D.createWithoutClone(outputSamples);
	}

	/**
	 * Copies bandwidth, sampling frequency, powerline filter and resolution from the loaded data.
	 * Only the signal list is replaced, so the remapped profiles report the same acquisition
	 * settings as the source.
	 */
	private SignalMetaData2D createMetaData(SignalMetaData2D baseMetaData, List<ISignal> signals) {
		return new SignalMetaData2DBuilder().bandwidth(baseMetaData.getSignalBandwidth()).frequency(baseMetaData.getSamplingFrequency())
				.powerline(baseMetaData.getPowerlineFilter()).resolution(baseMetaData.getResolution()).signals(signals).toMetaDataObject();
	}

	/**
	 * Creates a simulation device without signal noise and with the default device id d918c2f0-f104-11e5-a837-0800200c9a66.
	 */
	public IEcgDevice createSimuDevice(String displayName) {
		return createSimuDevice(displayName, "d918c2f0-f104-11e5-a837-0800200c9a66", ECTSNoise.NoNoise);
	}

	/**
	 * Creates a simulation device without signal noise.
	 */
	public IEcgDevice createSimuDevice(String displayName, String deviceId) {
		// Delegates to the three-argument variant and passes NoNoise for the profiles.
		return createSimuDevice(displayName, deviceId, ECTSNoise.NoNoise);
	}

	/**
	 * Registers eleven profiles, each backed by its own freshly loaded and remapped sample list.
	 * They all share the given noise setting, which is passed to registerProfile rather than used
	 * when loading. The number 10 passed to the SimulationDevice constructor is kept as given.
	 */
	public IEcgDevice createSimuDevice(String displayName, String deviceId, ECTSNoise signalNoise) {
		SimulationDevice simudevice = new SimulationDevice(displayName, 10, deviceId);
		simudevice.registerProfile(ELeadConfiguration.Standard12, createStandard12SimuData(), signalNoise);
		simudevice.registerProfile(ELeadConfiguration.Nehb_Chest, createStandardNehbChestSimuData(), signalNoise);
		simudevice.registerProfile(ELeadConfiguration.Standard12_with_C4r, createStandard12V4rSimuData(), signalNoise);
		simudevice.registerProfile(ELeadConfiguration.Left_Posterior, createLeftPosteriorSimuData(), signalNoise);
		simudevice.registerProfile(ELeadConfiguration.Right_Precordials, createRightPrecordialSimuData(), signalNoise);
		simudevice.registerProfile(ELeadConfiguration.Pediatric, createPediatricSimuData(), signalNoise);
		simudevice.registerProfile(ELeadConfiguration.Balanced, createBalancedSimuData(), signalNoise);
		simudevice.registerProfile(ELeadConfiguration.Standard12_Balanced, create12LeadBalancedSimuData(), signalNoise);
		simudevice.registerProfile(ELeadConfiguration.Standard12_Right_PrecordialsFull, createStandard12RightPrecordialsFull(), signalNoise);
		simudevice.registerProfile(ELeadConfiguration.XYZ_Frank_Bipolar, createXYZFrankBipolar(), signalNoise);
		simudevice.registerProfile(ELeadConfiguration.XYZ_Frank_Orthogonal, createXYZFrankOrthogonal(), signalNoise);
		return simudevice;
	}
}
