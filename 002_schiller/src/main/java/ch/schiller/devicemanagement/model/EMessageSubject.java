/*
 * Subject categories: Event, Test, Log and Maintenance.
 */
package ch.schiller.devicemanagement.model;

public enum EMessageSubject {
    Event,
    Test,
    Log,
    Maintenance
}
