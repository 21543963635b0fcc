package ch.schiller.ecg.dataprocessor.spdi.jna;

import com.sun.jna.Structure;

import java.util.List;

/**
 * Native breath descriptor; FIELDS must list every field in the native struct's declaration order,
 * since JNA lays out memory by it.
 */
public final class BreathDataStruct extends Structure {
  private static final List<String> FIELDS = createFieldsOrder(
          "Insp", "Exp", "MinVolume", "MinIndex", "MaxVolume", "MaxIndex", "BreathVolume");
  @Override
  protected List<String> getFieldOrder() {
    return FIELDS;
  }
  
  /**
   * Nested structs are embedded inline, not as pointers.
   */
  public BreathPartStruct Insp;
  public BreathPartStruct Exp;
  public int MinVolume; /* Lowest point of the volume curve                          */
  public int MinIndex; /* Sample index of Lowest point of the volume curve          */
  public int MaxVolume; /* Highest point of the volume curve                         */
  public int MaxIndex; /* Sample index of highest point of the volume curve         */
  public int BreathVolume; /* Breath volume from Minimum to maximum of Volume Curve     */
}
