package ch.schiller.ecg.dataprocessor.spdi.jna;

import com.sun.jna.Structure;

import java.util.List;

/**
 * FVC test info shared by SPDI_GetFVCTestInfo and SPDI_AddFVCTest2Exam; field order mirrors native
 * memory.
 */
public final class FVCInfoStruct extends Structure {
  private static final List<String> FIELDS = createFieldsOrder(
          "TRecSet", "TRecStat", "TmeStamp", "BExtZTim", "BExtPFTim",
          "BExtVol", "EOTVol", "VTDatNbr", "FVDatNbr");

  @Override
  protected List<String> getFieldOrder() {
    return FIELDS;
  }

  public int TRecSet;
  public int TRecStat; /* bit 1 = start of test ok, bit 2 = forced expiration time ok, bit 3 = end of test volume ok */
  public int TmeStamp; /* time stamp (in seconds since 1970) */
  public int BExtZTim; /* 0madmin express.of backextr.vol. at zero time [%PIF] */
  public int BExtPFTim; /* 0madmin express.of backextr.vol. at 0,1PIF-time [%PIF] */
  public int BExtVol; /* backextrapolated Volume */
  public int EOTVol; /* EndOfTest Volume with Extrapolation according to ATS criteria */
  public int VTDatNbr; /* VT-data [mm] */
  public int FVDatNbr; /* FV-data */
  
  /**
   * Bit 0 is not tested here; these checks read bits 1, 2 and 3, the masks 2, 4 and 8.
   */
  public boolean isStartOfTestOk() {
    return (TRecStat & 2) != 0;
  }
  public boolean isForcedExpirationTimeOk() {
    return (TRecStat & 4) != 0;
  }
  public boolean isEndOfTestVolumeOk() {
    return (TRecStat & 8) != 0;
  }
}
