package ch.schiller.ecg.data.sample.calc;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

/**
 * Calculates the D, A and J signals from a NEHB signal triplet (NST, NAX, NAP).
 */
public class NEHBSignalsCalculator implements ILeadCalculator {

    /** Source meta data. Must contain the NST, NAX and NAP signals. */
    private final SignalMetaData2D sourceMetaData;

    /** Target meta data. Must contain the D, A and J signals. */
    private final SignalMetaData2D targetMetaData;

    private final int nstIndex;
    private final int naxIndex;
    private final int napIndex;

    private final int dIndex;
    private final int aIndex;
    private final int jIndex;

    /**
     * Creates the calculator instance.
     * @param sourceMetaData the meta data of the input
     * @param targetMetaData the meta data of the output
     * @param nstSignalIdx the index of the NST signal in the source meta data
     * @param naxSignalIdx the index of the NAX signal in the source meta data
     * @param napSignalIdx the index of the NAP signal in the source meta data
     */
    public NEHBSignalsCalculator(SignalMetaData2D sourceMetaData, SignalMetaData2D targetMetaData,
                                 int nstSignalIdx, int naxSignalIdx, int napSignalIdx) {
        this.sourceMetaData = sourceMetaData;
        this.targetMetaData = targetMetaData;
        // Source indices are taken as given and not validated; target indices are looked up and
        // are -1 if D, A or J is absent.
        nstIndex = nstSignalIdx;
        naxIndex = naxSignalIdx;
        napIndex = napSignalIdx;

        dIndex = targetMetaData.getSignalIdx(EECGSignal.ECG_D);
        aIndex = targetMetaData.getSignalIdx(EECGSignal.ECG_A);
        jIndex = targetMetaData.getSignalIdx(EECGSignal.ECG_J);
    }

    @Override
    public SignalMetaData2D getSourceMetaData() {
        return sourceMetaData;
    }

    @Override
    public SignalMetaData2D getTargetMetaData() {
        return targetMetaData;
    }

    @Override
    public void calculateSignals(ISampleList2D inputData, int inputOffset, IMutableSampleList2D outputData,
                                 int outputOffset, int length) {
        if (!inputData.getMetaData().equals(sourceMetaData)) {
            throw new IllegalArgumentException("Source list does not have correct meta data");
        }
        if (!outputData.getMetaData().equals(targetMetaData)) {
            throw new IllegalArgumentException("Target list does not have correct meta data");
        }
        int inputIdx = inputOffset;
        int outputIdx = outputOffset;
        while (inputIdx < inputOffset + length) {
            int nst = inputData.getValue(inputIdx, nstIndex);
            int nax = inputData.getValue(inputIdx, naxIndex);
            int nap = inputData.getValue(inputIdx, napIndex);
            // Calculate DAJ
            int leadD = nax - nst;
            // The D lead is invalid if the NST or NAX signals is invalid
            byte leadDState = getState(inputData, inputIdx, naxIndex, nstIndex);
            int leadA = nap - nst;
            // The A lead is invalid if the NST or NAP signals is invalid
            byte leadAState = getState(inputData, inputIdx, napIndex, nstIndex);
            int leadJ = nap - nax;
            // The J lead is invalid if the NAX or NAP signals is invalid
            byte leadJState = getState(inputData, inputIdx, napIndex, naxIndex);
            // Copy calculated lead DAJ to output
            outputData.set(outputIdx, dIndex, leadD, leadDState);
            outputData.set(outputIdx, aIndex, leadA, leadAState);
            outputData.set(outputIdx, jIndex, leadJ, leadJState);
            inputIdx++;
            outputIdx++;
        }
    }

    /**
     * The first signal with any of the low six state bits set wins outright; it is checked before
     * the second.
     */
    private byte getState(ISampleList2D inputData, int sampleIdx, int state1SignalIdx, int state2SignalIdx) {
        byte state1 = inputData.getState(sampleIdx, state1SignalIdx);
        if ((state1 & 0x3f) != 0) {
            return state1;
        }
        byte state2 = inputData.getState(sampleIdx, state2SignalIdx);
        if ((state2 & 0x3f) != 0) {
            return state2;
        }
        // Combine the remaining state bits of both inputs
        return (byte) ((state1 & (~0x3f)) | (state2 & (~0x3f)));
    }
}
