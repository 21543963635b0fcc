/*
 * Plain model of a message logged by a device, with short and full text, log time, subject, level
 * and the device that sent it. The constructor assigns a random UUID as id, and equality and
 * hashing use only that id. Two messages with the same text and time therefore stay distinct.
 */
package ch.schiller.devicemanagement.model;

import ch.schiller.ecg.pdms.model.EMessageLevel;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.UUID;

/**
 * A message a device logged. Equality and hash use only the id.
 */
public class DeviceMessage {

    private String id;
    private String shortMessage;
    private String message;
    /**
     * Keeps the zone as well as the instant; comparing with toInstant checks only the moment.
     */
    private ZonedDateTime logTime;
    /**
     * Stored as given; setting it changes nothing on the device.
     */
    private Device device;
    private EMessageSubject subject;
    private EMessageLevel level;

    public DeviceMessage() {
        id = UUID.randomUUID().toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ZonedDateTime getLogTime() {
        return logTime;
    }

    public void setLogTime(ZonedDateTime logTime) {
        this.logTime = logTime;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public EMessageSubject getSubject() {
        return subject;
    }

    public void setSubject(EMessageSubject subject) {
        this.subject = subject;
    }

    public EMessageLevel getLevel() {
        return level;
    }

    public void setLevel(EMessageLevel level) {
        this.level = level;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The class must match exactly, and ids are compared with Objects.equals, so two null ids
        // are equal.
        return Objects.equals(this.id, ((DeviceMessage) obj).id);
    }

    @Override
    public int hashCode() {
        // 265 plus the hash of the id; keep the id fixed while the message is in a hash-based
        // collection.
        return 53 * 5 + Objects.hashCode(this.id);
    }
}
