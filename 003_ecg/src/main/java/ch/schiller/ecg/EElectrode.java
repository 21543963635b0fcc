package ch.schiller.ecg;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.ISignal;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Each electrode carries its lead-off and quality signal; colors and names come from the resource
 * keyed by the constant name.
 */
@ParametersAreNonnullByDefault
public enum EElectrode
{
  L(ENumericSignal.ECG_LAOS, ENumericSignal.ECG_LA_QUALITY),
  R(ENumericSignal.ECG_RAOS, ENumericSignal.ECG_RA_QUALITY),
  F(ENumericSignal.ECG_LLOS, ENumericSignal.ECG_LL_QUALITY),
  N(ENumericSignal.ECG_RLOS, ENumericSignal.ECG_RL_QUALITY),
  C1(ENumericSignal.ECG_C1OS, ENumericSignal.ECG_C1_QUALITY),
  C2(ENumericSignal.ECG_C2OS, ENumericSignal.ECG_C2_QUALITY),
  C3(ENumericSignal.ECG_C3OS, ENumericSignal.ECG_C3_QUALITY),
  C4(ENumericSignal.ECG_C4OS, ENumericSignal.ECG_C4_QUALITY),
  C5(ENumericSignal.ECG_C5OS, ENumericSignal.ECG_C5_QUALITY),
  C6(ENumericSignal.ECG_C6OS, ENumericSignal.ECG_C6_QUALITY),
  /**
   * A1 to A4 are fed by the C7 to C10 signals, so the names and the signal numbers differ here.
   */
  A1(ENumericSignal.ECG_C7OS, ENumericSignal.ECG_C7_QUALITY),
  A2(ENumericSignal.ECG_C8OS, ENumericSignal.ECG_C8_QUALITY),
  A3(ENumericSignal.ECG_C9OS, ENumericSignal.ECG_C9_QUALITY),
  A4(ENumericSignal.ECG_C10OS, ENumericSignal.ECG_C10_QUALITY);

  /*
   * Color coding, read from the electrode properties resource
   */
  private static final ColorCoding CODING = new ColorCoding("ch/schiller/ecg/Electrode.properties");

  private final ISignal leadOffSignal;
  private final ISignal qualitySignal;

  private EElectrode(final ISignal leadOffSignal, final ISignal qualitySignal)
  {
    this.leadOffSignal = leadOffSignal;
    this.qualitySignal = qualitySignal;
  }

  /**
   * Get the lead on secondary color of this {@link EElectrodeCodingSchema}
   *
   * @param colorCoding A color coding indicating which Color to return
   * @return int representing the color of this {@link EElectrodeCodingSchema}
   */
  public int getSecondaryColor(final EElectrodeCodingSchema colorCoding)
  {
    // Keys use name(), so renaming a constant requires renaming its entries in the resource.
    return CODING.getSecondaryColor(name(), colorCoding);
  }

  /**
   * Get the lead on primary color of this {@link EElectrodeCodingSchema}
   *
   * @param colorCoding A color coding indicating which Color to return
   * @return int representing the color of this {@link EElectrodeCodingSchema}
   */
  public int getPrimaryColor(final EElectrodeCodingSchema colorCoding)
  {
    return CODING.getPrimaryColor(name(), colorCoding);
  }

  /**
   * Get the name of this electrode by {@link EElectrodeCodingSchema}
   *
   * @param colorCoding A {@link EElectrodeCodingSchema} indicating which name to return
   * @return String representing the specific electrode code name
   */
  public String getName(final EElectrodeCodingSchema colorCoding)
  {
    return CODING.getName(name(), colorCoding);
  }

  /**
   * Get the lead off {@link ISignal} signal of this electrode
   *
   * @return The lead off {@link ISignal} of this electrode
   */
  @Nonnull
  public ISignal getLeadOffsetSignal()
  {
    return this.leadOffSignal;
  }

  /**
   * Get the quality {@link ISignal} signal of this electrode
   *
   * @return The quality {@link ISignal} of this electrode
   */
  @Nonnull
  public ISignal getQualitySignal()
  {
    return this.qualitySignal;
  }
}
