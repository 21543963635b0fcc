/*
 * Lists the coded concepts used by the aECG format. Each constant pairs a code string with the
 * ECodeSystem it belongs to, so one constant gives the caller both the code and, through
 * getCodeSystem().getOid(), the OID of its system. The entries fall into groups: MDC measurement
 * codes, MDC filter-setting codes, MDC wave-component codes, and SCH_-prefixed codes in the third
 * code system.
 */
package ch.schiller.ecg.fileformat.aecg.codesystem;

public enum EVocabulary {
    MDC_ECG_INTERPRETATION("MDC_ECG_INTERPRETATION", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_HEART_RATE("MDC_ECG_HEART_RATE", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_TIME_PD_RR("MDC_ECG_TIME_PD_RR", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_TIME_PD_P("MDC_ECG_TIME_PD_P", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_TIME_PD_PR("MDC_ECG_TIME_PD_PR", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_TIME_PD_QRS("MDC_ECG_TIME_PD_QRS", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_TIME_PD_QT("MDC_ECG_TIME_PD_QT", ECodeSystem.HL7_MDC_Vocabulary),
    /**
     * The code keeps the lowercase c, so it is a different string from the QTC_ codes that follow,
     * which are all uppercase.
     */
    MDC_ECG_TIME_PD_QTc("MDC_ECG_TIME_PD_QTc", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_TIME_PD_QTC_BAZETT("MDC_ECG_TIME_PD_QTC_BAZETT", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_TIME_PD_QTC_FRAMINGHAM("MDC_ECG_TIME_PD_QTC_FRAMINGHAM", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_TIME_PD_QTC_FREDERICA("MDC_ECG_TIME_PD_QTC_FREDERICA", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_TIME_PD_QTC_HODGES("MDC_ECG_TIME_PD_QTC_HODGES", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_ANGLE_P_FRONT("MDC_ECG_ANGLE_P_FRONT", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_ANGLE_QRS_FRONT("MDC_ECG_ANGLE_QRS_FRONT", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_ANGLE_T_FRONT("MDC_ECG_ANGLE_T_FRONT", ECodeSystem.HL7_MDC_Vocabulary),

    MDC_ECG_CTL_VBL_ATTR_FILTER_LOW_PASS("MDC_ECG_CTL_VBL_ATTR_FILTER_LOW_PASS", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_CTL_VBL_ATTR_FILTER_HIGH_PASS("MDC_ECG_CTL_VBL_ATTR_FILTER_HIGH_PASS", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_CTL_VBL_ATTR_FILTER_CUTOFF_FREQ("MDC_ECG_CTL_VBL_ATTR_FILTER_CUTOFF_FREQ", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_CTL_VBL_ATTR_FILTER_NOTCH("MDC_ECG_CTL_VBL_ATTR_FILTER_NOTCH", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_CTL_VBL_ATTR_FILTER_NOTCH_FREQ("MDC_ECG_CTL_VBL_ATTR_FILTER_NOTCH_FREQ", ECodeSystem.HL7_MDC_Vocabulary),

    MDC_ECG_WAVC("MDC_ECG_WAVC", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_WAVC_PWAVE("MDC_ECG_WAVC_PWAVE", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_WAVC_QRSWAVE("MDC_ECG_WAVC_QRSWAVE", ECodeSystem.HL7_MDC_Vocabulary),
    MDC_ECG_WAVC_TWAVE("MDC_ECG_WAVC_TWAVE", ECodeSystem.HL7_MDC_Vocabulary),

    /**
     * For the SCH_ entries the code string drops the SCH_ prefix, so name() and getCodeValue()
     * differ here but match for every MDC_ entry. For example, SCH_LVH_CORNELL yields the code
     * LVH_CORNELL in the SCHILLER_DATA_Vocabulary system.
     */
    SCH_LVH_SOKOLOW_LYON("LVH_SOKOLOW_LYON", ECodeSystem.SCHILLER_DATA_Vocabulary),
    SCH_LVH_CORNELL("LVH_CORNELL", ECodeSystem.SCHILLER_DATA_Vocabulary),
    SCH_LVH_LEWIS("LVH_LEWIS", ECodeSystem.SCHILLER_DATA_Vocabulary),
    SCH_LVH_ROMHILT_ESTES("LVH_ROMHILT_ESTES", ECodeSystem.SCHILLER_DATA_Vocabulary),

    SCH_CRO_RECEIVED_DATETIME("CRO_RECEIVED_DATETIME", ECodeSystem.SCHILLER_DATA_Vocabulary),
    SCH_GEN_DATA1("GEN_DATA1", ECodeSystem.SCHILLER_DATA_Vocabulary),
    SCH_GEN_DATA2("GEN_DATA2", ECodeSystem.SCHILLER_DATA_Vocabulary),
    SCH_GEN_DATA3("GEN_DATA3", ECodeSystem.SCHILLER_DATA_Vocabulary);

    /**
     * This is the code string to write out. Use it rather than name(), because the two differ for
     * the SCH_ entries.
     */
    private final String codeValue;
    /**
     * The code system that owns the code; every constant sets it, so it is never null.
     */
    private final ECodeSystem codeSystem;

    EVocabulary(String codeValue, ECodeSystem codeSystem) {
        this.codeValue = codeValue;
        this.codeSystem = codeSystem;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public ECodeSystem getCodeSystem() {
        return codeSystem;
    }
}
