package ch.schiller.ecg.fileformat.sema.recordingtype.validator.helper;

/**
 * Defines the strength of validation.
 * <p>
 * In some cases the data is not available or not required. Some validation
 * process might skip validation of parts or not validate for unsupported
 * elements.
 */
public enum EValidationStrength {
    /**
     * Weak validation strength.
     * <p>
     * <b>Usage:</b>
     * <ul>
     * <li>No errors are created for no signalgroup specific data when there is no signalgroup specific
     * type defined in the {@link ch.schiller.ecg.ELeadMeasurement}.</li>
     * <li>No error are created for unsupported signal defined in {@link ch.schiller.ecg.data.ISignal}s</li>
     * </ul>
     */
    Weak,

    /**
     * Strong validation strength.
     * <p>
     * <b>Usage:</b>
     * <ul>
     * <li>Creates error for no signalgroup specific data when there is no signalgroup specific
     * type defined in the {@link ch.schiller.ecg.ELeadMeasurement}.</li>
     * <li>Creates errors for unsupported signal defined in {@link ch.schiller.ecg.data.ISignal}s</li>
     * </ul>
     */
    Strong
}
