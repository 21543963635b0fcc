/*
 * Mutable holder for information about a recorder and its cable: type, serial numbers, version
 * pairs, switch-off time, ALK and NIMH battery limits, OS and Bluetooth versions, a pairing pin, a
 * baud rate and a license string. Numeric fields start at 0 and object fields start at null until
 * set. Only the pin array is copied on the way in and on the way out. Every other field is stored
 * and returned as given.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

import java.util.Arrays;

public final class MS12blueRecorderInfoMessage implements IMessage {
    public static final String MESSAGE_TYPE = MS12blueRecorderInfoMessage.class.getName();

    private int recorderType;
    /**
     * Serial numbers are held as long, so values above Integer.MAX_VALUE, such as 3000000000, fit
     * without wrapping.
     */
    private long recorderSerial;
    private int recorderVersion;
    private int recorderSubVersion;
    private int cableType;
    private long cableSerial;
    private int switchofftime;
    private int minBatteryALK;
    private int maxBatteryALK;
    private int minBatteryNIMH;
    private int maxBatteryNIMH;
    private int osVersion;
    private int osSubVersion;
    private int btVersion;
    private int btSubVersion;
    /**
     * Owned only by this object, because both the setter and the getter copy, so no caller keeps a
     * reference to the stored array.
     */
    private byte[] btPairingPin;
    /**
     * Null until setBaudRate runs; EBaudRate.Same is a separate, non-null value.
     */
    private EBaudRate baudRate;
    private String license;

    public EBaudRate getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(EBaudRate baudRate) {
        this.baudRate = baudRate;
    }

    public byte[] getBtPairingPin() {
        // Returns a fresh copy on each call, so changing the returned bytes does not change the
        // message. A null pin gives null, and an empty array gives a new empty array.
        return btPairingPin != null ? Arrays.copyOf(btPairingPin, btPairingPin.length) : null;
    }

    public void setBtPairingPin(byte[] btPairingPin) {
        // Copies the caller's array, so later writes to it, such as clearing it after use, do not
        // reach the stored pin. Null is stored as null.
        this.btPairingPin = btPairingPin != null ? Arrays.copyOf(btPairingPin, btPairingPin.length) : null;
    }

    public int getBtSubVersion() {
        return btSubVersion;
    }

    public void setBtSubVersion(int btSubVersion) {
        this.btSubVersion = btSubVersion;
    }

    public int getBtVersion() {
        return btVersion;
    }

    public void setBtVersion(int btVersion) {
        this.btVersion = btVersion;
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

    public int getMaxBatteryALK() {
        return maxBatteryALK;
    }

    public void setMaxBatteryALK(int maxBatteryALK) {
        this.maxBatteryALK = maxBatteryALK;
    }

    public int getMaxBatteryNIMH() {
        return maxBatteryNIMH;
    }

    public void setMaxBatteryNIMH(int maxBatteryNIMH) {
        this.maxBatteryNIMH = maxBatteryNIMH;
    }

    public int getMinBatteryALK() {
        return minBatteryALK;
    }

    public void setMinBatteryALK(int minBatteryALK) {
        this.minBatteryALK = minBatteryALK;
    }

    public int getMinBatteryNIMH() {
        return minBatteryNIMH;
    }

    public void setMinBatteryNIMH(int minBatteryNIMH) {
        this.minBatteryNIMH = minBatteryNIMH;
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

    public int getSwitchofftime() {
        return switchofftime;
    }

    public void setSwitchofftime(int switchofftime) {
        this.switchofftime = switchofftime;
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
        // Prints every field. The pin is rendered element by element through Arrays.toString, for
        // example [1, 2, 3, 4], or as null when unset, and baudRate appears by its constant name,
        // such as _115K2.
        return "RecorderInfoMessage{" +
                "recorderType=" + recorderType +
                ", recorderSerial=" + recorderSerial +
                ", recorderVersion=" + recorderVersion +
                ", recorderSubVersion=" + recorderSubVersion +
                ", cableType=" + cableType +
                ", cableSerial=" + cableSerial +
                ", switchofftime=" + switchofftime +
                ", minBatteryALK=" + minBatteryALK +
                ", maxBatteryALK=" + maxBatteryALK +
                ", minBatteryNIMH=" + minBatteryNIMH +
                ", maxBatteryNIMH=" + maxBatteryNIMH +
                ", osVersion=" + osVersion +
                ", osSubVersion=" + osSubVersion +
                ", btVersion=" + btVersion +
                ", btSubVersion=" + btSubVersion +
                ", btPairingPin=" + Arrays.toString(btPairingPin) +
                ", baudRate=" + baudRate +
                ", license=" + license +
                '}';
    }
}
