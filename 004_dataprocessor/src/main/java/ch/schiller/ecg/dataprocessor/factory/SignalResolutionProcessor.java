package ch.schiller.ecg.dataprocessor.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataChannel;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorBase;
import ch.schiller.ecg.dataprocessor.spi.DataProcessorException;

import java.util.Objects;

/***********************************************************************************************************************
 * When processing incoming streams of samples, the SignalResolutionProcessor changes the
 * resolution of the Sample2D-data according to the defined output Resolution.
 * The resolution is defined on initialization and cannot be changed afterwards as the output-channel's meta-data must
 * reflect the changes introduced by the processor throughout the overall processing pipeline.
 * </p>
 *
 **********************************************************************************************************************/
public final class SignalResolutionProcessor extends DataProcessorBase {

//=====================================================[ Constants / Enums ]============================================

    public static final String OUTPUT_CHANNEL = "data";

//=====================================================[ Attributes ]===================================================

    private final DataChannel dataOutputChannel;
    private final Resolution outputResolution;

//=====================================================[ Constructor / Finalizer ]======================================

    /***
     * Creates a new SignalResolutionProcessor.
     *
     * @param resolution the output resolution; must not be {@code null} or Resolution.UNDEFINED.
     */
    public SignalResolutionProcessor(final Resolution resolution) {
        super();
        // Only UNDEFINED is rejected here; a null resolution passes this check and fails later
        // when its exponent is read.
        if (Objects.equals(resolution, Resolution.UNDEFINED)) {
            throw new DataProcessorException("Output resolution must be defined");
        }
        this.dataOutputChannel = this.registerChannel(OUTPUT_CHANNEL);
        this.outputResolution = resolution;
    }

//=====================================================[ IDataProcessor Implementation ]================================

    @Override
    public void processData(final IImmutableSampleList2D data) {
        // change resolution if required:
        if (!Objects.equals(data.getMetaData().getResolution(), this.outputResolution)) {
            // Comparison is per block, so blocks already at the output resolution pass through
            // even if channel meta-data says otherwise.
            this.dataOutputChannel.push(this.changeSampleResolution(data));
        } else {
            // resolution does not need to be changed: pass incoming data list unmodified
            this.dataOutputChannel.push(data);
        }
    }

    @Override
    public void setInputChannelMetaData(final ChannelMetaData inputMetaData) {
        // create output channel meta data with the new (derived) meta data:
        final SignalMetaData2D inputSampleInfo = inputMetaData.getSampleDataInfo();
        final ChannelMetaData outputMetaData;
        if (!Objects.equals(inputSampleInfo.getResolution(), this.outputResolution)) {
            // The derived meta-data is what changeSampleResolution sizes its output list from, so
            // this must run before processData.
            outputMetaData = new ChannelMetaData(OUTPUT_CHANNEL, inputMetaData.getDataType(),
                    inputSampleInfo.derive(this.outputResolution), inputMetaData.getChunkSize());
        } else {
            // resolution does not need to be changed: pass incoming meta data unmodified
            outputMetaData = inputMetaData;
        }
        this.dataOutputChannel.setMetaData(outputMetaData);
    }

//=====================================================[ Private ]======================================================

    /***
     * Changes the resolution from the input meta-data to the resolution specified on creation of this instance.
     *
     * @param inputList the incoming sample list from the input channel's pipe.
     * @return a list with all samples scaled to fit to the resolution of this instance.
     */
    private IImmutableSampleList2D changeSampleResolution(final IImmutableSampleList2D inputList) {
        final IMutableSampleList2D changedSampleList = MutableSampleArray2D.createFilledArray(this.dataOutputChannel
                .getMetaData().getSampleDataInfo(), inputList.getSampleCount());
        final Resolution inputRes = inputList.getMetaData().getResolution();
        // Difference of decimal exponents; e.g. input exponent -3 and output -6 gives 3, so values
        // are multiplied by 1000.
        final int changeFactor = inputRes.getExponent().orderOfMagnitude() - this.outputResolution.getExponent().orderOfMagnitude();
        // A factor of 0 takes the divide branch with divisor 1, leaving only the source/target
        // factor ratio applied.
        if (changeFactor > 0) {
            // down-target-scaling: multiply incoming samples by the factor
            this.multiply(inputList, changedSampleList, (int) Math.pow(10, changeFactor));
        } else {
            // up-target-scaling: divide incoming samples by the factor
            this.divide(inputList, changedSampleList, (int) Math.pow(10, -changeFactor));
        }
        return ImmutableSampleList2D.createWithoutClone(changedSampleList);
    }

    /***
     * Multiplies all samples in the specified source-list with the multiplier and stores the resulting values in the
     * destination sample-list.
     *
     * @param sourceList      the list with samples to be modified according to the defined output resolution.
     * @param destinationList the list where the modified sample values are stored.
     * @param multiplier      the factor used for multiplying the sample values.
     */
    private void multiply(final ISampleList2D sourceList, final IMutableSampleList2D destinationList, final int multiplier) {
        final int signalCount = sourceList.getSignalCount();
        final int sampleCount = sourceList.getSampleCount();
        final int sourceFactor = sourceList.getMetaData().getResolution().getFactor();
        final int targetFactor = destinationList.getMetaData().getResolution().getFactor();
        for (int sampleIdx = 0; sampleIdx < sampleCount; sampleIdx++) {
            for (int signalIdx = 0; signalIdx < signalCount; signalIdx++) {
                // Multiplying before dividing keeps precision in integer arithmetic, but the
                // product can overflow int for large values or factors.
                destinationList.setValue(sampleIdx, signalIdx, (sourceList.getValue(sampleIdx, signalIdx) * multiplier * sourceFactor) / targetFactor);
                destinationList.setState(sampleIdx, signalIdx, sourceList.getState(sampleIdx, signalIdx));
            }
            destinationList.setMarkerValue(sampleIdx, sourceList.getMarkerValue(sampleIdx));
        }
    }

    /***
     * Divides all samples in the specified source-list with the divisor and stores the resulting values in the
     * destination sample-list.
     *
     * @param sourceList      the list with samples to be modified according to the defined output resolution.
     * @param destinationList the list where the modified sample values are stored.
     * @param divisor         the factor used for dividing the sample values.
     */
    private void divide(final ISampleList2D sourceList, final IMutableSampleList2D destinationList, final int divisor) {
        final int signalCount = sourceList.getSignalCount();
        final int sampleCount = sourceList.getSampleCount();
        final int sourceFactor = sourceList.getMetaData().getResolution().getFactor();
        final int targetFactor = destinationList.getMetaData().getResolution().getFactor();
        for (int sampleIdx = 0; sampleIdx < sampleCount; sampleIdx++) {
            for (int signalIdx = 0; signalIdx < signalCount; signalIdx++) {
                destinationList.setValue(sampleIdx, signalIdx,
                        (sourceList.getValue(sampleIdx, signalIdx) * sourceFactor) / (divisor * targetFactor));
                destinationList.setState(sampleIdx, signalIdx, sourceList.getState(sampleIdx, signalIdx));
            }
            destinationList.setMarkerValue(sampleIdx, sourceList.getMarkerValue(sampleIdx));
        }
    }
}
