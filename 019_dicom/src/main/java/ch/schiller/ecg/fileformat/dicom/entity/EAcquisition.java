package ch.schiller.ecg.fileformat.dicom.entity;

/**
 * Concepts of the ECG acquisition context, written as concept names of the Acquisition Context
 * Sequence (0040,0555). LEAD_SYSTEM, PROCEDURE_PHASE (patient state) and PROTOCOL_STAGE are the
 * concepts of TID 3401; the vital signs use their ISO/IEEE 11073 codes. The other concepts have no
 * code in TID 3401, and their SRT codes here are not taken from PS3.16. IN_PROGRESS is a concept
 * value, written for the pacemaker concept.
 */
public enum EAcquisition implements ICodeSequenceMacro {
    LEAD_SYSTEM("10:11345", EDicomCodingSchemeDesignator.MDC, null, "Lead System"),
    PACEMAKER("F-04B65", EDicomCodingSchemeDesignator.SRT, null, "Cardiac pacing"),
    IN_PROGRESS("R-42514", EDicomCodingSchemeDesignator.SRT, null, "In progress"),
    SYS_BP("2:18949", EDicomCodingSchemeDesignator.MDC, null, "Systolic blood pressure"),
    DIA_BP("2:18950", EDicomCodingSchemeDesignator.MDC, null, "Diastolic blood pressure"),
    MEDICATION("G-C0C4", EDicomCodingSchemeDesignator.SRT, null, "Current medication"),
    RESTING_HR("2:16770", EDicomCodingSchemeDesignator.MDC, null, "Resting heart rate"),
    TARGET_HR("F-04E17", EDicomCodingSchemeDesignator.SRT, null, "Target heart rate"),
    MAX_POWER_ACHIEVED("F-04E10", EDicomCodingSchemeDesignator.SRT, null, "Maximum power output achieved"),
    PEAK_ACTIVITY_WORKLOAD("F-04E11", EDicomCodingSchemeDesignator.SRT, null, "Peak activity workload"),
    MAX_SYS_BP("F-04E14", EDicomCodingSchemeDesignator.SRT, null, "Maximum systolic blood pressure"),
    MAX_DIA_BP("F-04E15", EDicomCodingSchemeDesignator.SRT, null, "Maximum diastolic blood pressure"),
    BORG("F-04E18", EDicomCodingSchemeDesignator.SRT, null, "Borg scale"),
    LACTATE("F-17301", EDicomCodingSchemeDesignator.SRT, null, "Blood lactate"),
    BLOOD_OXYGEN("2:19384", EDicomCodingSchemeDesignator.MDC, null, "Oxygen saturation"),
    PROCEDURE_PHASE("109054", EDicomCodingSchemeDesignator.DCM, null, "Patient State"),
    PATIENT_ORIENTATION("F-10440", EDicomCodingSchemeDesignator.SRT, null, "Patient orientation"),
    PROTOCOL_STAGE("109055", EDicomCodingSchemeDesignator.DCM, null, "Protocol Stage"),
    STEP_DURATION("F-04E20", EDicomCodingSchemeDesignator.SRT, null, "Stage duration"),
    STEP_TIME("F-04E21", EDicomCodingSchemeDesignator.SRT, null, "Stage time"),
    ERGOMETER_POWER("F-04E22", EDicomCodingSchemeDesignator.SRT, null, "Ergometer power"),
    TREADMILL_SPEED("F-04E23", EDicomCodingSchemeDesignator.SRT, null, "Treadmill speed"),
    TREADMILL_GRADIENT("F-04E24", EDicomCodingSchemeDesignator.SRT, null, "Treadmill gradient"),
    ACTIVITY_WORKLOAD("F-04E25", EDicomCodingSchemeDesignator.SRT, null, "Activity workload"),
    VPC_BEATS("2:16993", EDicomCodingSchemeDesignator.MDC, null, "VPC count");

    private final String codeValue;
    private final EDicomCodingSchemeDesignator codingSchemeDesignator;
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
