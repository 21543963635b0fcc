package ch.schiller.ecg.fileformat.sema.module;

/**
 * Class containing some common #defines.
 */
public final class SemaFileDefines {

    private SemaFileDefines() {
        // nothing
    }

    /**
     * String character set, used to store the strings in the sema file.
     */
    public static final String DEFAULT_CHARSET = "UTF8";

    /**
     * String array delimiter, used but String data-array.
     */
    public static final String DEFAULT_STRING_TERMINATOR = "\0";

    /**
     * File extension delimiter.
     */
    public static final char FILE_EXT_DELIMITER = '.';

    /**
     * Amount of reserved bytes inside the sema-file header.
     */
    public static final int RESERVED_BYTES = 54;

    /**
     * Version of the sema file specification, which is implemented by the fileformat implementation.
     */
    public static final byte SPECIFICATION_VERSION = 0x01;

    /**
     * Version of the sema file implementation, which is implemented by the fileformat implementation.
     */
    public static final byte IMPLEMENTATION_VERSION = 0x00;


}
