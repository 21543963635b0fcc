package ch.schiller.ecg.dataprocessor.filter.mixed;

import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Arrays;

import org.ejml.simple.SimpleMatrix;

/**
 * A data class that contains all necessary properties of a beat that is passed to the ANC.
 */
public class AncBeatData {

    private SimpleMatrix x;
    private SimpleMatrix yRaw;

    private long absBeatIdx;
    private int relBeatIdx;

    // An array containing information about whether a certain signal should use the filtered output
    private final boolean[] useFilteredSignal;

    // A flag that indicates whether the current beat is considered to be representative
    private boolean isRepresentativeBeat = false;

    public AncBeatData(SignalMetaData2D signalMetaData, long absBeatIdx, int relBeatIdx, SimpleMatrix x,
                       SimpleMatrix yRaw) {
        this.x = x;
        this.yRaw = yRaw;
        // One flag per signal of the given metadata; setUseFilteredSignal indexes straight into
        // this array, so signal indices must stay below that count.
        this.useFilteredSignal = new boolean[signalMetaData.getSignalCount()];
        Arrays.fill(useFilteredSignal, false);
        this.absBeatIdx = absBeatIdx;
        this.relBeatIdx = relBeatIdx;
    }

    /**
     * Shift the beat position by a certain amount of samples. This method may be used if multiple markers are detected
     * for the same beat. Then, the sub-signals can be centered around a new origin while moving the actual beat
     * position.
     *
     * @param shift The number of samples that the beat marker should be shifted.
     */
    public void shiftBeatPosition(int shift) {
        // Both indices move together so absBeatIdx - relBeatIdx, the absolute start of the beat
        // window, stays the same.
        absBeatIdx += shift;
        relBeatIdx += shift;
    }

    /**
     * This method provides a possibility to crop the input and reference data.
     *
     * @param preTriggerSamples  The number of samples before the beat trigger.
     * @param postTriggerSamples The number of samples after the beat trigger.
     */
    public void cropBeatSignals(int preTriggerSamples, int postTriggerSamples) {
        int startIdx = relBeatIdx - preTriggerSamples;
        int endIdx = relBeatIdx + postTriggerSamples;
        // Rows startIdx..endIdx are kept inclusively, so the cropped beat has preTriggerSamples +
        // postTriggerSamples + 1 rows; Integer.MAX_VALUE as the column end keeps all columns.
        x = (SimpleMatrix) x.extractMatrix(startIdx, endIdx + 1, 0, Integer.MAX_VALUE);
        yRaw = (SimpleMatrix) yRaw.extractMatrix(startIdx, endIdx + 1, 0, Integer.MAX_VALUE);
        // Rebases the trigger onto the cropped matrices; it ends up equal to preTriggerSamples,
        // e.g. trigger 300 cropped with pre 100 gives start 200 and new index 100.
        relBeatIdx -= startIdx;
    }

    /**
     * Set a flag that this beat is considered being representative. Set this flag to false if a beat looks like
     * irregular.
     *
     * @param isRepresentativeBeat A flag that represents whether this is (or is not) a representative beat.
     */
    public void setRepresentativeBeatStatus(boolean isRepresentativeBeat) {
        // Clearing the flags only when the beat is marked non-representative means flags set
        // earlier cannot be applied by a later call; marking it representative again does not
        // restore them.
        this.isRepresentativeBeat = isRepresentativeBeat;
        if (!isRepresentativeBeat) {
            // If the filter beat is not representative, set the useFilteredSignal flags to false such that the signal
            // is excluded from having weights increased.
            Arrays.fill(useFilteredSignal, false);
        }
    }

    /**
     * Set the flag that this signal is in its filtered branch at given index.
     *
     * @param signalIdx         The signal index
     * @param useFilteredSignal True if the filtered signal should be used, false otherwise
     */
    public void setUseFilteredSignal(int signalIdx, boolean useFilteredSignal) {
        this.useFilteredSignal[signalIdx] = useFilteredSignal;
    }

    public int getRelBeatIdx() {
        return relBeatIdx;
    }

    public long getAbsBeatIdx() {
        return absBeatIdx;
    }

    public SimpleMatrix getX() {
        return x;
    }

    public SimpleMatrix getYRaw() {
        return yRaw;
    }

    /**
     * Returns the live array, so changes made by the caller also change this beat.
     */
    public boolean[] getUseFilteredSignal() {
        return useFilteredSignal;
    }

    public boolean isRepresentativeBeat() {
        return isRepresentativeBeat;
    }
}
