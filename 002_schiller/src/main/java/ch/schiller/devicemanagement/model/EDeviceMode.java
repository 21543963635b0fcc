/*
 * Handling modes for a Device, which starts out Enabled.
 */
package ch.schiller.devicemanagement.model;

public enum EDeviceMode {
    Enabled,
    Ignored,
    Disabled
}
