package ch.schiller.ecg.dataprocessor.spdi.jna;

import com.sun.jna.Structure;

import java.util.List;

/**
 * Calibration test info filled by SPDI_GetCALTestInfo; field order mirrors the native struct.
 */
public final class CALInfoStruct extends Structure {
  private static final List<String> FIELDS = createFieldsOrder(
          "TRecSet", "TRecStat", "TmeStamp", "VTDatNbr", "CTemp",
          "FTemp", "RelHmd", "Altitude", "RelPress", "AbsPress");

  @Override
  protected List<String> getFieldOrder() {
    return FIELDS;
  }

  /**
   * The low four bits hold the mode value, the higher bits are independent flags.
   */
  public int TRecSet;		/* bit 0 - 3 = 0(NORMAL), 1(AUTO), 2(EXPERT), bit 4 = S723, bit 6 = S303, bit 7 = S323 */
  public int TRecStat;		/* bit 0 = test cancelled */
  public int TmeStamp;		/* time stamp (in seconds since 1970) */
  public int VTDatNbr;		/* no. of VT-data */
  public int CTemp; /* BTPS calibration temperature */
  public int FTemp; /* BTPS calibration temperature */
  public int RelHmd; /* relatice humidity */
  public int Altitude; /* Altitude above sea level */
  public int RelPress; /* Relative pressure, indoor sea level */
  public int AbsPress; /* Absolute pressure */
}
