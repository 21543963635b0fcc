/*
 * Maintenance status levels Ok, Warn and Error, plus InProgress.
 */
package ch.schiller.devicemanagement.model;

public enum EMaintenanceState {
    Ok,
    Warn,
    Error,
    InProgress
}
