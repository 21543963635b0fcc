/*
 * Stand-in for dcm4che2's org.dcm4che2.data.DicomObject (dcm4che2 2.0.x), which no registry here
 * serves.
 */
package org.dcm4che2.data;

/**
 * A DICOM data set held in memory. A put with a null VR takes the tag's VR from the dictionary; a
 * put replaces an element of the same tag.
 */
public interface DicomObject {

    DicomElement putString(int tag, VR vr, String value);

    DicomElement putInt(int tag, VR vr, int value);

    DicomElement putInts(int tag, VR vr, int[] values);

    DicomElement putFloat(int tag, VR vr, float value);

    DicomElement putShorts(int tag, VR vr, short[] values);

    DicomElement putBytes(int tag, VR vr, byte[] values);

    /** Puts an empty sequence and returns it, to add items to. */
    DicomElement putSequence(int tag);

    /** File meta information (group 0002) for this object's SOP class and instance UIDs. */
    void initFileMetaInformation(String transferSyntaxUID);

    /** File meta information (group 0002) for the given SOP class and instance. */
    void initFileMetaInformation(String sopClassUID, String sopInstanceUID, String transferSyntaxUID);

    DicomElement get(int tag);

    /** The element's value as text, multiple values separated by a backslash; null if absent or empty. */
    String getString(int tag);

    short[] getShorts(int tag);

    byte[] getBytes(int tag);
}
