package ch.schiller.ecg.fileformat.dicom.entity;

/**
 * Concepts of the ECG acquisition context, written as concept names of the Acquisition Context
 * Sequence (0040,0555). LEAD_SYSTEM, PROCEDURE_PHASE (patient state) and PROTOCOL_STAGE are the
 * concepts of TID 3401; the vital signs use their ISO/IEEE 11073 codes. The other concepts carry the
 * codes that PS3.16 gives them: DCM codes of the stress testing templates and SNOMED CT codes.
 * Current medication, blood lactate and stage duration have no code in PS3.16 and carry local codes
 * (coding scheme designator 99LOCAL). IN_PROGRESS is a concept value, written for the pacemaker
 * concept.
 */
public enum EAcquisition implements ICodeSequenceMacro {
    /**
     * The MDC values are kept in the colon-separated form given here. Tests find context items by
     * code meaning, so changing a meaning breaks those lookups.
     */
    LEAD_SYSTEM("10:11345", EDicomCodingSchemeDesignator.MDC, null, "Lead System"),
    PACEMAKER("18590009", EDicomCodingSchemeDesignator.SCT, null, "Cardiac pacing"),
    /**
     * A concept value, not a concept name: written as the value of the PACEMAKER item.
     */
    IN_PROGRESS("385651009", EDicomCodingSchemeDesignator.SCT, null, "In progress"),
    SYS_BP("2:18949", EDicomCodingSchemeDesignator.MDC, null, "Systolic blood pressure"),
    DIA_BP("2:18950", EDicomCodingSchemeDesignator.MDC, null, "Diastolic blood pressure"),
    /**
     * No PS3.16 code, so a local code under 99LOCAL.
     */
    MEDICATION("MEDICATION", EDicomCodingSchemeDesignator.LOCAL, null, "Current medication"),
    RESTING_HR("2:16770", EDicomCodingSchemeDesignator.MDC, null, "Resting heart rate"),
    TARGET_HR("428420003", EDicomCodingSchemeDesignator.SCT, null, "Target heart rate"),
    MAX_POWER_ACHIEVED("122716", EDicomCodingSchemeDesignator.DCM, null, "Maximum Power Output Achieved"),
    PEAK_ACTIVITY_WORKLOAD("122717", EDicomCodingSchemeDesignator.DCM, null, "Peak activity workload"),
    MAX_SYS_BP("314439003", EDicomCodingSchemeDesignator.SCT, null, "Maximum systolic blood pressure"),
    MAX_DIA_BP("314452008", EDicomCodingSchemeDesignator.SCT, null, "Maximum diastolic blood pressure"),
    /**
     * Tests look up this item by the meaning "Rating of Perceived Exertion", not by the constant
     * name.
     */
    BORG("122706", EDicomCodingSchemeDesignator.DCM, null, "Rating of Perceived Exertion"),
    LACTATE("BLOOD_LACTATE", EDicomCodingSchemeDesignator.LOCAL, null, "Blood lactate"),
    BLOOD_OXYGEN("2:19384", EDicomCodingSchemeDesignator.MDC, null, "Oxygen saturation"),
    /**
     * Written with the meaning "Patient State"; the step's state goes into the item's concept
     * code.
     */
    PROCEDURE_PHASE("109054", EDicomCodingSchemeDesignator.DCM, null, "Patient State"),
    PATIENT_ORIENTATION("113743", EDicomCodingSchemeDesignator.DCM, null, "Patient Orientation"),
    PROTOCOL_STAGE("109055", EDicomCodingSchemeDesignator.DCM, null, "Protocol Stage"),
    /**
     * The constant says STEP but the code and meaning say stage; tests expect
     * "STAGE_DURATION^99LOCAL" and "Stage duration".
     */
    STEP_DURATION("STAGE_DURATION", EDicomCodingSchemeDesignator.LOCAL, null, "Stage duration"),
    STEP_TIME("252131008", EDicomCodingSchemeDesignator.SCT, null, "Time from start of test"),
    ERGOMETER_POWER("122704", EDicomCodingSchemeDesignator.DCM, null, "Ergometer power"),
    TREADMILL_SPEED("122702", EDicomCodingSchemeDesignator.DCM, null, "Treadmill speed"),
    TREADMILL_GRADIENT("122703", EDicomCodingSchemeDesignator.DCM, null, "Treadmill gradient"),
    ACTIVITY_WORKLOAD("122709", EDicomCodingSchemeDesignator.DCM, null, "Activity workload"),
    VPC_BEATS("2:16993", EDicomCodingSchemeDesignator.MDC, null, "VPC count");

    private final String codeValue;
    private final EDicomCodingSchemeDesignator codingSchemeDesignator;
    /**
     * Null for every constant here, so no coding scheme version is given.
     */
    private final String codingSchemeVersion;
    private final String codeMeaning;

    EAcquisition(String codeValue, EDicomCodingSchemeDesignator codingSchemeDesignator, String codingSchemeVersion, String codeMeaning) {
        this.codeValue = codeValue;
        this.codingSchemeDesignator = codingSchemeDesignator;
        this.codingSchemeVersion = codingSchemeVersion;
        this.codeMeaning = codeMeaning;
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
}
