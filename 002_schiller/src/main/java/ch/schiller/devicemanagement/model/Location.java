package ch.schiller.devicemanagement.model;

/**
 * The place a device is set up at.
 */
public class Location {
}
