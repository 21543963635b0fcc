package ch.schiller.ecg.dataprocessor.spdi.jna;

import com.sun.jna.Structure;

import java.util.List;

/**
 * One in- or expiratory phase of a breath; FIELDS order must match the native layout exactly.
 */
public final class BreathPartStruct extends Structure {
  private static final List<String> FIELDS = createFieldsOrder(
          "StartIdx", "Length", "ExtraIdx", "PeakIdx", "PeakFlow",
          "ExtraVolume", "BeginVolume", "MinVolume", "MaxVolume", "PhaseVolume", "EOTVolume");

  @Override
  protected List<String> getFieldOrder() {
    return FIELDS;
  }

  /**
   * The index fields are sample positions in the loaded flow data; Length counts samples from
   * StartIdx.
   */
  public int StartIdx;  /* Start index of inspiratory part of the breath                                      */
  public int Length;  /* Number of samples                                                                  */
  public int ExtraIdx;  /* Index of point of Extrapolatio of the backextrapolated volume for the Insp. part   */
  public int PeakIdx;  /* Index of in- or expiratory peek                                                    */
  public int PeakFlow;  /* Value of in- or expiratory peek                                                    */
  public int ExtraVolume;  /* Back-extrapolated volume in the inspiratory part                                   */
  public int BeginVolume;  /* Volume at the beginning of the inspiratory part accounting for back-extrapolation  */
  public int MinVolume;  /* Lowest value within the in- or expiratory part                                     */
  public int MaxVolume;  /* Highest value within the in- or expiratory part                                    */
  public int PhaseVolume;  /* Volume ebtween start and end of the in- or expiratory part                         */
  public int EOTVolume;  /* EndOfTest Volume with Extrapolation according to ATS criteria                      */
}
