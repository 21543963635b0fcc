/*
 * Runs an offline filter that was built for 1000 Hz on data at another sampling rate. The data is
 * upsampled with triangular interpolation, filtered, then downsampled back to the input rate. The
 * constructor asks the factory for the wrapped filter, passing the input metadata re-derived to
 * 1000 Hz. It builds the upsampler and downsampler only when the input rate differs from 1000 Hz;
 * otherwise both stay null and every call goes straight to the wrapped filter. On the resampling
 * path each call allocates fresh working buffers sized by the upsampling factor.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleStorage2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

import java.util.Objects;

/**
 * Wraps a filter in an offline processing environment for data with an arbitrary sampling frequency.
 * Data is first upsampled to 1000Hz. The wrapped filter then processes this data and the result is
 * finally downsampled to the original sampling frequency.
 */
public class UpDownSamplingWrapperOfflineFilter implements IOfflineSignalFilter {
    private final IOfflineSignalFilter wrappedFilter;
    private final UpsampleFilter.Offline upsampleFilter;
    /**
     * Built for the wrapped filter's output metadata, so it takes 1000 Hz data and yields samples
     * at the original input rate.
     */
    private final OnlineDownsamplingFilter.NonAntialiasedOnlineDownsamplingFilter downsampleFilter;
    private final SignalMetaData2D inputMetaData;
    private final SignalMetaData2D outputMetaData;

    @FunctionalInterface
    public interface IWrapperFilterFactory {
        IOfflineSignalFilter createFilter(SignalMetaData2D metaData);
    }

    /**
     * The wrapped filter is created once by the given factory for 1000Hz input metadata.
     */
    public UpDownSamplingWrapperOfflineFilter(SignalMetaData2D inputMetaData, IWrapperFilterFactory filterFactory) {
        this.inputMetaData = inputMetaData;
        wrappedFilter = filterFactory.createFilter(inputMetaData.derive(SamplingFrequency._1000HZ));
        wrappedFilter.setSkipMetaDataCheck(true);
        // Keeps the wrapped filter's output signal layout but at the input rate. For example, with
        // 500 Hz input the wrapped filter sees 1000 Hz and this reports 500 Hz again.
        outputMetaData = wrappedFilter.getOutputMetaData().derive(inputMetaData.getSamplingFrequency());

        if(!Objects.equals(inputMetaData.getSamplingFrequency(),SamplingFrequency._1000HZ)) {
            // The constructor throws DataProcessorException when 1000 is not a whole multiple of
            // the input rate. For example, 300 Hz gives 1000 % 300 = 100, so it throws.
            upsampleFilter = new UpsampleFilter.Offline(inputMetaData, SamplingFrequency._1000HZ, UpsampleFilter.EAlgorithm.Triangular);
            downsampleFilter = new OnlineDownsamplingFilter.NonAntialiasedOnlineDownsamplingFilter(wrappedFilter.getOutputMetaData(), inputMetaData.getSamplingFrequency());
        } else {
            upsampleFilter = null;
            downsampleFilter = null;
        }
    }

    @Override
    public void processOffline(ISampleList2D inputData, IMutableSampleList2D outputData) {
        if (upsampleFilter != null && downsampleFilter != null) {
            IMutableSampleList2D workingBuffer = createWorkingBuffer(wrappedFilter.getInputMetaData(), inputData.getSampleCount());
            upsampleFilter.processOffline(inputData, workingBuffer);
            // Filters in place. The buffer then gets the wrapped filter's output metadata so that
            // it matches what the downsampler was built for.
            wrappedFilter.processOffline(workingBuffer, workingBuffer);
            workingBuffer.setMetaData(wrappedFilter.getOutputMetaData());

            // Offline calls are independent of each other, so any downsampler history from an
            // earlier call is cleared first.
            downsampleFilter.reset();
            downsampleFilter.processBlockwise(workingBuffer, 0, outputData, 0, workingBuffer.getSampleCount());
        } else {
            wrappedFilter.processOffline(inputData, outputData);
        }
    }

    @Override
    public void processSignalOffline(ISampleList2D inputData, IMutableSampleList2D outputData, int signalIdx) {
        if (upsampleFilter != null && downsampleFilter != null) {
            IMutableSampleList2D workingBuffer = createWorkingBuffer(wrappedFilter.getInputMetaData(), inputData.getSampleCount());
            upsampleFilter.processSignalOffline(inputData, workingBuffer, signalIdx);
            // A second buffer with the wrapped filter's output metadata receives the filtered
            // signal, which is then fed to the downsampler.
            IMutableSampleList2D filteredData = createWorkingBuffer(wrappedFilter.getOutputMetaData(), inputData.getSampleCount());
            wrappedFilter.processSignalOffline(workingBuffer, filteredData, signalIdx);

            downsampleFilter.reset();
            downsampleFilter.processSignalBlockwise(filteredData, 0, outputData, 0, filteredData.getSampleCount(), signalIdx);
        } else {
            wrappedFilter.processSignalOffline(inputData, outputData, signalIdx);
        }
    }

    private IMutableSampleList2D createWorkingBuffer(SignalMetaData2D metaData, int inputDataLength) {
        // Only reached on the resampling path, where upsampleFilter is set. For example, 500
        // samples at 250 Hz give a factor of 4 and a 2000-sample buffer.
        final int workingBufferSize = inputDataLength * upsampleFilter.getFactor();
        return MutableSampleStorage2D.createFilledArray(metaData, workingBufferSize);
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
        if (downsampleFilter != null)
            downsampleFilter.setSkipMetaDataCheck(skip);
        wrappedFilter.setSkipMetaDataCheck(skip);
    }
}
