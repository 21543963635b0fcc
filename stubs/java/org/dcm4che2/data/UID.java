/*
 * Stand-in for dcm4che2's org.dcm4che2.data.UID (dcm4che2 2.0.x), which no registry here serves.
 */
package org.dcm4che2.data;

/** The DICOM unique identifiers the project writes. */
public final class UID {

    /** Transfer syntax Explicit VR Little Endian. */
    public static final String ExplicitVRLittleEndian = "1.2.840.10008.1.2.1";

    private UID() {
    }
}
