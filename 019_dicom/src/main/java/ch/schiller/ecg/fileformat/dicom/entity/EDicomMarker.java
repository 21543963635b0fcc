/*
 * Maps ECG wave onset and offset points and the pacemaker spike to coded entries in the MDC
 * scheme, each tied to the EMarker type it represents. Unlike the other coded enums here, it
 * carries no unit. It offers no lookup method, so converting an EMarker requires scanning
 * values().
 */
package ch.schiller.ecg.fileformat.dicom.entity;

import ch.schiller.ecg.data.sample.EMarker;

import static ch.schiller.ecg.fileformat.dicom.entity.EDicomCodingSchemeDesignator.MDC;

public enum EDicomMarker implements ICodeSequenceMacro {
  P_ONSET("10:260", MDC, null, "P wave onset", EMarker.P_ONSET),

  P_OFFSET("10:261", MDC, null, "P wave offset", EMarker.P_OFFSET),

  QRS_ONSET("10:1604", MDC, null, "QRS wave onset", EMarker.QRS_ONSET),

  QRS_OFFSET("10:1605", MDC, null, "QRS wave offset", EMarker.QRS_OFFSET),


  T_OFFSET("10:1029", MDC, null, "T wave offset", EMarker.T_OFFSET),

  /**
   * PACEMAKER_SPIKE pairs with EMarker.PM_TRIGGER, the only case where the constant name and the
   * EMarker name differ.
   */
  PACEMAKER_SPIKE("10:4096", MDC, null, "Pacemaker spike", EMarker.PM_TRIGGER),
  ;

  //region attributes
  private final String codeValue;
  private final EDicomCodingSchemeDesignator codingSchemeDesignator;
  private final String codingSchemeVersion;
  private final String codeMeaning;
  private final EMarker markerType;

  //endregion

  //region constructor

  EDicomMarker(String codeValue, EDicomCodingSchemeDesignator codingSchemeDesignator, String codingSchemeVersion, String codeMeaning, EMarker markerType) {
    this.codeValue = codeValue;
    this.codingSchemeDesignator = codingSchemeDesignator;
    this.codingSchemeVersion = codingSchemeVersion;
    this.codeMeaning = codeMeaning;
    this.markerType = markerType;
  }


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
    // Null for every marker.
    return codingSchemeVersion;
  }

  @Override
  public String getCodeMeaning() {
    return codeMeaning;
  }

  public EMarker getMarkerType() {
    return markerType;
  }

  //endregion
}
