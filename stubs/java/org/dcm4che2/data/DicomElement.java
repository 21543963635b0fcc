/*
 * Stand-in for dcm4che2's org.dcm4che2.data.DicomElement (dcm4che2 2.0.x), which no registry here
 * serves.
 */
package org.dcm4che2.data;

/** One element of a data set: its value representation and value, or the items of a sequence. */
public interface DicomElement {

    VR vr();

    /** Appends an item to this sequence and returns it. */
    DicomObject addDicomObject(DicomObject item);

    int countItems();

    DicomObject getDicomObject(int index);
}
