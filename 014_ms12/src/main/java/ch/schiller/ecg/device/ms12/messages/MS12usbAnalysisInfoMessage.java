/*
 * Final but mutable holder for six integer analysis settings, including an analysis channel number
 * and two R-peak sensitivities. Every field starts at 0 and is stored without range checks. The
 * type key is the fully qualified class name.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public final class MS12usbAnalysisInfoMessage implements IMessage {
    public static final String MESSAGE_TYPE = MS12usbAnalysisInfoMessage.class.getName();

    /**
     * Plain int; nothing here ties it to a channel enum or checks it against the number of
     * channels.
     */
    private int analysisChannel;
    private int pmSensitivity;
    private int pmProtectTime;
    private int pmHideSamples;
    private int rPeakSensitivity;
    private int rPeakSlopeSensitivity;

    public int getAnalysisChannel() {
        return analysisChannel;
    }

    public void setAnalysisChannel(int analysisChannel) {
        this.analysisChannel = analysisChannel;
    }

    public int getPmHideSamples() {
        return pmHideSamples;
    }

    public void setPmHideSamples(int pmHideSamples) {
        this.pmHideSamples = pmHideSamples;
    }

    public int getRPeakSensitivity() {
        return rPeakSensitivity;
    }

    /**
     * The setter name uses a lower-case r while the getter is getRPeakSensitivity, so code that
     * resolves setters by name must look for setrPeakSensitivity.
     */
    public void setrPeakSensitivity(int rPeakSensitivity) {
        this.rPeakSensitivity = rPeakSensitivity;
    }

    public int getRPeakSlopeSensitivity() {
        return rPeakSlopeSensitivity;
    }

    /**
     * The same lower-case r spelling applies here, paired with getRPeakSlopeSensitivity.
     */
    public void setrPeakSlopeSensitivity(int rPeakSlopeSensitivity) {
        this.rPeakSlopeSensitivity = rPeakSlopeSensitivity;
    }

    public int getPmProtectTime() {
        return pmProtectTime;
    }

    public void setPmProtectTime(int pmProtectTime) {
        this.pmProtectTime = pmProtectTime;
    }

    public int getPmSensitivity() {
        return pmSensitivity;
    }

    public void setPmSensitivity(int pmSensitivity) {
        this.pmSensitivity = pmSensitivity;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        // The printed label matches the class name, unlike the labels printed by the blue message
        // classes.
        return "MS12usbAnalysisInfoMessage{" +
                "analysisChannel=" + analysisChannel +
                ", pmSensitivity=" + pmSensitivity +
                ", pmProtectTime=" + pmProtectTime +
                ", pmHideSamples=" + pmHideSamples +
                ", rPeakSensitivity=" + rPeakSensitivity +
                ", rPeakSlopeSensitivity=" + rPeakSlopeSensitivity +
                '}';
    }
}
