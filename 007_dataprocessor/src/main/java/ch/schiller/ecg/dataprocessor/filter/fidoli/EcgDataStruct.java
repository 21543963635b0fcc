/*
 * JNA mapping of a native ECG data struct: six int fields (counts, frequency, resolution) followed
 * by four pointers. JNA lays out native memory in the order getFieldOrder returns. FIELDS must
 * therefore list the fields exactly as the native struct declares them. The ByReference subclass
 * is the form to use where a pointer to the struct is passed.
 */
package ch.schiller.ecg.dataprocessor.filter.fidoli;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.List;

/**
 * Maps ECG_DATA Struct defined in fidoli Library.
 */
public class EcgDataStruct extends Structure {

  private static final List<String> FIELDS = createFieldsOrder(
    "maxNbrOfLeads",
    "maxNbrOfSmpls",
    "nbrOfLeads",
    "nbrOfSmpls",
    "fs_mHz",
    "resolution_nV",
    "sigIDs",
    "ecg",
    "leadEvts",
    "globEvts"
  );

  public int maxNbrOfLeads, maxNbrOfSmpls, nbrOfLeads, nbrOfSmpls, fs_mHz, resolution_nV;
  public Pointer sigIDs, ecg, leadEvts, globEvts;

  public EcgDataStruct() {
    super();
  }

  /**
   * Maps the struct onto existing memory at p instead of allocating new memory.
   */
  public EcgDataStruct(Pointer p) {
    super(p);
  }

  @Override
  protected List<String> getFieldOrder() {
    return FIELDS;
  }

  public static final class ByReference extends EcgDataStruct implements Structure.ByReference {

    public ByReference() {
      super();
    }

    public ByReference(Pointer p) {
      super(p);
    }

  }
}
