/*
 * Converts every signal of a complete recording to another resolution using Resolution's own
 * conversion, copying states and markers unchanged; it offers only offline processing. The output
 * metadata keeps the input's powerline filter, sampling frequency, signal ids and the bandwidth's
 * low and high frequencies, while it replaces the resolution and rebuilds the bandwidth.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;

public class ResolutionFilter extends AbstractSignalFilter implements IOfflineSignalFilter {

    public ResolutionFilter(
            final SignalMetaData2D inputMetaData, final Resolution outputResolution
    ) {
        // Output metadata is built anew rather than derived, so only the fields passed here carry
        // over from the input.
        super(inputMetaData, new SignalMetaData2D(
                SignalBandwidthFactory.create(
                        32, inputMetaData.getSignalBandwidth().getFilterLowFrequency(),
                        inputMetaData.getSignalBandwidth().getFilterHighFrequency()
                ),
                inputMetaData.getPowerlineFilter(),
                outputResolution,
                inputMetaData.getSamplingFrequency(),
                inputMetaData.getSignalIds()
        ));
    }

    @Override
    public void processOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData) {
        checkMetaData(inputData, outputData);

        for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
            convert(inputData, outputData, signalIdx);
        }

        // copy marker data
        SampleListUtils.copyMarkerValues(inputData, 0, outputData, 0, inputData.getSampleCount());
    }

    @Override
    public void processSignalOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData, final int signalIdx) {
        checkMetaData(inputData, outputData);

        convert(inputData, outputData, signalIdx);
    }

    private void convert(final ISampleList2D inputData, final IMutableSampleList2D outputData, final int signalIdx) {
        // The source resolution comes from the filter's own input metadata, not from inputData,
        // and output indices equal input indices from sample 0 through the whole list.
        final Resolution resolution = inputMetaData.getResolution();
        for (int sampleIdx = 0; sampleIdx < inputData.getSampleCount(); sampleIdx++) {
            outputData.setState(sampleIdx, signalIdx, inputData.getState(sampleIdx, signalIdx));
            outputData.setValue(
                    sampleIdx, signalIdx,
                    resolution.convertIntToResolution(inputData.getValue(sampleIdx, signalIdx), outputMetaData.getResolution())
            );
        }
    }
}
