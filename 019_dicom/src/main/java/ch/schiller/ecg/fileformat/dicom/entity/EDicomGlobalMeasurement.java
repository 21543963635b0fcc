/*
 * Maps ECG global measurements (rates, intervals, axes and exercise-test results) to coded
 * entries. Each entry holds a code value, a coding scheme designator, a scheme version, a readable
 * meaning, a unit and the list of internal signals that supply the value. Every constant is built
 * once by the constructor and read only through getters, so the table is fixed when the class
 * loads. The four code getters satisfy ICodeSequenceMacro, and the unit and signal getters are
 * extra to it. No lookup method exists here, so callers that need a constant by signal or by code
 * must search values() themselves and handle the overlaps noted below.
 */
package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static ch.schiller.ecg.fileformat.dicom.entity.EDicomCodingSchemeDesignator.MDC;
import static ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit.DEGREE;
import static ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit.HEARTBEAT_PER_MIN;
import static ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit.MILLIMETER_OF_MERCURY_PER_MIN;
import static ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit.MILLISECOND;
import static ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit.PERCENT;
import static ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit.SECOND;
import static ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit._1_10_MIN;

/**
 * The mapping is not one-to-one in either direction. VRATE and ARATE both list HR and ETM_HR, and
 * QTc_INT and QTc_INT_BAZETT both list QTC. STRESS_MAX_HR_HB and STRESS_MAX_HR share the code
 * value F-04FA6 and the meaning, and differ only in unit (beats per minute versus percent) and in
 * signal. A first-match search over values() would therefore always stop at the earlier constant;
 * for example, a search for ECalculatedSignal.QTC ends at QTc_INT.
 */
public enum EDicomGlobalMeasurement implements ICodeSequenceMacro {

  // 2.16.16 MDC_ECG_HEART_RATE_VENTRICULAR Ventricular Heart Rate
  VRATE("2:16016", MDC, null, "Ventricular Heart Rate", HEARTBEAT_PER_MIN,
      Arrays.asList(ENumericSignal.HR, ECalculatedSignal.ETM_HR)),

  // 2.16.20 MDC_ECG_HEART_RATE_ATRIAL Atrial Heart Rate
  ARATE("2:16020", MDC, null, "Atrial Heart Rate", HEARTBEAT_PER_MIN,
      Arrays.asList(ENumericSignal.HR, ECalculatedSignal.ETM_HR)),

  // 2.16.168 MDC_ECG_TIME_PD_RR RR Interval
  RR_INT("2:16168", MDC, null, "RR Interval", MILLISECOND, Arrays.asList(ECalculatedSignal.ETM_RR)),

  // 2.16.140 MDC_ECG_TIME_PD_PP PP Interval
  PP_INT("2:16140", MDC, null, "PP Interval", MILLISECOND, Collections.emptyList()),

  // 2.16.184 MDC_ECG_TIME_PD_P P Duration
  P_DUR("2:16184", MDC, null, "P Duration", MILLISECOND, Arrays.asList(ECalculatedSignal.P_DUR)),

  // 2.15872 MDC_ECG_TIME_PD_PRSEGMENT PR Interval
  PR_INT("2:15872", MDC, null, "PR Interval", MILLISECOND, Arrays.asList(ECalculatedSignal.PQ)),

  // 2.16156 MDC_ECG_TIME_PD_QRS QRS Duration
  QRS_DUR("2:16156", MDC, null, "QRS Duration", MILLISECOND, Arrays.asList(ECalculatedSignal.QRS)),

  // 2.16160 MDC_ECG_TIME_PD_QT QT Interval
  QT_INT("2:16160", MDC, null, "QT Interval", MILLISECOND, Arrays.asList(ECalculatedSignal.QT)),

  // 2.16164 MDC_ECG_TIME_PD_QTc QTc Interval
  QTc_INT("2:16164", MDC, null, "QTc Interval", MILLISECOND, Arrays.asList(ECalculatedSignal.QTC)),

  // 2.15880 MDC_ECG_TIME_PD_QTc_BAZETT QTc Interval using Bazett
  QTc_INT_BAZETT("2:15880", MDC, null, "QTc Interval using Bazett", MILLISECOND, Arrays.asList(ECalculatedSignal.QTC)),

  // 2.15884 MDC_ECG_TIME_PD_QTc_FRAMINGHAM QTc Interval using Framingham
  QTc_INT_FRAMINGHAM("2:15884", MDC, null, "QTc Interval using Framingham", MILLISECOND, Arrays.asList(ECalculatedSignal.QTC_FRAMINGHAM)),

  // 2.15892 MDC_ECG_TIME_PD_QTc_FRIDERICIA QTc Interval using Fridericia
  QTc_INT_FRIDERICIA("2:15892", MDC, null, "QTc Interval using Fridericia", MILLISECOND, Arrays.asList(ECalculatedSignal.QTC_FRIDERICIA)),

  // 2.15888 MDC_ECG_TIME_PD_QTc_HODGES QTc Interval using Hodges
  QTc_INT_HODGES("2:15888", MDC, null, "QTc Interval using Hodges", MILLISECOND, Arrays.asList(ECalculatedSignal.QTC_HODGES)),

  // 2.16128 MDC_ECG_AXIS_P P Axis
  P_AXIS("2:16128", MDC, null, "P Axis", DEGREE, Arrays.asList(ECalculatedSignal.AXIS_P)),

  // 2.16132 MDC_ECG_AXIS_QRS QRS Axis
  QRS_AXIS("2:16132", MDC, null, "QRS Axis", DEGREE, Arrays.asList(ECalculatedSignal.AXIS_QRS)),

  // 2.16136 MDC_ECG_AXIS_T T Axis
  T_AXIS("2:16136", MDC, null, "T Axis", DEGREE, Arrays.asList(ECalculatedSignal.AXIS_T)),

  // 10.9456 MDC_ECG_FLUTTER Atrial Flutter
  ATRIAL_FLUTTER("10:9456", MDC, null, "Atrial Flutter", PERCENT, Collections.emptyList()),

  // F-04C6C SRT PM Frequence
  PM_FREQUENCE("F-04C6C", EDicomCodingSchemeDesignator.SRT, null, "Cardiac Pacing Rate", _1_10_MIN,
          Arrays.asList(ENumericSignal.PM_FREQUENCY)),

  //F-04FA6 SRT Maximum HR Achieved/AbsoluteValue
  STRESS_MAX_HR_HB("F-04FA6", EDicomCodingSchemeDesignator.SRT, null, "Maximum HR Achieved", HEARTBEAT_PER_MIN,
          Arrays.asList(ENumericSignal.EXER_HR_MAX)),

  //F-04FA6 SRT Maximum HR Achieved/Relative (percent)
  STRESS_MAX_HR("F-04FA6", EDicomCodingSchemeDesignator.SRT, null, "Maximum HR Achieved", PERCENT,
          Arrays.asList(ENumericSignal.EXER_HR_REL)),

  //122718 DCM Peak Double Product
  STRESS_PEAK_DOUBLE_PRODUCT("122718", EDicomCodingSchemeDesignator.DCM, null, "Peak Double Product", MILLIMETER_OF_MERCURY_PER_MIN,
          Arrays.asList(ENumericSignal.EXER_HRXBP_MAX)),

  //F-031F8 SRT Total Exercise duration
  STRESS_TOTAL_EXER_DUR("F-031F8", EDicomCodingSchemeDesignator.SRT, null, "Total Exercise duration", SECOND,
          Arrays.asList(ENumericSignal.ERGO_DURATION_EXER)),

  //F-031F7	 SRT Total Test duration
  STRESS_TOTAL_STRESS_DUR("F-031F7", EDicomCodingSchemeDesignator.SRT, null, "Total Test duration", SECOND,
          Arrays.asList(ENumericSignal.ERGO_DURATION_RECORDING)),

  /**
   * PP_INT and ATRIAL_FLUTTER carry an empty immutable list, so no signal feeds them. Every
   * constant passes null as the scheme version. The designator is MDC for the heart-rate, interval
   * and axis rows, and SRT or DCM for the pacing and stress rows.
   */
  ;
  // region constructor

  EDicomGlobalMeasurement(String codeValue, EDicomCodingSchemeDesignator codingSchemeDesignator, String codingSchemeVersion,
      String codeMeaning, EDicomUnit unit, List<ISignal> signals) {
    this.codeValue = codeValue;
    this.codingSchemeDesignator = codingSchemeDesignator;
    this.codingSchemeVersion = codingSchemeVersion;
    this.codeMeaning = codeMeaning;
    this.globalMeasurementUnit = unit;
    // The list is stored as given, not copied. Every list passed above comes from Arrays.asList,
    // which is fixed-size, or from Collections.emptyList, which is immutable, so adding to it
    // through getSignals throws UnsupportedOperationException.
    this.signals = signals;
  }

  // endregion


  private final String codeValue;
  private final EDicomCodingSchemeDesignator codingSchemeDesignator;
  private final String codingSchemeVersion;
  private final String codeMeaning;
  /**
   * This is the unit in which the value for this code is expressed. For STRESS_MAX_HR_HB and
   * STRESS_MAX_HR it is, apart from signals, the only field that tells the two apart.
   */
  private final EDicomUnit globalMeasurementUnit;
  private final List<ISignal> signals;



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
    // Null for every constant in this enum.
    return codingSchemeVersion;
  }

  @Override
  public String getCodeMeaning() {
    return codeMeaning;
  }

  public EDicomUnit getGlobalMeasurementUnit() {
    return globalMeasurementUnit;
  }

  public List<ISignal> getSignals() {
    return signals;
  }

  //endregion
}
