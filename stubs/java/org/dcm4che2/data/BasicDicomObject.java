/*
 * Stand-in for dcm4che2's org.dcm4che2.data.BasicDicomObject (dcm4che2 2.0.x), which no registry
 * here serves.
 */
package org.dcm4che2.data;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

/** A data set held in memory: its elements in tag order. */
public class BasicDicomObject implements DicomObject {

    /** Implementation class UID and version name written by initFileMetaInformation. */
    private static final String IMPLEMENTATION_CLASS_UID = "2.25.1";
    private static final String IMPLEMENTATION_VERSION_NAME = "DCM4CHE2-STANDIN";

    /** VR of each tag the code puts without a VR. */
    private static final Map<Integer, VR> DICTIONARY = new HashMap<>();

    static {
        dictionary(VR.AE, 0x00080054, 0x00400241);
        dictionary(VR.AS, 0x00101010);
        dictionary(VR.CS, 0x00080005, 0x00080060, 0x00080064, 0x00100022, 0x00100040, 0x00200060,
                0x00280301, 0x003A0004, 0x003A0205, 0x00400252, 0x0040A040, 0x0040A130, 0x0040A493,
                0x54001006);
        dictionary(VR.DA, 0x00080012, 0x00080020, 0x00080021, 0x00080023, 0x00100030, 0x00400244,
                0x00400250);
        dictionary(VR.DS, 0x00101020, 0x00101030, 0x00181068, 0x00181069, 0x003A001A, 0x003A0210,
                0x003A0212, 0x003A0213, 0x003A0215, 0x003A0220, 0x003A0221, 0x003A0222, 0x0040A30A);
        dictionary(VR.DT, 0x0008002A);
        dictionary(VR.IS, 0x00200011, 0x00200013);
        dictionary(VR.LO, 0x00080070, 0x00080080, 0x00080104, 0x00081030, 0x0008103E, 0x00081040,
                0x00081090, 0x00100020, 0x00100021, 0x00101000, 0x00181000, 0x00181020, 0x00181030,
                0x00321060, 0x00380010, 0x00400007, 0x00400254, 0x00400255, 0x00420012);
        dictionary(VR.LT, 0x00104000);
        dictionary(VR.OB, 0x00420011);
        dictionary(VR.OW, 0x54001010);
        dictionary(VR.PN, 0x00080090, 0x00081048, 0x00081050, 0x00081060, 0x00081070, 0x00100010);
        dictionary(VR.SH, 0x00020013, 0x00080050, 0x00080100, 0x00080102, 0x00080103, 0x00081010,
                0x00102160, 0x00200010, 0x003A0020, 0x003A0203, 0x00400009, 0x00400242, 0x00400243,
                0x00400253, 0x00401001);
        dictionary(VR.SQ, 0x00081032, 0x00081110, 0x00081111, 0x00081120, 0x00081140, 0x00101002,
                0x003A0200, 0x003A0208, 0x003A0211, 0x00400008, 0x00400220, 0x00400260, 0x00400270,
                0x00400340, 0x00400555, 0x004008EA, 0x0040A043, 0x0040A168, 0x0040B020, 0x54000100);
        dictionary(VR.ST, 0x00400280, 0x00420010, 0x00700006);
        dictionary(VR.TM, 0x00080013, 0x00080030, 0x00080031, 0x00080033, 0x00400245, 0x00400251);
        dictionary(VR.UI, 0x00020012, 0x00080016, 0x00080018, 0x00081150, 0x00081155, 0x0020000D,
                0x0020000E);
        dictionary(VR.UL, 0x003A0010, 0x0040A132);
        dictionary(VR.US, 0x003A0005, 0x003A021A, 0x0040A0B0, 0x0040A180, 0x54001004);
        dictionary(VR.UT, 0x0040A160);
    }

    private final Map<Integer, Element> elements = new TreeMap<>();

    private static void dictionary(VR vr, int... tags) {
        for (int tag : tags) {
            DICTIONARY.put(tag, vr);
        }
    }

    private Element put(int tag, VR vr, Object value) {
        // A null VR takes the tag's VR from the short table above, and UN for any other tag,
        // whereas dcm4che2 looks the tag up in its full data dictionary; the value is also kept as
        // the Java object passed in, where dcm4che2 encodes it to bytes for the VR.
        Element element = new Element(vr != null ? vr : DICTIONARY.getOrDefault(tag, VR.UN), value);
        elements.put(tag, element);
        return element;
    }

    @Override
    public DicomElement putString(int tag, VR vr, String value) {
        return put(tag, vr, value);
    }

    @Override
    public DicomElement putInt(int tag, VR vr, int value) {
        return put(tag, vr, new int[] {value});
    }

    @Override
    public DicomElement putInts(int tag, VR vr, int[] values) {
        return put(tag, vr, values);
    }

    @Override
    public DicomElement putFloat(int tag, VR vr, float value) {
        return put(tag, vr, value);
    }

    @Override
    public DicomElement putShorts(int tag, VR vr, short[] values) {
        return put(tag, vr, values);
    }

    @Override
    public DicomElement putBytes(int tag, VR vr, byte[] values) {
        return put(tag, vr, values);
    }

    @Override
    public DicomElement putSequence(int tag) {
        return put(tag, VR.SQ, null);
    }

    @Override
    public void initFileMetaInformation(String transferSyntaxUID) {
        initFileMetaInformation(getString(Tag.SOPClassUID), getString(Tag.SOPInstanceUID), transferSyntaxUID);
    }

    @Override
    public void initFileMetaInformation(String sopClassUID, String sopInstanceUID, String transferSyntaxUID) {
        // (0002,0001) File Meta Information Version, (0002,0002) Media Storage SOP Class UID,
        // (0002,0003) Media Storage SOP Instance UID, (0002,0010) Transfer Syntax UID
        putBytes(0x00020001, VR.OB, new byte[] {0, 1});
        putString(0x00020002, VR.UI, sopClassUID);
        putString(0x00020003, VR.UI, sopInstanceUID);
        putString(0x00020010, VR.UI, transferSyntaxUID);
        // The implementation class UID and version name are fixed strings here, whereas dcm4che2
        // takes them from its own implementation details.
        putString(Tag.ImplementationClassUID, VR.UI, IMPLEMENTATION_CLASS_UID);
        putString(Tag.ImplementationVersionName, VR.SH, IMPLEMENTATION_VERSION_NAME);
    }

    @Override
    public DicomElement get(int tag) {
        return elements.get(tag);
    }

    @Override
    public String getString(int tag) {
        Element element = elements.get(tag);
        if (element == null || element.value == null) {
            return null;
        }
        if (!element.value.getClass().isArray()) {
            return element.value.toString();
        }
        StringJoiner joiner = new StringJoiner("\\");
        for (int i = 0; i < Array.getLength(element.value); i++) {
            joiner.add(String.valueOf(Array.get(element.value, i)));
        }
        return joiner.toString();
    }

    @Override
    public short[] getShorts(int tag) {
        Element element = elements.get(tag);
        return element != null ? (short[]) element.value : null;
    }

    @Override
    public byte[] getBytes(int tag) {
        Element element = elements.get(tag);
        // Casts the stored object, so an element put as a string or number throws
        // ClassCastException here, whereas dcm4che2 returns the encoded value bytes of any
        // element.
        return element != null ? (byte[]) element.value : null;
    }

    private static final class Element implements DicomElement {

        private final VR vr;
        private final Object value;
        private final List<DicomObject> items = new ArrayList<>();

        private Element(VR vr, Object value) {
            this.vr = vr;
            this.value = value;
        }

        @Override
        public VR vr() {
            return vr;
        }

        @Override
        public DicomObject addDicomObject(DicomObject item) {
            items.add(item);
            return item;
        }

        @Override
        public int countItems() {
            return items.size();
        }

        @Override
        public DicomObject getDicomObject(int index) {
            return items.get(index);
        }
    }
}
