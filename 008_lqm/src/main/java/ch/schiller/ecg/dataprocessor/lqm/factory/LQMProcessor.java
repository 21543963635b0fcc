package ch.schiller.ecg.dataprocessor.lqm.factory;

import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.lqm.ILeadQualityAnalyzer;
import ch.schiller.ecg.dataprocessor.lqm.LQMNative;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataChannel;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorBase;
import ch.schiller.ecg.dataprocessor.spi.EDataType;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * This data processor class implements the ILeadQualityAnalyzer functionality as DataProcessor. It feeds incoming
 * data to the lead quality analyzer, and at regular intervals pushes the current results to its output channel.
 */
public final class LQMProcessor extends DataProcessorBase
{
    /**
     * The reversal bit masks travel in the output channel under these two signal ids;
     * LeadReversalInterpreter reads them back by the same constants, so both sides must change
     * together.
     */
    public static final ISignal LEAD_REVERSAL_BITS_SIGNAL = EECGSignal.EEG1;
    public static final ISignal LEAD_REVERSAL_ELECTRODES_BITS_SIGNAL = EECGSignal.EEG2;
    public static final String QUALITY_OUTPUT_CHANNEL       = "leadquality";
    /**
     * Interval in which current results are written to the output channel
     */
    private static final int UPDATE_PERIOD_IN_MS = 1000;

    private final DataChannel qualityOutputChannel;
    /**
     * Created in setInputChannelMetaData; processData and reset dereference it, so that method
     * must run first.
     */
    private ILeadQualityAnalyzer lqmLibrary;
    private int                  processedSamples;
    private int updatePeriodInSamples;
    private int             downsamplingFactor = 1;

    /**
     * Initialize the LQM library and use the specified factor for internal downsampling of ECG data.
     * @param   downsamplingFactor  The LQM library will internally process every n-th sample of the input data.
     */
    public LQMProcessor(int downsamplingFactor)
    {
        qualityOutputChannel    = registerChannel(QUALITY_OUTPUT_CHANNEL);
        this.downsamplingFactor = downsamplingFactor;
    }

    /**
     * In addition to implementing DataProcessorBase, feed incoming data to the LQM library.
     */
    public void processData(IImmutableSampleList2D data)
    {
        int offset = 0;
        while (offset < data.getSampleCount())
        {
            // process incoming data in chunks: if UPDATE_PERIOD_IN_MS is large, it is not efficient to
            // feed 2000 samples at once and then fill the output array which means before filling the window
            // with incoming sample, then later updating output array again.
            // Instead, feed chunks samples that fill the window, then update output array, then continue to fill window etc.
            int             samplesToNextUpdate = updatePeriodInSamples - processedSamples;
            // Never feeds past the next update boundary, so results are pushed exactly every
            // updatePeriodInSamples samples even when one input block spans several periods.
            int             samplesToProcess    = Math.min(data.getSampleCount() - offset, samplesToNextUpdate);

            // feed incoming data to the LQM library
            lqmLibrary.processOnline(data, offset, samplesToProcess);
            offset += samplesToProcess;
            processedSamples += samplesToProcess;

            // If updatePeriodInSamples is zero or less, samplesToProcess is never positive and
            // this loop cannot advance offset.
            if(processedSamples >= updatePeriodInSamples)
            {
                // if the UPDATE_PERIOD_IN_MS (1 second) is reached, update the output data
                updateLeadQualityData();
                // Counting restarts from zero rather than carrying a remainder, which is exact
                // because the chunk size never overshoots the boundary.
                processedSamples = 0;
            }
        }
    }

    /**
     * Get results from the lead quality analyzer, then push them to the quality output channel. As these results are
     * specific to the input signals, create a new meta data for the output channel from current meta data of the
     * input channel.
     */
    private void updateLeadQualityData()
    {
        // First, create a new quality output signal. Maybe MetaData could change when reset() was called.
        // quality signal has one sample only, as lead quality output data is a kind of measurement instead of signal.
        SignalMetaData2D metaData   = qualityOutputChannel.getMetaData().getSampleDataInfo();
        // One sample per push: the output holds the latest measurement values, not a time series.
        MutableSampleArray2D qualityArray = MutableSampleArray2D.createFilledArray(metaData, 1);

        for (Measurement measurement : lqmLibrary.getCurrentNoiseLevels())
        {
            // Every measurement's signal is expected to be in the output meta data built by
            // createOutputMetaData; otherwise getSignalIdx may not find it.
            qualityArray.setValue(0, metaData.getSignalIdx(measurement.getSignal()), measurement.getValue());
        }
        for (Measurement measurement : lqmLibrary.getCurrentQualityResults())
        {
            qualityArray.setValue(0, metaData.getSignalIdx(measurement.getSignal()), measurement.getValue());
        }
        // lead reversal output arrives as bit set, so can not be handled as Measurement.
        qualityArray.setValue(0, metaData.getSignalIdx(LEAD_REVERSAL_BITS_SIGNAL), getLeadReversalAsBits());
        qualityArray.setValue(0, metaData.getSignalIdx(LEAD_REVERSAL_ELECTRODES_BITS_SIGNAL), getLeadReversalElectrodesAsBits());

        qualityOutputChannel.push(ImmutableSampleList2D.createWithoutClone(qualityArray));
    }

    /**
     * Packs the misplacement BitSet into an int: bits {0, 2} give 0b101 = 5. Only indices 0 to 31
     * fit; a shift by 32 or more wraps in Java.
     */
    private int getLeadReversalAsBits()
    {
        int     leadReversal = 0;
        BitSet reversalArray = lqmLibrary.getElectrodeMisplacements();
        for (int index = 0; index < reversalArray.length(); index++)
        {
            if(reversalArray.get(index))
                leadReversal |= (1 << index);
        }
        return leadReversal;
    }
    /**
     * Sets bit position.getId() for each misplaced electrode, e.g. ids 1 and 3 give 0b1010 = 10;
     * the reader decodes ids 0 to 31.
     */
    private int getLeadReversalElectrodesAsBits()
    {
        int electrodes = 0;
        for (EElectrodePosition position : lqmLibrary.getMisplacedElectrodes())
        {
            electrodes |= (1 << position.getId());
        }
        return electrodes;
    }

    /**
     * The LQM library needs the number of input channels at initialization, so set dat here.
     */
    public void setInputChannelMetaData(ChannelMetaData inputMetaData)
    {
        // create the lqm library for the current input meta data.
        lqmLibrary = new LQMNative(inputMetaData.getSampleDataInfo(), downsamplingFactor);

        // calculate LQM update rate in samples for incoming data.
        updatePeriodInSamples = (int) inputMetaData.getSampleDataInfo().getSamplingFrequency().getSamplesForMilliseconds(UPDATE_PERIOD_IN_MS);

        // if input channel changes, MetaData could change, too.
        SignalMetaData2D metaData   = createOutputMetaData(inputMetaData.getSampleDataInfo());
        // Output meta data is rebuilt because the per-lead quality signals depend on which leads
        // the input carries.
        qualityOutputChannel.setMetaData(new ChannelMetaData(QUALITY_OUTPUT_CHANNEL, EDataType.QUALITY, metaData, 1));
    }

    /**
     * Create a new meta data set with one quality output signal plus additional signals for
     * each lead that occurs in the input signal (for more detailed quality data).
     */
    private SignalMetaData2D createOutputMetaData(SignalMetaData2D inputMetaData)
    {
        // The order here defines the output signal indices: three summary signals first, then four
        // entries per input lead.
        List<ISignal> outputSignalList = new ArrayList<>();
        outputSignalList.add(ECalculatedSignal.LEAD_QUALITY);
        outputSignalList.add(LEAD_REVERSAL_BITS_SIGNAL);
        outputSignalList.add(LEAD_REVERSAL_ELECTRODES_BITS_SIGNAL);
        for (ISignal lead : inputMetaData.getSignalIds())
        {
            outputSignalList.add(ELeadMeasurement.LEAD_QUALITY.getSignalForLead(lead));
            outputSignalList.add(ELeadMeasurement.BASELINE_NOISE_LEVEL.getSignalForLead(lead));
            outputSignalList.add(ELeadMeasurement.INBAND_NOISE_LEVEL.getSignalForLead(lead));
            outputSignalList.add(ELeadMeasurement.SPIKE_NOISE_LEVEL.getSignalForLead(lead));
        }

        // one quality output signal data only, so BitDepth is not relevant.
        return new SignalMetaData2D(SignalBandwidthFactory.RAW_DATA_32BIT, EPowerlineFilter.OFF, Resolution.UNDEFINED,
                                    SamplingFrequency.UNDEFINED, outputSignalList);
    }

    /**
     * Reset internal state of the lqm library. Should be called between different measurements
     */
    @Override
    public void reset(boolean resetAttachedProcessors)
    {
        // The sample counter is reset together with the analyzer so the next push comes a full
        // period after the reset.
        lqmLibrary.resetData();
        processedSamples = 0;
        super.reset(resetAttachedProcessors);
    }
}
