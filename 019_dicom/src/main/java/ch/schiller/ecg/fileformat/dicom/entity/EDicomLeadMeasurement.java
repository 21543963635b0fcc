/*
 * Maps per-lead ECG measurements (J-point amplitudes at fixed offsets, P, Q, R, S and T wave
 * amplitudes and durations, and the QT interval) to coded entries, each with a unit and the
 * matching ELeadMeasurement. Amplitudes are in microvolts, and durations and intervals are in
 * milliseconds. The two static lookups convert from a code value or from an ELeadMeasurement.
 * Unlike EDicomLead, they return null when nothing matches, so callers must check the result
 * before use.
 */
package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.ELeadMeasurement;

import static ch.schiller.ecg.fileformat.dicom.entity.EDicomCodingSchemeDesignator.MDC;
import static ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit.MICROVOLT;
import static ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit.MILLISECOND;

public enum EDicomLeadMeasurement implements ICodeSequenceMacro {

  //J-point amplitude
  J_AMPL("2:1024", MDC, null, "J point amplitude", MICROVOLT, ELeadMeasurement.J_AMPL),

  // MDC_ECG_AMPL_S_J + 20 ms
  J20_AMPL("2:14848", MDC, null, "J point + 20 ms amplitude", MICROVOLT, ELeadMeasurement.J20_AMPL),

  // MDC_ECG_AMPL_S_J + 40 ms
  J40_AMPL("2:15104", MDC, null, "J point + 40 ms amplitude", MICROVOLT, ELeadMeasurement.J40_AMPL),

  // MDC_ECG_AMPL_S_J + 60 ms
  J60_AMPL("2:14336", MDC, null, "J point + 60 ms amplitude", MICROVOLT, ELeadMeasurement.J60_AMPL),

  // MDC_ECG_AMPL_S_J + 80 ms
  J80_AMPL("2:14592", MDC, null, "J point + 80 ms amplitude", MICROVOLT, ELeadMeasurement.J80_AMPL),



  /**
   * Each constant pairs one code value with one ELeadMeasurement, and no two constants share
   * either, so both lookups below are one-to-one.
   */
  P_POS_AMPL("2:1280", MDC, null, "Maximum P wave amplitude", MICROVOLT, ELeadMeasurement.PPOS_AMPL),

  P_NEG_AMPL("2:1536", MDC, null, "Minimum P wave amplitude", MICROVOLT, ELeadMeasurement.PNEG_AMPL),

  Q_AMPL("2:1792", MDC, null, "Q wave amplitude", MICROVOLT, ELeadMeasurement.Q_AMPL),

  Q_DUR("2:7680", MDC, null, "Q wave duration", MILLISECOND, ELeadMeasurement.Q_DUR),

  QT_INT("2:8192", MDC, null, "QT interval", MILLISECOND, ELeadMeasurement.QT_INTV),


  /**
   * R_AMPL and R_DUR hold the first R wave, and RPR_AMPL and RPR_DUR hold the second, as the
   * meanings R1 and R2 state. S_ and SPR_ follow the same split.
   */
  R_AMPL("2:12800", MDC, null, "R1 wave amplitude", MICROVOLT, ELeadMeasurement.R_AMPL),

  R_DUR("2:11264", MDC, null, "R1 wave duration", MILLISECOND, ELeadMeasurement.R_DUR),


  S_AMPL("2:13568", MDC, null, "S1 wave amplitude", MICROVOLT, ELeadMeasurement.S_AMPL),

  S_DUR("2:12032", MDC, null, "S1 wave duration", MILLISECOND, ELeadMeasurement.S_DUR),

  RPR_AMPL("2:13056", MDC, null, "R2 wave amplitude", MICROVOLT, ELeadMeasurement.RPR_AMPL),

  RPR_DUR("2:11520", MDC, null, "R2 wave duration", MILLISECOND, ELeadMeasurement.RPR_DUR),

  SPR_AMPL("2:13824", MDC, null, "S2 wave amplitude", MICROVOLT, ELeadMeasurement.SPR_AMPL),

  SPR_DUR("2:12288", MDC, null, "S2 wave duration", MILLISECOND, ELeadMeasurement.SPR_DUR),



  T_POS_AMPL("2:2560", MDC, null, "Maximum T wave amplitude", MICROVOLT, ELeadMeasurement.TPOS_AMPL),

  T_NEG_AMPL("2:2816", MDC, null, "Minimum T wave amplitude", MICROVOLT, ELeadMeasurement.TNEG_AMPL),


  ;

  //region Attributes

  private final String codeValue;
  private final EDicomCodingSchemeDesignator codingSchemeDesignator;
  private final String codingSchemeVersion;
  private final String codeMeaning;
  private final EDicomUnit leadMeasurementUnit;
  /**
   * This is the internal measurement that this code stands for; fromLeadMeasurement searches on
   * this field.
   */
  private final ELeadMeasurement leadMeasurement;


  //endregion
  //region Constructor

  EDicomLeadMeasurement(String codeValue, EDicomCodingSchemeDesignator codingSchemeDesignator, String codingSchemeVersion, String codeMeaning, EDicomUnit leadMeasurementUnit, ELeadMeasurement leadMeasurement) {
    this.codeValue = codeValue;
    this.codingSchemeDesignator = codingSchemeDesignator;
    this.codingSchemeVersion = codingSchemeVersion;
    this.codeMeaning = codeMeaning;
    this.leadMeasurementUnit = leadMeasurementUnit;
    this.leadMeasurement = leadMeasurement;
  }


  //endregion

  //region Getter and Setter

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


  public EDicomUnit getLeadMeasurementUnit() {
    return leadMeasurementUnit;
  }

  public ELeadMeasurement getLeadMeasurement() {
    return leadMeasurement;
  }

  //endregion


  //region utility methods

  public static EDicomLeadMeasurement getFromCodeValue(String codeValue) {
    // This is an exact String.equals match, so case and the "2:" prefix must agree; for example,
    // "2:8192" yields QT_INT. A null or unknown code returns null rather than throwing.
    for (EDicomLeadMeasurement leadMeasurement : EDicomLeadMeasurement.values()) {
      if (leadMeasurement.getCodeValue().equals(codeValue))
        return leadMeasurement;
    }
    return null;
  }


  public static EDicomLeadMeasurement fromLeadMeasurement(ELeadMeasurement measurement) {
    for (EDicomLeadMeasurement dicomLeadMeasurement : EDicomLeadMeasurement.values()) {
      // Enum constants are singletons, so identity comparison is enough. A null argument matches
      // nothing, because every constant has a non-null leadMeasurement, and the method then
      // returns null.
      if(dicomLeadMeasurement.leadMeasurement == measurement)
        return dicomLeadMeasurement;
    }

    return null;
  }

//endregion
}
