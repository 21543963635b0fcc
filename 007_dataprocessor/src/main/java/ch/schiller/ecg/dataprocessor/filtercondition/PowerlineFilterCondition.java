/*
 * Decides whether a powerline filter may be applied: the signal must not carry one yet, a real
 * filter must be requested, and the recording type must be one of four.
 */
package ch.schiller.ecg.dataprocessor.filtercondition;

import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.EnumSet;

/**
 * Use constructor to pass needed arguments. Then call isAllowed() to verify if filter can be applied/is applicable.
 */
public class PowerlineFilterCondition {

    private final SignalMetaData2D metaData;
    private final ERecordingType recordingType;
    private final EPowerlineFilter powerlineFilterToApply;

    public PowerlineFilterCondition(SignalMetaData2D metaData, ERecordingType recordingType, EPowerlineFilter powerlineFilterToApply) {
        this.metaData = metaData;
        this.recordingType = recordingType;
        this.powerlineFilterToApply = powerlineFilterToApply;
    }

    public boolean isAllowed() {
        // Any powerline filter already recorded in the meta data, whatever its setting, blocks
        // another one.
        boolean condition1 = metaData.getPowerlineFilter() == EPowerlineFilter.OFF;
        // Requesting OFF means there is nothing to apply, so the answer is false.
        boolean condition2 = powerlineFilterToApply != EPowerlineFilter.OFF;
        boolean condition3 = EnumSet.of(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry).contains(recordingType);

        return condition1 && condition2 && condition3;
    }
}
