/*
 * Runs incoming ECG wave data through a native QRS filter and passes the filtered wave on. It also
 * emits one heart-rate sample per fixed block of input samples on a second channel. Both output
 * channels are registered in the constructor. setInputChannelMetaData must be called before
 * processData or reset. It validates the input, sizes the HR block and creates the filter, which
 * stays null until then. processData keeps a running count of input samples and drains it in whole
 * blocks. It pushes the current filter heart rate once per block, then pushes the filtered wave.
 */
package ch.schiller.ecg.dataprocessor.sqdl;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EUnit;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataChannel;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorBase;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.SampleDataNotCompatibleException;
import ch.schiller.ecg.dataprocessor.sqdl.config.EDetectionMode;
import ch.schiller.ecg.dataprocessor.sqdl.config.EQRSDetectorAlgorithm;
import ch.schiller.ecg.dataprocessor.sqdl.config.SQDLConfig;
import ch.schiller.ecg.dataprocessor.sqdl.impl.ISQDLFilter;
import ch.schiller.ecg.dataprocessor.sqdl.impl.SQDLNative;

import java.util.Arrays;
import java.util.Objects;

public final class QRSDetector extends DataProcessorBase {

    public static final String WAVE_OUTPUT_CHANNEL = "wave";
    public static final String HR_OUTPUT_CHANNEL = "hr";

    /**
     * One numeric HR signal with resolution ONE. Its sampling frequency sets how many input
     * samples make up one HR push.
     */
    private static final SignalMetaData2D HR_METADATA = new SignalMetaData2D(
            SignalBandwidthFactory.UNDEFINED, EPowerlineFilter.OFF,
            Resolution.ONE, SamplingFrequency._0_5HZ,
            Arrays.asList(ENumericSignal.HR));

    private final DataChannel waveDataChannel;
    private final DataChannel hrDataChannel;

    private final int numberOfIntervalsForHR;
    private final EQRSDetectorAlgorithm qrsDetectorAlgorithm;
    private final EDetectionMode detectionMode;

    /**
     * Created in setInputChannelMetaData and used by processData and reset, which fail if it is
     * still null.
     */
    private ISQDLFilter filter;
    /**
     * Input samples counted since the last HR push. The remainder after each push carries over to
     * the next call.
     */
    private int currentHRSamples;
    /**
     * Number of input samples per HR sample. It stays 0 until metadata is set, and the loop guard
     * then pushes nothing instead of looping forever.
     */
    private long samplesUsedForHrPush;

    public QRSDetector(int noOfIntervalsForHr, EQRSDetectorAlgorithm algorithm) {
        this(noOfIntervalsForHr, algorithm, EDetectionMode.STANDARD);
    }

    public QRSDetector(int noOfIntervalsForHr, EQRSDetectorAlgorithm algorithm, EDetectionMode detectionMode) {
        this.waveDataChannel = registerChannel(WAVE_OUTPUT_CHANNEL);
        this.hrDataChannel = registerChannel(HR_OUTPUT_CHANNEL);
        // Set here so that setInputChannelMetaData can read the HR sampling frequency from this
        // metadata.
        this.hrDataChannel.setMetaData(new ChannelMetaData(HR_OUTPUT_CHANNEL, EDataType.NUMERIC, HR_METADATA, -1));
        this.numberOfIntervalsForHR = noOfIntervalsForHr;
        this.qrsDetectorAlgorithm = algorithm;
        this.detectionMode = detectionMode;
    }

    @Override
    public void processData(IImmutableSampleList2D data) {
        IImmutableSampleList2D processedData = this.filter.processData(data);
        // Samples are only counted while something listens on the HR channel, so detached periods
        // are not caught up later.
        if (this.hrDataChannel.hasAttachedProcessors()) {
            //create hr samples
            currentHRSamples += data.getSampleCount();
            // If a block is 1000 samples and the count reaches 2500, two HR samples carrying the
            // same current rate are pushed and 500 stay counted.
            while (this.samplesUsedForHrPush > 0 && currentHRSamples >= this.samplesUsedForHrPush) {
                this.hrDataChannel.push(createHeartrateSampleList(this.filter.getHeartRate()));
                currentHRSamples -= this.samplesUsedForHrPush;
            }
        }
        // The wave is pushed after any HR samples, so downstream wave processors see this block
        // last.
        waveDataChannel.push(processedData);
    }

    private IImmutableSampleList2D createHeartrateSampleList(int heartrate) {
        IMutableSampleList2D hrList = MutableSampleArray2D.createFilledArray(hrDataChannel.getMetaData().getSampleDataInfo(), 1);
        // A rate of zero or below becomes value 0 with state 1, and a positive rate is stored with
        // state 0.
        if (heartrate > 0) {
            hrList.setValue(0, 0, heartrate);
            hrList.setState(0, 0, (byte) 0);
        } else {
            hrList.setValue(0, 0, 0);
            hrList.setState(0, 0, (byte) 1);
        }
        return ImmutableSampleList2D.createWithoutClone(hrList);
    }

    @Override
    public void setInputChannelMetaData(ChannelMetaData inputMetaData) {
        this.checkIfInputMetaDataIsValid(inputMetaData);
        this.waveDataChannel.setMetaData(inputMetaData);
        SamplingFrequency outputFrequency = this.hrDataChannel.getMetaData().getSampleDataInfo().getSamplingFrequency();
        SamplingFrequency inputFrequency = inputMetaData.getSampleDataInfo().getSamplingFrequency();
        // The input sample count that spans one HR sample duration, used as the block size in
        // processData.
        this.samplesUsedForHrPush = inputFrequency.getSamplesForDuration(outputFrequency.getSampleDuration());
        SQDLConfig config = new SQDLConfig(inputMetaData.getSampleDataInfo());
        // The cast to short wraps values outside the short range.
        config.setNumberOfIntervalsForHR((short) this.numberOfIntervalsForHR);
        config.setQrsDetectorAlgorithm(qrsDetectorAlgorithm);
        config.setDetectionMode(detectionMode);
        // A new filter is built on every metadata change, so the interval count, algorithm and
        // mode only take effect here.
        this.filter = new SQDLNative(config);

    }

    @Override
    public void reset(boolean resetAttachedProcessors) {
        this.filter.reset();
        // samplesUsedForHrPush is kept, so the HR block size survives a reset.
        this.currentHRSamples = 0;
        super.reset(resetAttachedProcessors);
    }

    /**
     * Throws if any signal's base unit is not Volt or the resolution is not ONE_MICRO. An empty
     * signal list passes the unit check.
     */
    private void checkIfInputMetaDataIsValid(ChannelMetaData inputMetaData) {
        SignalMetaData2D sampleDataInfo = inputMetaData.getSampleDataInfo();
        for (ISignal signal : sampleDataInfo.getSignalIds()) {
            if (signal.getBaseUnit() != EUnit.Volt) {
                throw new SampleDataNotCompatibleException("QRS detector filter only accepts data measured in volt");
            }
        }
        if (!Objects.equals(sampleDataInfo.getResolution(), Resolution.ONE_MICRO)) {
            throw new SampleDataNotCompatibleException("QRS detector filter only accepts data with 1 uV/bit");
        }
    }
}
