/*
 * Mutable holder for the identifier, model, hardware and software versions and serial number of a
 * data device, identified by its fully qualified class name. Only the default constructor exists,
 * so an instance starts empty and is filled through setters.
 */
package ch.schiller.ecg.dataprocessor.spi.device.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

/**
 * A message containing information about the data device.
 */
public final class DeviceInfoMessage implements IMessage {

    public static final String MESSAGE_TYPE = DeviceInfoMessage.class.getName();

    /**
     * All five fields stay null until their setter is called, and no setter checks its argument.
     */
    private String deviceId;
    private String deviceModel;
    private String deviceHWVersion;
    private String deviceSWVersion;
    private String deviceSerialNr;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceSerialNr() {
        return deviceSerialNr;
    }

    public void setDeviceSerialNr(String deviceSerialNr) {
        this.deviceSerialNr = deviceSerialNr;
    }

    public String getDeviceHWVersion() {
        return deviceHWVersion;
    }

    public void setDeviceHWVersion(String deviceHWVersion) {
        this.deviceHWVersion = deviceHWVersion;
    }

    public String getDeviceSWVersion() {
        return deviceSWVersion;
    }

    public void setDeviceSWVersion(String deviceSWVersion) {
        this.deviceSWVersion = deviceSWVersion;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        // Fields that were never set appear as the text null, e.g. deviceId=null.
        return "DeviceInfoMessage{" + "deviceId=" + deviceId + ", deviceModel=" + deviceModel + ", deviceHWVersion=" + deviceHWVersion + ", deviceSWVersion=" + deviceSWVersion + ", deviceSerialNr=" + deviceSerialNr + '}';
    }

}
