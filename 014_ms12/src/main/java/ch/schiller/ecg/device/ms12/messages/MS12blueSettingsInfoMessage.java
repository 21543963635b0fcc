/*
 * Mutable holder for device settings and counters: a session number, operating times, sampling
 * rate, filter order, battery type, display contrast, several on/off flags and an autostart value.
 * Ints and longs start at 0 and the boolean flags start at false until their setters run. Every
 * value is stored as given, with no range or consistency checks, and the type key is the fully
 * qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class MS12blueSettingsInfoMessage implements IMessage {
    public static final String MESSAGE_TYPE = MS12blueSettingsInfoMessage.class.getName();

    /**
     * Session number, operating times and autostart are long, so they hold values past the int
     * range without wrapping.
     */
    private long sessionNumber;
    private long operationTime;
    private long cableOperationTime;
    /**
     * Plain int, not checked against SamplingFrequency or any fixed set of rates.
     */
    private int samplingRate;
    private boolean realTimeAnalysis;
    private int filterOrder;
    private int batteryType;
    private int displayContrast;
    private boolean paired;
    private boolean pmProtection;
    private long autostart;

    public long getAutostart() {
        return autostart;
    }

    public void setAutostart(long autostart) {
        this.autostart = autostart;
    }

    public int getBatteryType() {
        return batteryType;
    }

    public void setBatteryType(int bytteryType) {
        this.batteryType = bytteryType;
    }

    public long getCableOperationTime() {
        return cableOperationTime;
    }

    public void setCableOperationTime(long cableOperationTime) {
        this.cableOperationTime = cableOperationTime;
    }

    public int getDisplayContrast() {
        return displayContrast;
    }

    public void setDisplayContrast(int displayContrast) {
        this.displayContrast = displayContrast;
    }

    public long getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(long operationTime) {
        this.operationTime = operationTime;
    }

    public int getFilterOrder() {
        return filterOrder;
    }

    public void setFilterOrder(int filterOrder) {
        this.filterOrder = filterOrder;
    }

    /**
     * Boolean properties use is-prefixed getters, such as isPaired, alongside set-prefixed
     * setters, which bean-style property lookups rely on.
     */
    public boolean isPaired() {
        return paired;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public boolean isPmProtection() {
        return pmProtection;
    }

    public void setPmProtection(boolean pmProtection) {
        this.pmProtection = pmProtection;
    }

    public boolean isRealTimeAnalysis() {
        return realTimeAnalysis;
    }

    public void setRealTimeAnalysis(boolean realTimeAnalysis) {
        this.realTimeAnalysis = realTimeAnalysis;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    public void setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
    }

    public long getSessionNumber() {
        return sessionNumber;
    }

    public void setSessionNumber(long sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        // filterOrder is printed under the key orderLnFilter, and the label is
        // "SettingsInfoMessage", so log searches need those exact texts.
        return "SettingsInfoMessage{" +
                "sessionNumber=" + sessionNumber +
                ", operationTime=" + operationTime +
                ", cableOperationTime=" + cableOperationTime +
                ", samplingRate=" + samplingRate +
                ", realTimeAnalysis=" + realTimeAnalysis +
                ", orderLnFilter=" + filterOrder +
                ", batteryType=" + batteryType +
                ", displayContrast=" + displayContrast +
                ", paired=" + paired +
                ", pmProtection=" + pmProtection +
                ", autostart=" + autostart +
                '}';
    }
}
