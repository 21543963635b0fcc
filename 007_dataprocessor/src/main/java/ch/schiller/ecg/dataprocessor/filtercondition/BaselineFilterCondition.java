/*
 * Decides whether a baseline filter may be applied to a signal described by the given meta data,
 * for a given recording type.
 */
package ch.schiller.ecg.dataprocessor.filtercondition;

import ch.schiller.ecg.data.sample.meta.EBaselineFilter;
import ch.schiller.ecg.data.sample.meta.ESmoothingFilter;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.Arrays;

/**
 * Use constructor to pass needed arguments. Then call isAllowed() to verify if filter can be applied/is applicable.
 */
public class BaselineFilterCondition {

    private final SignalMetaData2D metaData;
    private final ERecordingType recordingType;

    public BaselineFilterCondition(SignalMetaData2D metaData, ERecordingType recordingType) {
        this.metaData = metaData;
        this.recordingType = recordingType;
    }

    public boolean isAllowed() {
        boolean condition1 = !metaData.containsAdditionalInfo(EBaselineFilter.BASELINE_STABILIZER);
        boolean condition2 = !metaData.containsAdditionalInfo(ESmoothingFilter.SMOOTHING_FILTER);
        // Only a signal without a low cutoff qualifies, so a recording already high-pass filtered
        // at any frequency above 0 is rejected.
        boolean condition3 = metaData.getSignalBandwidth().getFilterLowFrequency() == 0;
        // A null or any other recording type is not in the list, so the filter is refused.
        boolean condition4 = Arrays.asList(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry).contains(recordingType);

        return condition1 && condition2 && condition3 && condition4;
    }
}
