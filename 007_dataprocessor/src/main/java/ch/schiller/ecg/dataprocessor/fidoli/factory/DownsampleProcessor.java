/*
 * Lowers the sampling rate of a stream by collecting input samples into fixed blocks of bufferSize
 * samples and passing each full block through a downsampling filter chosen by the anti-aliasing
 * type. A partial block stays in the buffer between processData calls, so output appears only once
 * a block is complete, and reset discards the collected part. The block is allocated on the first
 * data and reused afterwards; setInputChannelMetaData relabels it when the input format changes.
 */
package ch.schiller.ecg.dataprocessor.fidoli.factory;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.filter.OnlineDownsamplingFilter;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

public final class DownsampleProcessor extends AbstractOnlineFilterProcessor {

    public enum EAntiAliasingType { None, CIC1, CIC2 }

    private final SamplingFrequency outputFrequency;
    private final EAntiAliasingType antiAliasingType;
    /**
     * Samples per collected block; this is also the input length handed to the filter each time.
     */
    private final int bufferSize;

    private IMutableSampleList2D buffer;
    /**
     * Next free position in buffer, from 0 up to bufferSize; it returns to 0 after every emitted
     * block.
     */
    private int bufferIdx;

    public DownsampleProcessor(SamplingFrequency outputFrequency, EAntiAliasingType antiAliasingType, int bufferSize) {
        this.outputFrequency = outputFrequency;
        this.antiAliasingType = antiAliasingType;
        this.bufferSize = bufferSize;
    }

    @Override
    public void processData(IImmutableSampleList2D inputData) {
        int processedSamples = 0;
        while (processedSamples < inputData.getSampleCount()) {
            if (buffer == null) {
                buffer = MutableSampleArray2D.createFilledArray(inputData.getMetaData(), bufferSize);
            }
            // Copies at most what still fits in the block. Example: with bufferSize 100, bufferIdx
            // 70 and 50 new samples, 30 are copied and the block is emitted, then the next loop
            // pass copies the remaining 20 to index 0.
            int samplesToProcess = Math.min(bufferSize - bufferIdx, inputData.getSampleCount() - processedSamples);
            buffer.set(inputData, processedSamples, bufferIdx, samplesToProcess);
            bufferIdx += samplesToProcess;
            processedSamples += samplesToProcess;
            if (bufferIdx == bufferSize) {
                // Ratio of sample durations in whole nanoseconds, i.e. input rate over output
                // rate. A 500 Hz input (2,000,000 ns) and a 250 Hz output (4,000,000 ns) give 2,
                // so a 100-sample block yields 50 output samples.
                int divisor = (int) (outputFrequency.getSampleDuration().toNanos() / inputData.getMetaData().getSamplingFrequency().getSampleDuration().toNanos());
                IMutableSampleList2D outputBuffer = MutableSampleArray2D.createFilledArray(getOutputMetaData().getSampleDataInfo(), bufferSize / divisor);
                getSignalFilter().processBlockwise(buffer, 0, outputBuffer, 0, bufferSize);
                pushToNextProcessor(ImmutableSampleList2D.createWithoutClone(outputBuffer));
                // The buffer object is kept and overwritten by the next block.
                bufferIdx = 0;
            }
        }
    }

    @Override
    public void setInputChannelMetaData(ChannelMetaData inputMetaData) {
        // Only an already allocated buffer needs relabelling; a new one takes its metadata from
        // the first data block.
        if (buffer != null) {
            buffer.setMetaData(inputMetaData.getSampleDataInfo());
        }
        super.setInputChannelMetaData(inputMetaData);
    }

    @Override
    public void reset(boolean resetAttachedProcessors) {
        super.reset(resetAttachedProcessors);
        // Drops a partially collected block so it is not combined with data after the reset.
        bufferIdx = 0;
    }

    @Override
    protected IOnlineSignalFilter createFiDoLiInstance(ChannelMetaData inputMetaData) {
        // Each type maps to one filter class, built from the input sample format and the target
        // frequency.
        switch (antiAliasingType) {
            case None:
                return new OnlineDownsamplingFilter.NonAntialiasedOnlineDownsamplingFilter(inputMetaData.getSampleDataInfo(), outputFrequency);
            case CIC1:
                return new OnlineDownsamplingFilter.CIC1OnlineDownsamplingFilter(inputMetaData.getSampleDataInfo(), outputFrequency);
            case CIC2:
                return new OnlineDownsamplingFilter.CIC2OnlineDownsamplingFilter(inputMetaData.getSampleDataInfo(), outputFrequency);
            default:
                throw new UnsupportedOperationException(String.format("AntiAliasing type %s not supported", antiAliasingType));
        }
    }

    @Override
    protected ChannelMetaData getOutputMetaData(ChannelMetaData inputMetaData) {
        // A chunk size of -1 passes through unchanged; any other value is halved regardless of the
        // output frequency, e.g. 64 becomes 32.
        int chunkSize = (inputMetaData.getChunkSize() != -1 ? inputMetaData.getChunkSize() / 2 : -1);
        // The channel name gets '_' and the output frequency's string form appended. The sample
        // format comes from the filter built just before in setInputChannelMetaData.
        return new ChannelMetaData(inputMetaData.getChannelName() + '_' + outputFrequency, inputMetaData.getDataType(), getSignalFilter().getOutputMetaData(), chunkSize);
    }
}
