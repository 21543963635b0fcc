package ch.schiller.ecg.data.sample.calc;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

/**
 * Generic interface for a calculator that generates signalcontent in one 2-dimensional sample array from
 * the content of another 2-dimensional sample array. Example implementations are the calculation of some
 * limb leads from two other limb leads or the calculation of the limb leads from the four ECG legs.
 */
public interface ILeadCalculator {

    /**
     * Returns the meta data requirements for the buffers that can be used as input to this calculator.
     */
    SignalMetaData2D getSourceMetaData();

    /**
     * Returns the meta data that a buffer must have to be used as an output buffer for this calculator.
     */
    SignalMetaData2D getTargetMetaData();

    /** Calculates the signal values from source to target.
     * @param source buffer with the source signal data. Must match the {@link #getSourceMetaData()}
     * @param target buffer for the result. Must match the {@link #getTargetMetaData()}. Unchanged signals
     *               are preserved.*/
    default void calculateSignals(ISampleList2D source, IMutableSampleList2D target) {
        // Processes the whole source from sample 0 into target sample 0; target must be at least
        // as long.
        calculateSignals(source, 0, target, 0, source.getSampleCount());
    }

    /**
     * Same as {@link #calculateSignals(ISampleList2D, IMutableSampleList2D)} but only a part of the
     * source buffer is processed. Similar, only a part of the target buffer is modified.
     * @param sourceOffset Start sample index in the source buffer
     * @param target output buffer
     * @param targetOffset Start sample index in the output buffer
     * @param length number of samples to process
     */
    void calculateSignals(ISampleList2D source, int sourceOffset, IMutableSampleList2D target,
                          int targetOffset, int length);
}
