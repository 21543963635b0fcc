package ch.schiller.ecg.fileformat.sema.entity;

/**
 * Determines the origin of the file.
 */
public enum EFileGroup {
    /**
     * No order values or ids are attached here, so only the constant names carry meaning.
     */
    REINTERPRETATION,
    MONITORING,
    REFERENCE,
    STEP,
    ORIGIN;
}
