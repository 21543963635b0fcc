/*
 * Stand-in for dcm4che2's org.dcm4che2.data.VR (dcm4che2 2.0.x), which no registry here serves.
 */
package org.dcm4che2.data;

/** A DICOM value representation, named by its two letter code. */
public final class VR {

    public static final VR AE = new VR("AE");
    public static final VR AS = new VR("AS");
    public static final VR CS = new VR("CS");
    public static final VR DA = new VR("DA");
    public static final VR DS = new VR("DS");
    public static final VR DT = new VR("DT");
    public static final VR IS = new VR("IS");
    public static final VR LO = new VR("LO");
    public static final VR LT = new VR("LT");
    public static final VR OB = new VR("OB");
    public static final VR OW = new VR("OW");
    public static final VR PN = new VR("PN");
    public static final VR SH = new VR("SH");
    public static final VR SQ = new VR("SQ");
    public static final VR ST = new VR("ST");
    public static final VR TM = new VR("TM");
    public static final VR UI = new VR("UI");
    public static final VR UL = new VR("UL");
    public static final VR UN = new VR("UN");
    public static final VR US = new VR("US");
    public static final VR UT = new VR("UT");

    /**
     * Only the two-letter code is kept, whereas dcm4che2's VR objects also convert values to and
     * from bytes.
     */
    private final String code;

    private VR(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return code;
    }
}
