package ch.schiller.ecg.dataprocessor.spdi.jna;

import com.sun.jna.Structure;

import java.util.List;

/**
 * Calibration results from SPDI_GetCALTestResult; all fields are ints in the native layout order.
 */
public final class CALResultStruct extends Structure {
  private static final List<String> FIELDS = createFieldsOrder(
          "RefVolume", "AvgAbsFlow", "InspVolAbs", "ExpVolAbs", "InspVolRel",
          "ExpVolRel", "GainCorrInsp", "GainCorrExp", "BTPSGainInsp", "BTPSGainExp");

  @Override
  protected List<String> getFieldOrder() {
    return FIELDS;
  }
  
  /**
   * The leading digit-and-letter codes in these comments come from the native definitions and are
   * kept as given.
   */
  public int RefVolume;			/* 3l reference volume */
  public int AvgAbsFlow;		/* 5l average absolute Flow */
  public int InspVolAbs;		/* 1l absolute inspiration volume */
  public int ExpVolAbs;			/* 1l absolute expiration volume */
  public int InspVolRel;		/* 1l relative inspiration volume */
  public int ExpVolRel;			/* 1l relative expiration volume */
  public int GainCorrInsp;		/* 2l inspiratory gain corrected volume */
  public int GainCorrExp;		/* 2l expiratory gain corrected volume */
  public int BTPSGainInsp;		/* 4l biger corr. inspiratory BTPS gain */
  public int BTPSGainExp;		/* 4l biger corr. expiratory BTPS gain */
}
