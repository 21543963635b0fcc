/*
 * Derives one of the three limb leads from the other two, sample by sample, and stores a state
 * byte taken from one of the two source leads with each value. The abstract base holds the source
 * and target meta data and three lead indices. Each subclass constructor fills two source indices
 * from the source meta data and its result index from the target meta data, throwing when any of
 * them is missing. calculateSignals then walks the source and target ranges in lockstep, reading
 * two source columns and writing only the result column.
 */
package ch.schiller.ecg.data.sample.calc;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import javax.annotation.concurrent.Immutable;

/**
 * Calculates a given limb lead from two other leads using Einthoven's law.
 */
public abstract class EinthovenLeadCalculator implements ILeadCalculator {

    private final SignalMetaData2D sourceMetaData;

    private final SignalMetaData2D targetMetaData;

    /**
     * Package-private and not final so that the subclass constructors can assign them. The result
     * lead's index refers to a target column, and the other two refer to source columns.
     */
    int indexI;
    int indexII;
    int indexIII;

    EinthovenLeadCalculator(SignalMetaData2D sourceMetaData, SignalMetaData2D targetMetaData) {
        this.sourceMetaData = sourceMetaData;
        this.targetMetaData = targetMetaData;
    }

    @Override
    public SignalMetaData2D getSourceMetaData() {
        return sourceMetaData;
    }

    @Override
    public SignalMetaData2D getTargetMetaData() {
        return targetMetaData;
    }

    /**
     * Calculates lead I from leads II and III: Lead I = Lead II - lead III
     */
    @Immutable
    public static final class I extends EinthovenLeadCalculator {

        public I(SignalMetaData2D sourceMetaData, SignalMetaData2D targetMetaData) {
            super(sourceMetaData, targetMetaData);
            indexII = sourceMetaData.getSignalIdx(EECGSignal.ECG_II);
            indexIII = sourceMetaData.getSignalIdx(EECGSignal.ECG_III);
            if (indexII == -1 || indexIII == -1) {
                throw new IllegalArgumentException("Source meta data must contain leads  II and III");
            }
            indexI = targetMetaData.getSignalIdx(EECGSignal.ECG_I);
            if (indexI == -1) {
                throw new IllegalArgumentException("The target meta data must contain lead I");
            }
        }

        @Override
        public void calculateSignals(ISampleList2D source, IMutableSampleList2D target) {
            // Processes the whole source from sample 0 and writes target samples 0 through
            // source.getSampleCount() - 1.
            calculateSignals(source, 0, target, 0, source.getSampleCount());

        }

        @Override
        public void calculateSignals(ISampleList2D source, int sourceOffset, IMutableSampleList2D target,
                                     int targetOffset, int length) {
            int sourceIdx = sourceOffset;
            int targetIdx = targetOffset;
            while (sourceIdx < sourceOffset + length) {
                byte stateIII = source.getState(sourceIdx, indexIII);
                int valueIII = source.getValue(sourceIdx, indexIII);
                byte stateII = source.getState(sourceIdx, indexII);
                int valueII = source.getValue(sourceIdx, indexII);
                // II state is more relevant
                if ((stateII & 0x3f) != 0) {
                    target.setState(targetIdx, indexI, stateII);
                } else {
                    target.setState(targetIdx, indexI, stateIII);
                }
                // Lead I = II - III; for example, II = 1200 and III = 500 give I = 700.
                target.setValue(targetIdx, indexI, valueII - valueIII);
                sourceIdx++;
                targetIdx++;
            }
        }
    }

    /**
     * Calculates lead II from leads I and III: Lead II = Lead I + lead III.
     */
    @Immutable
    public static final class II extends EinthovenLeadCalculator {

        public II(SignalMetaData2D sourceMetaData, SignalMetaData2D targetMetaData) {
            super(sourceMetaData, targetMetaData);
            indexI = sourceMetaData.getSignalIdx(EECGSignal.ECG_I);
            indexIII = sourceMetaData.getSignalIdx(EECGSignal.ECG_III);
            if (indexI == -1 || indexIII == -1) {
                throw new IllegalArgumentException("Source meta data must contain leads  I and III");
            }
            indexII = targetMetaData.getSignalIdx(EECGSignal.ECG_II);
            if (indexII == -1) {
                throw new IllegalArgumentException("The target meta data must contain lead II");
            }
        }

        @Override
        public void calculateSignals(ISampleList2D source, IMutableSampleList2D target) {
            calculateSignals(source, 0, target, 0, source.getSampleCount());

        }

        @Override
        public void calculateSignals(ISampleList2D source, int sourceOffset, IMutableSampleList2D target,
                                     int targetOffset, int length) {
            int sourceIdx = sourceOffset;
            int targetIdx = targetOffset;
            // Both source columns are read at sourceIdx and one target column is written at
            // targetIdx, with the two indices advancing together.
            while (sourceIdx < sourceOffset + length) {
                byte stateIII = source.getState(sourceIdx, indexIII);
                int valueIII = source.getValue(sourceIdx, indexIII);
                byte stateI = source.getState(sourceIdx, indexI);
                int valueI = source.getValue(sourceIdx, indexI);
                // I state is more relevant
                if ((stateI & 0x3f) != 0) {
                    target.setState(targetIdx, indexII, stateI);
                } else {
                    target.setState(targetIdx, indexII, stateIII);
                }
                target.setValue(targetIdx, indexII, valueI + valueIII);
                sourceIdx++;
                targetIdx++;
            }
        }
    }

    /**
     * Calculates lead III from leads I and II: Lead III = Lead II - lead I
     */
    @Immutable
    public static final class III extends EinthovenLeadCalculator {

        public III(SignalMetaData2D sourceMetaData, SignalMetaData2D targetMetaData) {
            super(sourceMetaData, targetMetaData);
            indexI = sourceMetaData.getSignalIdx(EECGSignal.ECG_I);
            indexII = sourceMetaData.getSignalIdx(EECGSignal.ECG_II);
            if (indexI == -1 || indexII == -1) {
                throw new IllegalArgumentException("Source meta data must contain leads  I and II");
            }
            indexIII = targetMetaData.getSignalIdx(EECGSignal.ECG_III);
            if (indexIII == -1) {
                throw new IllegalArgumentException("The target meta data must contain lead III");
            }
        }

        @Override
        public void calculateSignals(ISampleList2D source, IMutableSampleList2D target) {
            calculateSignals(source, 0, target, 0, source.getSampleCount());

        }

        @Override
        public void calculateSignals(ISampleList2D source, int sourceOffset, IMutableSampleList2D target,
                                     int targetOffset, int length) {
            int sourceIdx = sourceOffset;
            int targetIdx = targetOffset;
            while (sourceIdx < sourceOffset + length) {
                byte stateI = source.getState(sourceIdx, indexI);
                int valueI = source.getValue(sourceIdx, indexI);
                byte stateII = source.getState(sourceIdx, indexII);
                int valueII = source.getValue(sourceIdx, indexII);
                // I state is more relevant
                if ((stateI & 0x3f) != 0) {
                    target.setState(targetIdx, indexIII, stateI);
                } else {
                    target.setState(targetIdx, indexIII, stateII);
                }
                // Lead III = II - I; II = 1200 and I = 700 give 500, consistent with the other two
                // calculators.
                target.setValue(targetIdx, indexIII, valueII - valueI);
                sourceIdx++;
                targetIdx++;
            }
        }
    }
}
