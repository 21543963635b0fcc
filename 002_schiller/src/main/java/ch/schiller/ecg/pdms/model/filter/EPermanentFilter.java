/*
 * Lists the filters kept on for recordings, each with a label and the recording types it applies
 * to, and selects those matching a given type. All three constants share the same four types, so
 * getApplicableFilter returns either all of them, in declaration order, or an empty list.
 */
package ch.schiller.ecg.pdms.model.filter;

import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public enum EPermanentFilter {
    INVERSE("INVERSE", EnumSet.of(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry)),
    CBS("CBS", EnumSet.of(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry)),
    POWERLINE("POWERLINE", EnumSet.of(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry));


    private final String description;
    private final EnumSet<ERecordingType> supportedRecordingTypes;

    EPermanentFilter(String description, EnumSet<ERecordingType> supportedRecordingTypes) {
        this.description = description;
        this.supportedRecordingTypes = supportedRecordingTypes;
    }

    public String getDescription() {
        return description;
    }

    public Set<ERecordingType> getSupportedRecordingTypes() {
        return supportedRecordingTypes;
    }

    public boolean isSupported(ERecordingType recordingType) {
        return supportedRecordingTypes.contains(recordingType);
    }

    /**
     * Builds a fresh list by checking each constant's set in declaration order. RestingECG gives
     * INVERSE, CBS and POWERLINE, while null or any type outside the four listed gives an empty
     * list.
     */
    public static List<EPermanentFilter> getApplicableFilter(ERecordingType recordingType) {
        List<EPermanentFilter> supportedExportFilter = new ArrayList<>();
        for (EPermanentFilter exportFilter : values()) {
            if (exportFilter.getSupportedRecordingTypes().contains(recordingType)) {
                supportedExportFilter.add(exportFilter);
            }
        }
        return supportedExportFilter;
    }

}
