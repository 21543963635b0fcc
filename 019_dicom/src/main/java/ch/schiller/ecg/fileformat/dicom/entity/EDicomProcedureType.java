/*
 * Pairs recording types with coded procedure types, exposing code value, designator, version and
 * meaning through ICodeSequenceMacro, plus the recording type. Exercise recordings have five
 * constants, a generic one and four specific variants, all tied to ERecordingType.ExerciseECG.
 * fromRecordingType turns a recording type into a procedure type and falls back to Unknown, so it
 * never returns null.
 */
package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.pdms.model.ERecordingType;

public enum EDicomProcedureType implements ICodeSequenceMacro {
    RestingECG("P2-3120A", EDicomCodingSchemeDesignator.SRT, null, "12 lead ECG", ERecordingType.RestingECG),
    RestingRhythm("P2-31001", EDicomCodingSchemeDesignator.SRT, null, "Rhythm ECG", ERecordingType.RestingRhythm),
    ExerciseECG("P2-31010", EDicomCodingSchemeDesignator.SRT, null, "Exercise ECG", ERecordingType.ExerciseECG),
    /**
     * The four ExerciseECG_ constants share the ExerciseECG recording type with the constant
     * above. fromRecordingType never returns them, so choosing one of them needs a direct
     * reference to the constant.
     */
    ExerciseECG_BICYCLE("P2-31102", EDicomCodingSchemeDesignator.SRT, null, "Stress test ECG - bicycle", ERecordingType.ExerciseECG),
    ExerciseECG_TREADMILL("P2-31103", EDicomCodingSchemeDesignator.SRT, null, "Stress test ECG - treadmill", ERecordingType.ExerciseECG),
    ExerciseECG_PHARMA("P2-31107", EDicomCodingSchemeDesignator.SRT, null, "Stress test ECG - pharmacologic", ERecordingType.ExerciseECG),
    ExerciseECG_ST_SEGMENT("P2-31205", EDicomCodingSchemeDesignator.SRT, null, "ECG ST-segment Monitoring", ERecordingType.ExerciseECG),
    SaECG("P2-31600", EDicomCodingSchemeDesignator.SRT, null, "Signal-averaged ECG", ERecordingType.SaECG),
    Spirometry("P2-25101", EDicomCodingSchemeDesignator.SRT, null, "Spirometry", ERecordingType.Spirometry),
    ErgoSpirometry("P0-00FBB", EDicomCodingSchemeDesignator.SRT, null, "Cardiopulmonary exercise test", ERecordingType.ErgoSpirometry),
    HolterECG("P2-31009", EDicomCodingSchemeDesignator.SRT, null, "Ambulatory ECG", ERecordingType.HolterECG),
    HolterBloodpressure("P2-30103", EDicomCodingSchemeDesignator.SRT, null, "Ambulatory BPM", ERecordingType.HolterBloodpressure),
    Rescue("P2-3032D", EDicomCodingSchemeDesignator.SRT, null, "Advanced cardiopulmonary resuscitation", ERecordingType.Rescue),
    Bodyplethysmography("P5-B0512", EDicomCodingSchemeDesignator.SRT, null, "Total body plethysmography", ERecordingType.Bodyplethysmography),
    Diffusion("P2-26210", EDicomCodingSchemeDesignator.SRT, null, "Diffusion capacity", ERecordingType.Diffusion),
    Resistance("P2-25300", EDicomCodingSchemeDesignator.SRT, null, "Airway resistance", ERecordingType.Resistance),
    /**
     * Serves both as the match for ERecordingType.Unknown and as the fallback for any recording
     * type that has no constant.
     */
    Unknown("P2-00000", EDicomCodingSchemeDesignator.SRT, null, "Unspecified procedure", ERecordingType.Unknown);

    private final String codeValue;
    private final EDicomCodingSchemeDesignator codingSchemeDesignator;
    private final String codingSchemeVersion;
    private final String codeMeaning;
    /**
     * Used for the reverse lookup. One recording type may belong to several constants, so this
     * field does not identify a constant on its own.
     */
    private final ERecordingType recordingType;

    EDicomProcedureType(String codeValue, EDicomCodingSchemeDesignator codingSchemeDesignator, String codingSchemeVersion, String codeMeaning, ERecordingType recordingType) {
        this.codeValue = codeValue;
        this.codingSchemeDesignator = codingSchemeDesignator;
        this.codingSchemeVersion = codingSchemeVersion;
        this.codeMeaning = codeMeaning;
        this.recordingType = recordingType;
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

    public ERecordingType getRecordingType() {
        return recordingType;
    }

    /**
     * Walks the constants in declaration order and returns the first whose recording type is
     * identical to the argument. ExerciseECG therefore resolves to the generic ExerciseECG
     * constant (code P2-31010) rather than a bicycle or treadmill variant. No match, including a
     * null argument, returns Unknown.
     */
    public static EDicomProcedureType fromRecordingType(ERecordingType recordingType) {
        for (EDicomProcedureType procedureType : values()) {
            if (procedureType.recordingType == recordingType) {
                return procedureType;
            }
        }
        return Unknown;
    }

}
