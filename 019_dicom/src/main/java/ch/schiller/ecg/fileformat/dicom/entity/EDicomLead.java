/*
 * Maps each ECG lead to a coded entry (code value, MDC scheme, null version, lead label, microvolt
 * unit) and to the internal ECG signals that belong to that lead, and converts in both directions.
 * getFromSignal turns an internal signal into its lead, and getFromCodeValue turns a code value
 * back into a lead. Both scan values() in declaration order. Both throw NoSuchElementException
 * instead of returning null when nothing matches, so callers need no null check but must expect
 * the exception.
 */
package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import static ch.schiller.ecg.fileformat.dicom.entity.EDicomCodingSchemeDesignator.MDC;
import static ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit.MICROVOLT;

public enum EDicomLead implements ICodeSequenceMacro {
  Lead_I("2:1", MDC, null, "I", MICROVOLT, EECGSignal.ECG_I),
  Lead_II("2:2", MDC, null, "II", MICROVOLT, EECGSignal.ECG_II),
  Lead_III("2:61", MDC, null, "III", MICROVOLT, EECGSignal.ECG_III),

  Lead_aVR("2:62", MDC, null, "aVR", MICROVOLT, EECGSignal.ECG_aVR),
  Lead_aVL("2:63", MDC, null, "aVL", MICROVOLT, EECGSignal.ECG_aVL),
  Lead_aVF("2:64", MDC, null, "aVF", MICROVOLT, EECGSignal.ECG_aVF),

  Lead_V1("2:3", MDC, null, "V1", MICROVOLT, EECGSignal.ECG_V1),
  Lead_V2("2:4", MDC, null, "V2", MICROVOLT, EECGSignal.ECG_V2),
  Lead_V3("2:5", MDC, null, "V3", MICROVOLT, EECGSignal.ECG_V3),

  Lead_V4("2:6", MDC, null, "V4", MICROVOLT, EECGSignal.ECG_V4),
  Lead_V5("2:7", MDC, null, "V5", MICROVOLT, EECGSignal.ECG_V5),
  Lead_V6("2:8", MDC, null, "V6", MICROVOLT, EECGSignal.ECG_V6),
  Lead_V7("2:9", MDC, null, "V7", MICROVOLT, EECGSignal.ECG_V7),

  Lead_V8("2:66", MDC, null, "V8", MICROVOLT, EECGSignal.ECG_V8),
  Lead_V9("2:67", MDC, null, "V9", MICROVOLT, EECGSignal.ECG_V9),

  Lead_V3R("2:11", MDC, null, "V3R", MICROVOLT, EECGSignal.ECG_V3R),
  Lead_V4R("2:12", MDC, null, "V4R", MICROVOLT, EECGSignal.ECG_V4R),
  Lead_V5R("2:13", MDC, null, "V5R", MICROVOLT, EECGSignal.ECG_V5R),
  Lead_V6R("2:14", MDC, null, "V6R", MICROVOLT, EECGSignal.ECG_V6R),
  Lead_D("2:70", MDC, null, "D", MICROVOLT, EECGSignal.ECG_D),
  Lead_A("2:71", MDC, null, "A", MICROVOLT, EECGSignal.ECG_A),
  Lead_J("2:72", MDC, null, "J", MICROVOLT, EECGSignal.ECG_J),

  // each of X, Y and Z covers the standard, bipolar and Frank variant of the signal
  Lead_X("2:16", MDC, null, "X", MICROVOLT, EECGSignal.ECG_X_STD_ECG, EECGSignal.ECG_X_BIPOLAR, EECGSignal.ECG_X_FRANK),
  Lead_Y("2:17", MDC, null, "Y", MICROVOLT, EECGSignal.ECG_Y_STD_ECG, EECGSignal.ECG_Y_BIPOLAR, EECGSignal.ECG_Y_FRANK),
  Lead_Z("2:18", MDC, null, "Z", MICROVOLT, EECGSignal.ECG_Z_STD_ECG, EECGSignal.ECG_Z_BIPOLAR, EECGSignal.ECG_Z_FRANK),

  Lead_A1("2:75", MDC, null, "A1", MICROVOLT, EECGSignal.ECG_EXTERN),



  ;


  /**
   * Varargs lets X, Y and Z list three signals while every other lead lists one. Arrays.asList
   * wraps the array in a fixed-size list, so a lead's signal set cannot grow after construction.
   */
  EDicomLead(String codeValue, EDicomCodingSchemeDesignator codingSchemeDesignator, String codingSchemeVersion, String codeMeaning, EDicomUnit leadUnit, ISignal... signals) {
    this.codeValue = codeValue;
    this.codingSchemeDesignator = codingSchemeDesignator;
    this.codingSchemeVersion = codingSchemeVersion;
    this.codeMeaning = codeMeaning;
    this.leadUnit = leadUnit;
    this.signals = Arrays.asList(signals);
  }

  //region attributes

  private final String codeValue;
  private final EDicomCodingSchemeDesignator codingSchemeDesignator;
  private final String codingSchemeVersion;
  private final String codeMeaning;
  private final EDicomUnit leadUnit;
  /**
   * These are the signals that map to this lead, handed to callers by reference through
   * getSignals.
   */
  private final List<ISignal> signals;

  //endregion

  //region getter and setter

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

  public EDicomUnit getLeadUnit() {
    return leadUnit;
  }

  public List<ISignal> getSignals() {
    return signals;
  }

  //endregion


  //region utility methods

  public static EDicomLead getFromSignal(ISignal lead) {
    // This is a linear scan in which each signal listed above appears in exactly one constant, so
    // declaration order does not change the result; for example, ECG_Y_FRANK resolves to Lead_Y.
    // If a signal were added to two leads, it would resolve to the earlier one.
    for (EDicomLead dicomLead : EDicomLead.values()) {
      if (dicomLead.getSignals().contains(lead))
        return dicomLead;
    }
    // Execution reaches this throw for a null signal or for any signal not listed above, for
    // example ENumericSignal.HR. The message carries the signal's toString.
    throw new NoSuchElementException("No dicom lead found for signal " + lead);
  }

  public static EDicomLead getFromCodeValue(String codevalue) {
    // This is an exact, case-sensitive String.equals match. Code values are unique across the
    // leads, so at most one constant matches; for example, "2:17" gives Lead_Y. A null or unknown
    // code falls through to the exception.
    for (EDicomLead dicomLead : EDicomLead.values()) {
      if (dicomLead.getCodeValue().equals(codevalue))
        return dicomLead;
    }
    throw new NoSuchElementException("No dicom codeValue found for signal " + codevalue);
  }

  //endregion
}
