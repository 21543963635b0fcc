package ch.schiller.ecg.dataprocessor.spdi.model;

/**
 * Define the possible maneuvers as understood by <code>SPDI.h</code>.
 */
public enum ESPDIManeuver {
    /**
     * Only the names are defined here, so ordinal order matters if ordinals are passed to native
     * code.
     */
    Undefined,
    FVC,
    SVC,
    MVV
}
