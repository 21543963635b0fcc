/*
 * Holds a device's serial number and its base and sensor version strings, stored as given without
 * null checks.
 */
package ch.schiller.ecg.device.spiroscout.impl;

/**
 * Information object to hold SpiroScout device metadata
 *
 */
public final class SpiroScoutDeviceInfo {

    private final String serialNumber;
    private final String baseVersion;
    private final String sensorVersion;

    /**
     * Both version arguments are plain strings, so swapping them compiles but mislabels them.
     */
    public SpiroScoutDeviceInfo(String serialNumber, String baseVersion, String sensorVersion) {
        this.serialNumber = serialNumber;
        this.baseVersion = baseVersion;
        this.sensorVersion = sensorVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public String getSensorVersion() {
        return sensorVersion;
    }
}
