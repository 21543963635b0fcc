/*
 * Maps the exercise step types Supine, Sitting and Standing to coded patient-orientation entries.
 * Each entry carries the code value, coding-scheme designator, meaning and step type that the
 * ICodeSequenceMacro getters expose, and fromStepType is the reverse lookup from a step type to
 * its entry.
 */
package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.pdms.model.EExerciseStepType;

public enum EDicomPatientOrientation implements ICodeSequenceMacro {
    Supine("F-10340", EDicomCodingSchemeDesignator.SRT, null, "Supine", EExerciseStepType.Supine),
    Sitting("F-103A0", EDicomCodingSchemeDesignator.SRT, null, "Sitting", EExerciseStepType.Sitting),
    Standing("F-10320", EDicomCodingSchemeDesignator.SRT, null, "Standing", EExerciseStepType.Standing);

    private final String codeValue;
    private final EDicomCodingSchemeDesignator codingSchemeDesignator;
    /**
     * All three constants pass null here, so getCodingSchemeVersion returns null for every
     * orientation.
     */
    private final String codingSchemeVersion;
    private final String codeMeaning;
    private final EExerciseStepType stepType;

    EDicomPatientOrientation(String codeValue, EDicomCodingSchemeDesignator codingSchemeDesignator, String codingSchemeVersion, String codeMeaning, EExerciseStepType stepType) {
        this.codeValue = codeValue;
        this.codingSchemeDesignator = codingSchemeDesignator;
        this.codingSchemeVersion = codingSchemeVersion;
        this.codeMeaning = codeMeaning;
        this.stepType = stepType;
    }

    @Override
    public String getCodeValue() {
        return codeValue;
    }

    @Override
    public EDicomCodingSchemeDesignator getCodingSchemeDesignator() {
        return codingSchemeDesignator;
    }

    @Override
    public String getCodingSchemeVersion() {
        return codingSchemeVersion;
    }

    @Override
    public String getCodeMeaning() {
        return codeMeaning;
    }

    public EExerciseStepType getStepType() {
        return stepType;
    }

    /**
     * Scans the constants in declaration order and compares step types by identity. Any other step
     * type, including null, yields null rather than an exception, so callers must check the
     * result.
     */
    public static EDicomPatientOrientation fromStepType(EExerciseStepType stepType) {
        for (EDicomPatientOrientation procedureType : values()) {
            if (procedureType.stepType == stepType) {
                return procedureType;
            }
        }
        return null;
    }

}
