/*
 * Groups exercise step types into four coded procedure phases: the three body positions share
 * RestingState, while WarmUp, Work and Recover each get a phase of their own. Each constant
 * exposes its code through the ICodeSequenceMacro getters, and fromStepType reverses the mapping.
 */
package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.pdms.model.EExerciseStepType;

import java.util.EnumSet;
import java.util.Set;

public enum EDicomProcedurePhase implements ICodeSequenceMacro {
    RestingState("F-01604", EDicomCodingSchemeDesignator.SRT, null, "Resting state", EnumSet.of(EExerciseStepType.Supine, EExerciseStepType.Sitting, EExerciseStepType.Standing)),
    BaselineState("F-01602", EDicomCodingSchemeDesignator.SRT, null, "Baseline state", EnumSet.of(EExerciseStepType.WarmUp)),
    CardiacStressState("F-05019", EDicomCodingSchemeDesignator.SRT, null, "Cardiac stress state", EnumSet.of(EExerciseStepType.Work)),
    CardiacStressRecoveryState("F-05018", EDicomCodingSchemeDesignator.SRT, null, "Cardiac stress recovery state", EnumSet.of(EExerciseStepType.Recover));

    private final String codeValue;
    private final EDicomCodingSchemeDesignator codingSchemeDesignator;
    private final String codingSchemeVersion;
    private final String codeMeaning;
    /**
     * There is one set per phase, and no step type appears in two sets, so the lookup result does
     * not depend on the order of the constants.
     */
    private final EnumSet<EExerciseStepType> stepTypes;

    EDicomProcedurePhase(String codeValue, EDicomCodingSchemeDesignator codingSchemeDesignator, String codingSchemeVersion, String codeMeaning, EnumSet<EExerciseStepType> stepTypes) {
        this.codeValue = codeValue;
        this.codingSchemeDesignator = codingSchemeDesignator;
        this.codingSchemeVersion = codingSchemeVersion;
        this.codeMeaning = codeMeaning;
        this.stepTypes = stepTypes;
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

    public Set<EExerciseStepType> getStepTypes() {
        return stepTypes;
    }

    /**
     * Returns the phase whose set contains the step type. For example, Sitting falls in
     * RestingState's set and yields code F-01604. A step type that is in none of the four sets
     * returns null.
     */
    public static EDicomProcedurePhase fromStepType(EExerciseStepType stepType) {
        for (EDicomProcedurePhase procedureType : values()) {
            if (procedureType.stepTypes.contains(stepType)) {
                return procedureType;
            }
        }
        return null;
    }
}
