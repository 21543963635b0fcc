package ch.schiller.devicemanagement.model;

/**
 * A group of devices managed together.
 */
public class DeviceGroup {
}
