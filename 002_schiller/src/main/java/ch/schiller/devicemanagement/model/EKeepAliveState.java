/*
 * Keep-alive status levels for a device, ranging Ok, Warn, Error.
 */
package ch.schiller.devicemanagement.model;

public enum EKeepAliveState {
    Ok,
    Warn,
    Error
}
