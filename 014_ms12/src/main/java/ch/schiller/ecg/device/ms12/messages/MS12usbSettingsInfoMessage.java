/*
 * Carries the acquisition settings reported for an MS12 USB recorder: sampling rate, filter order,
 * lead-offset sensitivity, and on/off flags for real-time analysis and PM. It is a mutable bean
 * built with the no-argument constructor and filled through setters, so unset ints read as zero
 * and unset flags as false. Its message type is the fully qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class MS12usbSettingsInfoMessage implements IMessage {

    public static final String MESSAGE_TYPE = MS12usbSettingsInfoMessage.class.getName();

    /**
     * No range is checked, so an unset sampling rate reads 0, the same as a reported 0.
     */
    private int samplingRate;
    private boolean realTimeAnalysis;
    private int filterOrder;
    private int leadOffsetSensitivity;
    private boolean pmEnabled;

    public MS12usbSettingsInfoMessage() {

    }

    public int getLeadOffsetSensitivity() {
        return leadOffsetSensitivity;
    }

    public void setLeadOffsetSensitivity(int leadOffsetSensitivity) {
        this.leadOffsetSensitivity = leadOffsetSensitivity;
    }

    public int getFilterOrder() {
        return filterOrder;
    }

    public void setFilterOrder(int filterOrder) {
        this.filterOrder = filterOrder;
    }

    public boolean isPmEnabled() {
        return pmEnabled;
    }

    public void setPmEnabled(boolean pmEnabled) {
        this.pmEnabled = pmEnabled;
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

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        // Prints all five fields by name, for example samplingRate=500, realTimeAnalysis=true,
        // filterOrder=2.
        return "MS12usbSettingsInfoMessage{" +
                "samplingRate=" + samplingRate +
                ", realTimeAnalysis=" + realTimeAnalysis +
                ", filterOrder=" + filterOrder +
                ", leadOffsetSensitivity=" + leadOffsetSensitivity +
                ", pmEnabled=" + pmEnabled +
                '}';
    }
}
