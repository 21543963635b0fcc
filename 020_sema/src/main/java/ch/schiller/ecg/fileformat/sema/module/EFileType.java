package ch.schiller.ecg.fileformat.sema.module;

/**
 * An enumeration (used as a description object) for the file types, which need to be written to the
 * compound file.
 */
public enum EFileType {
    EVENT,
    MARKER,
    MEAS,
    PATIENT,
    MISC,
    PDF,
    REF,
    MANIFEST,
    TREND,
    WAVE;

    /**
     * Gets the (unique) type id, i.e. the name of the enum.
     *
     * @return {@code type id} for the enumeration literal
     */
    public String getTypeId() {
        // The name is both the enum identity and the type text written into the 7-byte header
        // field, so names must stay within 7 bytes.
        return this.name();
    }
}
