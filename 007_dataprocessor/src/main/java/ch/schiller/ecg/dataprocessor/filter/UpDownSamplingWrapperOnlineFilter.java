/*
 * Online counterpart of the offline wrapper. Each incoming block is upsampled to 1000 Hz with
 * triangular interpolation, passed through a wrapped online filter built for 1000 Hz, and
 * downsampled to the input rate into the caller's output at the given offset. The upsampler and
 * downsampler keep their history between blocks and are cleared only by reset, so consecutive
 * blocks of one stream form one continuous signal. Two cached buffers hold the upsampled block and
 * the filtered block, and they are reused while block size and metadata stay the same. At 1000 Hz
 * input no resampler is built and every call delegates to the wrapped filter.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleStorage2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

import java.util.Objects;
import java.util.function.Function;

/**
 * Wraps a filter in an online processing environment for data with an arbitrary sampling frequency.
 * Data is first upsampled to 1000Hz. The wrapped filter then processes this data and the result is
 * finally downsampled to the original sampling frequency.
 */
public class UpDownSamplingWrapperOnlineFilter implements IOnlineSignalFilter {
    private final IOnlineSignalFilter wrappedFilter;
    private final UpsampleFilter.Online upsampleFilter;
    private final OnlineDownsamplingFilter downsampleFilter;
    private final SignalMetaData2D inputMetaData;
    private final SignalMetaData2D outputMetaData;
    /**
     * Holds the upsampled block. It is reused across calls, so its contents last only until the
     * next processBlockwise.
     */
    private IMutableSampleList2D tempBuffer;
    /**
     * Holds the wrapped filter's output for the current block before it is downsampled.
     */
    private IMutableSampleList2D tempBuffer2;

    /**
     * The wrapped filter is created once by the given factory for 1000Hz input metadata.
     */
    public UpDownSamplingWrapperOnlineFilter(SignalMetaData2D inputMetaData, Function<SignalMetaData2D, IOnlineSignalFilter> filterFactory) {
        this.inputMetaData = inputMetaData;
        wrappedFilter = filterFactory.apply(inputMetaData.derive(SamplingFrequency._1000HZ));
        wrappedFilter.setSkipMetaDataCheck(true);
        outputMetaData = wrappedFilter.getOutputMetaData().derive(inputMetaData.getSamplingFrequency());

        if(!Objects.equals(inputMetaData.getSamplingFrequency(),SamplingFrequency._1000HZ)) {
            upsampleFilter = new UpsampleFilter.Online(inputMetaData, SamplingFrequency._1000HZ, UpsampleFilter.EAlgorithm.Triangular);
            // Not reset per block, unlike in the offline wrapper, so its position carries over
            // between consecutive blocks.
            downsampleFilter = new OnlineDownsamplingFilter.NonAntialiasedOnlineDownsamplingFilter(wrappedFilter.getOutputMetaData(), inputMetaData.getSamplingFrequency());
        } else {
            upsampleFilter = null;
            downsampleFilter = null;
        }
    }

    @Override
    public void processBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length) {
        if (upsampleFilter != null && downsampleFilter != null) {
            // For example, 250 Hz input gives a factor of 4, so a 10-sample block becomes 40
            // samples at 1000 Hz.
            final int upsampledSize = length * upsampleFilter.getFactor();
            final IMutableSampleList2D workingBuffer = createWorkingBuffer(wrappedFilter.getInputMetaData(), upsampledSize);
            upsampleFilter.processBlockwise(inputData, inputOffset, workingBuffer, 0, length);

            final IMutableSampleList2D workingBuffer2 = createWorkingBuffer2(wrappedFilter.getOutputMetaData(), upsampledSize);
            wrappedFilter.processBlockwise(workingBuffer, 0, workingBuffer2, 0, workingBuffer.getSampleCount());
            workingBuffer.setMetaData(wrappedFilter.getOutputMetaData());

            // The whole filtered block is fed to the downsampler, which writes the result at the
            // input rate starting at outputOffset.
            downsampleFilter.processBlockwise(workingBuffer2, 0, outputData, outputOffset, workingBuffer2.getSampleCount());
        } else {
            wrappedFilter.processBlockwise(inputData, inputOffset, outputData, outputOffset, length);
        }
    }

    @Override
    public void processSignalBlockwise(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData, int outputOffset, int length, int signalIdx) {
        // This wrapper does not offer signal-wise online processing; every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        // All three stages are cleared so that the next block starts a new stream with no
        // interpolation or filter history.
        if (upsampleFilter != null)
            upsampleFilter.reset();
        wrappedFilter.reset();
        if (downsampleFilter != null)
            downsampleFilter.reset();
    }

    @Override
    public SignalMetaData2D getInputMetaData() {
        return inputMetaData;
    }

    @Override
    public SignalMetaData2D getOutputMetaData() {
        return outputMetaData;
    }

    @Override
    public void setSkipMetaDataCheck(boolean skip) {
        if (upsampleFilter != null)
            upsampleFilter.setSkipMetaDataCheck(skip);
        wrappedFilter.setSkipMetaDataCheck(skip);
        if (downsampleFilter != null)
            downsampleFilter.setSkipMetaDataCheck(skip);
    }

    private IMutableSampleList2D createWorkingBuffer(SignalMetaData2D metaData, int sampleCount) {
        // A new buffer is allocated only on first use or when the sample count or metadata change;
        // otherwise the same instance is returned.
        if (tempBuffer == null || tempBuffer.getSampleCount() != sampleCount || !Objects.equals(metaData, tempBuffer.getMetaData())) {
            tempBuffer = MutableSampleStorage2D.createFilledArray(metaData, sampleCount);
        }
        return tempBuffer;
    }
    
    private IMutableSampleList2D createWorkingBuffer2(SignalMetaData2D metaData, int sampleCount) {
        if (tempBuffer2 == null || tempBuffer2.getSampleCount() != sampleCount || !Objects.equals(metaData, tempBuffer2.getMetaData())) {
            tempBuffer2 = MutableSampleStorage2D.createFilledArray(metaData, sampleCount);
        }
        return tempBuffer2;
    }
}
