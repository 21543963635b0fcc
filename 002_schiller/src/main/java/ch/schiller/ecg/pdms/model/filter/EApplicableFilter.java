/*
 * Lists the filters that can be switched on for a recording, each with a display label and the set
 * of recording types it may be offered for. The static lookup walks all constants in declaration
 * order and keeps those whose set contains the given type, so the order of the constants is the
 * order of the returned list.
 */
package ch.schiller.ecg.pdms.model.filter;

import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum EApplicableFilter {
    OFF("OFF", EnumSet.of(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry)),
    LP_25HZ("LP 25Hz", EnumSet.of(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry)),
    LP_40HZ("LP 40Hz", EnumSet.of(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry)),
    LP_150HZ("LP 150Hz", EnumSet.of(ERecordingType.RestingECG, ERecordingType.RestingRhythm, ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry)),
    RNSF("RNSF", EnumSet.of(ERecordingType.ExerciseECG, ERecordingType.ErgoSpirometry)),
    /**
     * The empty set means this filter is never returned by getApplicableFilter, whatever the
     * recording type.
     */
    ANC("ANC", EnumSet.noneOf(ERecordingType.class));

    private final String description;
    private final EnumSet<ERecordingType> supportedRecordingTypes;

    EApplicableFilter(String description, EnumSet<ERecordingType> supportedRecordingTypes) {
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
     * Returns a new list. For ExerciseECG it holds OFF, LP_25HZ, LP_40HZ, LP_150HZ and RNSF; for
     * RestingECG it holds the same filters without RNSF. A null type gives an empty list, since
     * EnumSet.contains returns false for null.
     */
    public static List<EApplicableFilter> getApplicableFilter(ERecordingType recordingType) {
        return Stream.of(values())
                     .filter(f -> f.isSupported(recordingType))
                     .collect(Collectors.toList());
    }
}
