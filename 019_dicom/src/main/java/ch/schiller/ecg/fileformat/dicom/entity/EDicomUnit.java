/*
 * Lists the units used for coded measurement values, each with a code value, a designator, a
 * version string and a readable meaning as ICodeSequenceMacro requires. Each unit also carries an
 * EResolution factor, read through getFactor. There is no lookup method here, so callers pick
 * constants directly.
 */
package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.data.EResolution;

public enum EDicomUnit implements ICodeSequenceMacro {
    /**
     * Unlike the other coded enums in this package, every unit passes the interface constant
     * CODING_SCHEME_VERSION_1_4, so getCodingSchemeVersion returns "1.4" for all of them.
     */
    MICROVOLT("uV", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "microvolt", EResolution.MICRO),
    /**
     * Factors are not unique: MICROVOLT and MICROSECOND share MICRO, and most units use NONE, so a
     * factor alone cannot identify a unit.
     */
    MICROSECOND("us", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "microsecond", EResolution.MICRO),
    MILLISECOND("ms", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "millisecond", EResolution.MILLI),
    SECOND("s", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "second", EResolution.NONE),
    WATT("W", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "watts", EResolution.NONE),
    METS("[MET]", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "METS", EResolution.NONE),
    HEARTBEAT_PER_MIN("{H.B.}/min", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "heart beats per minute", EResolution.NONE),
    DEGREE("deg", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "degree", EResolution.NONE),
    PERCENT("%", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "percent", EResolution.NONE),
    NUMERIC("numeric", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "numeric", EResolution.NONE),
    STAGE("stage", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "stage", EResolution.NONE),
    RANGE("{0:10}", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "range 0:10", EResolution.NONE),
    BEATS("{beats}", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "beats", EResolution.NONE),
    MILLIMETER_OF_MERCURY("mmHg", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "millimeters Hg", EResolution.NONE),
    MILLIMETER_OF_MERCURY_PER_MIN("mmHg/min", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "millimeters Hg per minute", EResolution.NONE),
    KILOMETER_PER_HOUR("km/h", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "kilometer/hour", EResolution.NONE),
    /**
     * Here the code value is plain mmol/l while the factor is CENTI, so the scaling is carried by
     * the factor and not by the code string.
     */
    _1_100_MMOL_LITER("mmol/l", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "millimol/liter", EResolution.CENTI),
    /**
     * For this constant and the two below it, the scaling appears in the code value and meaning,
     * as in 1/10 uV, as well as in the factor.
     */
    _1_10_UV_PER_MS("1/10 uV/ms", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "1/10 microvolt/millisecond", EResolution.HUNDRED_MICRO),
    _1_10_UV("1/10 uV", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "1/10 microvolt", EResolution.HUNDRED_NANO),
    _1_10_MIN("1/10 /min", EDicomCodingSchemeDesignator.UCUM, CODING_SCHEME_VERSION_1_4, "1/10 /minute", EResolution.DECI);

    private final String codeValue;
    private final EDicomCodingSchemeDesignator codingSchemeDesignator;
    private final String codingSchemeVersion;
    private final String codeMeaning;
    /**
     * Returned by getFactor. It is not one of the code sequence attributes declared in
     * ICodeSequenceMacro.
     */
    private final EResolution factor;

    EDicomUnit(String codeValue, EDicomCodingSchemeDesignator codingSchemeDesignator, String codingSchemeVersion, String codeMeaning, EResolution factor) {
        this.codeValue = codeValue;
        this.codingSchemeDesignator = codingSchemeDesignator;
        this.codingSchemeVersion = codingSchemeVersion;
        this.codeMeaning = codeMeaning;
        this.factor = factor;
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

    public EResolution getFactor() {
        return factor;
    }

}
