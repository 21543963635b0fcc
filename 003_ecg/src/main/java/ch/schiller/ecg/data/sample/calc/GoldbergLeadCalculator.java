/*
 * Computes the four augmented limb leads aVL, aVF, aVR and -aVR from a chosen pair of the three
 * limb leads, sample by sample. The constructor resolves lead indices in both meta data sets and
 * rejects meta data that lack the chosen source pair or any of the four outputs. calculateSignals
 * first requires the buffers' meta data to equal the stored meta data. It then dispatches on the
 * source pair to one of three loops, each writing all four outputs with a shared state byte.
 */
package ch.schiller.ecg.data.sample.calc;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import javax.annotation.concurrent.Immutable;

/**
 * Calculates the Goldberger's leads from any two of the 3 limb signals.
 */
@Immutable
public final class GoldbergLeadCalculator implements ILeadCalculator {

    /**
     * Selects which two limb leads are read. The index of the third lead may be -1, in which case
     * it is never read.
     */
    public enum ESourceLeads {
        I_and_II,
        II_and_III,
        I_and_III
    }

    private final SignalMetaData2D sourceMetaData;

    private final SignalMetaData2D targetMetaData;

    private final ESourceLeads sourceLeads;

    private final int indexI;
    private final int indexII;
    private final int indexIII;

    private final int indexAVL;
    private final int indexAVF;
    private final int indexAVR;
    private final int indexNAVR;

    public GoldbergLeadCalculator(SignalMetaData2D sourceMetaData, SignalMetaData2D targetMetaData,
                                  ESourceLeads sourceLeads) {
        this.sourceMetaData = sourceMetaData;
        this.targetMetaData = targetMetaData;

        this.sourceLeads = sourceLeads;

        indexI = sourceMetaData.getSignalIdx(EECGSignal.ECG_I);
        indexII = sourceMetaData.getSignalIdx(EECGSignal.ECG_II);
        // All three indices are assigned before checkInputLeadsValid runs, because that check
        // reads these final fields; called earlier, it would see 0 instead of -1.
        indexIII = sourceMetaData.getSignalIdx(EECGSignal.ECG_III);

        checkInputLeadsValid();

        indexAVL = targetMetaData.getSignalIdx(EECGSignal.ECG_aVL);
        indexAVF = targetMetaData.getSignalIdx(EECGSignal.ECG_aVF);
        indexAVR = targetMetaData.getSignalIdx(EECGSignal.ECG_aVR);
        indexNAVR = targetMetaData.getSignalIdx(EECGSignal.ECG_NaVR);

        checkOutputLeadsValid();
    }

    private void checkInputLeadsValid() {
        // Only the pair chosen by sourceLeads is validated, so I_and_II, for example, accepts meta
        // data without lead III. A null sourceLeads matches none of these checks.
        if (sourceLeads == ESourceLeads.I_and_II && (indexI == -1 || indexII == -1)) {
            throw new IllegalArgumentException("Source meta data must contain leads I and II");
        }
        if (sourceLeads == ESourceLeads.II_and_III && (indexII == -1 || indexIII == -1)) {
            throw new IllegalArgumentException("Source meta data must contain leads II and III");
        }
        if (sourceLeads == ESourceLeads.I_and_III && (indexI == -1 || indexIII == -1)) {
            throw new IllegalArgumentException("Source meta data must contain leads I and III");
        }
    }

    private void checkOutputLeadsValid() {
        if (indexAVL == -1 || indexAVF == -1 || indexAVR == -1 || indexNAVR == -1) {
            throw new IllegalArgumentException(
                    "The target meta data must contain leads aVL, aVF, aVR and -aVR");
        }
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
    public void calculateSignals(ISampleList2D source, IMutableSampleList2D target) {
        calculateSignals(source, 0, target, 0, source.getSampleCount());
    }

    @Override
    public void calculateSignals(ISampleList2D source, int sourceOffset, IMutableSampleList2D target,
                                 int targetOffset, int length) {
        // Equality of the whole meta data is required because the indices resolved in the
        // constructor are used directly as column positions.
        if (!source.getMetaData().equals(sourceMetaData)) {
            throw new IllegalArgumentException("Source list does not have correct meta data");
        }
        if (!target.getMetaData().equals(targetMetaData)) {
            throw new IllegalArgumentException("Target list does not have correct meta data");
        }
        // A null sourceLeads passes the constructor, but this switch then throws
        // NullPointerException. The default branch is reached only by an ESourceLeads constant
        // that has no case here.
        switch (sourceLeads) {
            case I_and_II:
                calculateGoldbergerLeadsWithIandII(source, sourceOffset, target, targetOffset, length);
                break;
            case II_and_III:
                calculateGoldbergerLeadsWithIIandIII(source, sourceOffset, target, targetOffset, length);
                break;
            case I_and_III:
                calculateGoldbergerLeadsWithIandIII(source, sourceOffset, target, targetOffset, length);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported source lead configuration: " +
                        sourceLeads);
        }
    }

    private void calculateGoldbergerLeadsWithIandII(ISampleList2D inputData, int inputOffset,
                                                    IMutableSampleList2D outputData, int outputOffset,
                                                    int length) {
        int inputIdx = inputOffset;
        int outputIdx = outputOffset;
        // Integer division truncates toward zero. Example: I = 1000 and II = 1500 give aVL = 1000
        // - 750 = 250, aVF = 1500 - 500 = 1000, aVR = -1250 and -aVR = 1250. With I = 1 and II =
        // 2, the sum 3 halves to -1 and 1, so aVR and -aVR stay exact negatives.
        while (inputIdx < inputOffset + length) {
            int valueI = inputData.getValue(inputIdx, indexI);
            int valueII = inputData.getValue(inputIdx, indexII);
            // Both state bytes are widened to int and the larger one is kept. Because byte is
            // signed, a state with its top bit set counts as negative and loses to any
            // non-negative state.
            byte resultState = (byte) Math.max(inputData.getState(inputIdx, indexI),
                    inputData.getState(inputIdx, indexII));
            // aVL = I − II/2
            outputData.set(outputIdx, indexAVL, valueI - valueII / 2, resultState);
            // aVF = II − I/2
            outputData.set(outputIdx, indexAVF, valueII - valueI / 2, resultState);
            // aVR = −(I + II)/2
            outputData.set(outputIdx, indexAVR, -(valueI + valueII) / 2, resultState);
            // -aVR = (I + II)/2
            outputData.set(outputIdx, indexNAVR, (valueI + valueII) / 2, resultState);
            inputIdx++;
            outputIdx++;
        }
    }

    private void calculateGoldbergerLeadsWithIandIII(ISampleList2D inputData, int inputOffset,
                                                     IMutableSampleList2D outputData, int outputOffset,
                                                     int length) {
        int inputIdx = inputOffset;
        int outputIdx = outputOffset;
        // Matching the example above: I = 1000 and III = 500 give aVL = 250, aVF = 500 + 500 =
        // 1000, aVR = -1000 - 250 = -1250 and -aVR = 1250. Here -aVR = I + III/2 is the negation
        // of aVR's expression.
        while (inputIdx < inputOffset + length) {
            int valueI = inputData.getValue(inputIdx, indexI);
            int valueIII = inputData.getValue(inputIdx, indexIII);
            byte resultState = (byte) Math.max(inputData.getState(inputIdx, indexI),
                    inputData.getState(inputIdx, indexIII));
            // aVL = (I − III)/2
            outputData.set(outputIdx, indexAVL, (valueI - valueIII) / 2, resultState);
            // aVF = (I/2) + III
            outputData.set(outputIdx, indexAVF, valueI / 2 + valueIII, resultState);
            // aVR = −I − III/2
            outputData.set(outputIdx, indexAVR, -valueI - valueIII / 2, resultState);
            // -aVR = I + III/2
            outputData.set(outputIdx, indexNAVR, valueI + valueIII / 2, resultState);
            inputIdx++;
            outputIdx++;
        }
    }

    private void calculateGoldbergerLeadsWithIIandIII(ISampleList2D inputData, int inputOffset,
                                                      IMutableSampleList2D outputData, int outputOffset,
                                                      int length) {
        int inputIdx = inputOffset;
        int outputIdx = outputOffset;
        // With II = 1500 and III = 500: aVL = 750 - 500 = 250, aVF = 1000, aVR = 250 - 1500 =
        // -1250 and -aVR = 1250, the same as the other pairs give. Because each half is truncated
        // separately, odd values can make the pairs differ by one; for example, I = 1, II = 3, III
        // = 2 give aVL = -1 here but 0 with I_and_II.
        while (inputIdx < inputOffset + length) {
            int valueII = inputData.getValue(inputIdx, indexII);
            int valueIII = inputData.getValue(inputIdx, indexIII);
            byte resultState = (byte) Math.max(inputData.getState(inputIdx, indexII),
                    inputData.getState(inputIdx, indexIII));
            // aVL = (II/2) − III
            outputData.set(outputIdx, indexAVL, valueII / 2 - valueIII, resultState);
            // aVF = (II + III)/2
            outputData.set(outputIdx, indexAVF, (valueII + valueIII) / 2, resultState);
            // aVR = (III/2)− II
            outputData.set(outputIdx, indexAVR, valueIII / 2 - valueII, resultState);
            // -aVR = -(III/2) + II
            outputData.set(outputIdx, indexNAVR, -(valueIII / 2) + valueII, resultState);
            inputIdx++;
            outputIdx++;
        }
    }
}
