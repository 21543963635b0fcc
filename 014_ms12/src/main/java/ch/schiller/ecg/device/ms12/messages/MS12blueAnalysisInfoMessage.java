/*
 * Mutable holder for four integer analysis settings, read back through matching getters. Every
 * field starts at 0 until its setter runs. Its type key is the fully qualified class name, so
 * receivers can dispatch on MESSAGE_TYPE.
 */
package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

public class MS12blueAnalysisInfoMessage implements IMessage {
    public static final String MESSAGE_TYPE = MS12blueAnalysisInfoMessage.class.getName();

    /**
     * Plain int fields with no range checks; any value passed to a setter is kept exactly as
     * given.
     */
    private int pmSensitivity;
    private int pmProtectTime;
    private int detectionSensitivity;
    private int slopeThreshold;

    public int getDetectionSensitivity() {
        return detectionSensitivity;
    }

    public void setDetectionSensitivity(int detectionSensitivity) {
        this.detectionSensitivity = detectionSensitivity;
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

    public int getSlopeThreshold() {
        return slopeThreshold;
    }

    public void setSlopeThreshold(int slopeThreshold) {
        this.slopeThreshold = slopeThreshold;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }

    @Override
    public String toString() {
        // The printed label is "AnalysisInfoMessage" without the class-name prefix, so log
        // searches must use that text.
        return "AnalysisInfoMessage{" +
                "pmSensitivity=" + pmSensitivity +
                ", pmProtectTime=" + pmProtectTime +
                ", detectionSensitivity=" + detectionSensitivity +
                ", slopeThreshold=" + slopeThreshold +
                '}';
    }
}
