/*
 * Holds the recorder, cable, operating-system, baud-rate and license details of an MS12 USB
 * recorder as one mutable message object. Each field starts at its Java default (zero, or null for
 * the baud rate and license) and is filled through its setter after the no-argument constructor
 * runs. Nothing checks or links the fields, so callers may set them in any order and may leave
 * some unset. getMessageType returns the fully qualified class name, which lets code that handles
 * IMessage objects tell this message apart from the others.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class MS12usbRecorderInfoMessage implements IMessage {

    /**
     * Class.getName yields the fully qualified name, so this type key changes if the class is
     * renamed or moved to another package.
     */
    public static final String MESSAGE_TYPE = MS12usbRecorderInfoMessage.class.getName();

    private int recorderType;
    /**
     * Serials are held as long while types and versions are int, so a serial such as 3000000000,
     * above Integer.MAX_VALUE, fits without overflow.
     */
    private long recorderSerial;
    private int recorderVersion;
    private int recorderSubVersion;

    private int cableType;
    private long cableSerial;

    private int osVersion;
    private int osSubVersion;

    /**
     * Null until setBaudRate is called; until then toString prints baudRate=null.
     */
    private EBaudRate baudRate;

    private String license;

    public MS12usbRecorderInfoMessage() {

    }

    public EBaudRate getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(EBaudRate baudRate) {
        this.baudRate = baudRate;
    }

    public long getCableSerial() {
        return cableSerial;
    }

    public void setCableSerial(long cableSerial) {
        this.cableSerial = cableSerial;
    }

    public int getCableType() {
        return cableType;
    }

    public void setCableType(int cableType) {
        this.cableType = cableType;
    }

    public int getOsSubVersion() {
        return osSubVersion;
    }

    public void setOsSubVersion(int osSubVersion) {
        this.osSubVersion = osSubVersion;
    }

    public int getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(int osVersion) {
        this.osVersion = osVersion;
    }

    public long getRecorderSerial() {
        return recorderSerial;
    }

    public void setRecorderSerial(long recorderSerial) {
        this.recorderSerial = recorderSerial;
    }

    public int getRecorderSubVersion() {
        return recorderSubVersion;
    }

    public void setRecorderSubVersion(int recorderSubVersion) {
        this.recorderSubVersion = recorderSubVersion;
    }

    public int getRecorderType() {
        return recorderType;
    }

    public void setRecorderType(int recorderType) {
        this.recorderType = recorderType;
    }

    public int getRecorderVersion() {
        return recorderVersion;
    }

    public void setRecorderVersion(int recorderVersion) {
        this.recorderVersion = recorderVersion;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        // Concatenates every field by name; a null baudRate or license appears as the text null
        // rather than throwing.
        return "MS12usbRecorderInfoMessage{" +
                "recorderType=" + recorderType +
                ", recorderSerial=" + recorderSerial +
                ", recorderVersion=" + recorderVersion +
                ", recorderSubVersion=" + recorderSubVersion +
                ", cableType=" + cableType +
                ", cableSerial=" + cableSerial +
                ", osVersion=" + osVersion +
                ", osSubVersion=" + osSubVersion +
                ", baudRate=" + baudRate +
                ", license=" + license +
                '}';
    }
}
