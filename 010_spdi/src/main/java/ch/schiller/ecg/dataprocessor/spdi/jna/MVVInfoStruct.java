/*
 * JNA mirror of the native MVV test info; the field order list fixes the memory layout, so it must
 * match the native struct.
 */
package ch.schiller.ecg.dataprocessor.spdi.jna;

import com.sun.jna.Structure;

import java.util.List;

public final class MVVInfoStruct extends Structure {
  private static final List<String> FIELDS = createFieldsOrder("TRecSet", "TRecStat", "TmeStamp", "VTDatNbr");

  @Override
  protected List<String> getFieldOrder() {
    return FIELDS;
  }
  
  public int TRecSet;
  public int TRecStat;
  public int TmeStamp; /* time stamp (in seconds since 1970) */
  public int VTDatNbr; /* VT-data */
}
