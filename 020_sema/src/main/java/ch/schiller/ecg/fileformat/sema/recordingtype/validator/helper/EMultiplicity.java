package ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper;

/**
 * The multiplicity of data. The multiplicity specifies if this is required or
 * optional and if multiple values per filetype can be served.
 */
public enum EMultiplicity {
    /**
     * Requires exactly one value per recording.
     */
    Single_Required(false, true),
    /**
     * Requires at least one value per recording.
     */
    Multi_Required(true, true),
    /**
     * Allows at most one value per recording.
     */
    Single_Optional(false, false),
    /**
     * Allows any number of values per recording.
     */
    Multi_Optional(true, false);

    /**
     * Whether multiple values per file type are allowed.
     */
    private final boolean multiple;

    /**
     * Whether the values are required.
     */
    private final boolean required;

    /**
     * The flags map as follows: Single_Required means exactly one; Multi_Required means one or
     * more; Single_Optional means zero or one; Multi_Optional means any count.
     */
    private EMultiplicity(boolean multiple, boolean required) {
        this.multiple = multiple;
        this.required = required;
    }

    /**
     * @return whether multiple values per filetype can exist
     */
    public boolean isMultiple() {
        return multiple;
    }

    /**
     * @return whether the data is required.
     */
    public boolean isRequired() {
        return required;
    }
}
