/*
 * Mirrors a native ECG data block for JNA. It holds lead and sample capacities, current lead and
 * sample counts, two integer signal settings and four native pointers, whose targets are never
 * read here. getFieldOrder tells JNA the memory order of the fields, which must match the native
 * declaration or values land in the wrong slots. The ByReference subclass is the form passed to
 * and returned from native functions.
 */
package ch.schiller.ecg.dataprocessor.sqdl.impl;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class EcgDataStruct extends Structure {

    public int maxNbrOfLeads;
    public int maxNbrOfSmpls;
    public int nbrOfLeads;
    public int nbrOfSmpls;
    public int fs_mHz;
    public int resolution_nV;
    public Pointer sigIDs;			/* List of leads to be analysed */
    public Pointer ecg;
    public Pointer leadEvts;
    public Pointer globEvts;

    public static final class ByReference extends EcgDataStruct implements Structure.ByReference {

        public ByReference() {
            super();
        }

        public ByReference(Pointer p) {
            super(p);
        }
    }

    public EcgDataStruct() {
        super();
    }

    /**
     * Maps an existing native memory block instead of allocating a new one.
     */
    public EcgDataStruct(Pointer pointer) {
        super(pointer);
    }

    /**
     * Each string must match a public field name exactly, or JNA throws when it builds the layout.
     * A field added or renamed above must be updated here too.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(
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
    }
}
