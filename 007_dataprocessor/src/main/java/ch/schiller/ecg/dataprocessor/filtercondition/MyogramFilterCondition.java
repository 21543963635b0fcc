/*
 * Decides whether a myogram filter may be applied, given the recording type and the signal's
 * bandwidth meta data.
 */
package ch.schiller.ecg.dataprocessor.filtercondition;

import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.EnumSet;

/**
 * Use constructor to pass needed arguments. Then call isAllowed() to verify if filter can be applied/is applicable.
 */
public class MyogramFilterCondition {

    private final ERecordingType recordingType;
    private final SignalMetaData2D metaData;

    public MyogramFilterCondition(SignalMetaData2D metaData, ERecordingType recordingType) {
        this.recordingType = recordingType;
        this.metaData = metaData;
    }

    public boolean isAllowed() {
        // Only these four recording types qualify; null does not.
        boolean condition1 = EnumSet.of(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry).contains(recordingType);
        // Requires the upper cutoff to reach at least the diagnostic bandwidth's upper cutoff; a
        // signal already limited below it is rejected.
        boolean condition2 = metaData.getSignalBandwidth().getFilterHighFrequency() >= SignalBandwidthFactory.DIAGNOSTIC.getFilterHighFrequency();

        return condition1 && condition2;
    }
}
