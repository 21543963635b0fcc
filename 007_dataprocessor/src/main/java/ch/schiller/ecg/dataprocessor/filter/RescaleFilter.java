/*
 * Converts every sample value from the input resolution to a requested output resolution by an
 * integer ratio with rounding, keeping each sample's state and copying markers. It works block by
 * block or on whole lists and holds no state between calls.
 */
package ch.schiller.ecg.dataprocessor.filter;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.dataprocessor.spi.filter.IOfflineSignalFilter;
import ch.schiller.ecg.dataprocessor.spi.filter.IOnlineSignalFilter;

public final class RescaleFilter extends AbstractSignalFilter implements IOnlineSignalFilter, IOfflineSignalFilter {

    public RescaleFilter(final SignalMetaData2D inputMetaData, final Resolution outputResolution) {
        super(inputMetaData, inputMetaData.derive(outputResolution));
        // Numerator and denominator are the size of one input unit and one output unit expressed
        // in ONE_NANO units, so value * numerator / denominator re-expresses a value in output
        // units.
        numerator = inputMetaData.getResolution().convertIntToResolution(1, Resolution.ONE_NANO);
        denominator = outputResolution.convertIntToResolution(1, Resolution.ONE_NANO);
    }

    @Override
    public void processOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData) {
        checkMetaData(inputData, outputData);
        processBlockwise(inputData, 0, outputData, 0, inputData.getSampleCount());
    }

    @Override
    public void processSignalOffline(final ISampleList2D inputData, final IMutableSampleList2D outputData, final int signalIdx) {
        checkMetaData(inputData, outputData);
        processSignalBlockwise(inputData, 0, outputData, 0, inputData.getSampleCount(), signalIdx);
    }

    @Override
    public void processBlockwise(final ISampleList2D inputData, final int inputOffset, final IMutableSampleList2D outputData, final int outputOffset, final int length) {
        checkMetaData(inputData, outputData);
        for (int signalIdx = 0; signalIdx < inputData.getSignalCount(); signalIdx++) {
            scaleSignalBlockwise(inputData, inputOffset, outputData, outputOffset, length, signalIdx);
        }
        // Markers are copied once, after all signals, with the same offsets and length as the
        // values.
        SampleListUtils.copyMarkerValues(inputData, inputOffset, outputData, outputOffset, length);
    }

    @Override
    public void processSignalBlockwise(final ISampleList2D inputData, final int inputOffset, final IMutableSampleList2D outputData, final int outputOffset, final int length, final int signalIdx) {
        checkMetaData(inputData, outputData);
        scaleSignalBlockwise(inputData, inputOffset, outputData, outputOffset, length, signalIdx);
    }

    private void scaleSignalBlockwise(final ISampleList2D inputData, final int inputOffset, final IMutableSampleList2D outputData, final int outputOffset, final int length, final int signalIdx) {
        int sourceSampleIdx = inputOffset;
        int targetSampleIdx = outputOffset;
        while (sourceSampleIdx < inputOffset + length) {
            int value = inputData.getValue(sourceSampleIdx, signalIdx);
            // Doubling the multiplier and the divisor lets the code add or subtract half the
            // divisor by the value's sign, which rounds to nearest with halves away from zero
            // under Java's truncating division. With numerator 5 and denominator 2, 3 becomes (30
            // + 2) / 4 = 8 and -3 becomes (-30 - 2) / 4 = -8.
            value *= numerator << 1;
            if (0 <= value) {
                value += denominator;
            } else {
                value -= denominator;
            }
            // Each value keeps its sample state; markers are copied for all signals at once.
            value /= denominator << 1;
            outputData.set(targetSampleIdx, signalIdx, value, inputData.getState(sourceSampleIdx, signalIdx));
            sourceSampleIdx++;
            targetSampleIdx++;
        }
    }

    private final int numerator;
    private final int denominator;

    @Override
    public void reset() {

    }
}
