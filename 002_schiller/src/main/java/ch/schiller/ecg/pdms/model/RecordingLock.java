/*
 * Describes who holds a recording lock: a validity flag, the user, the device id and the time it
 * was taken. Unlike the id-based model classes, equals and hashCode use all four fields. Two locks
 * from the same user and device with different timestamps are therefore different. clone is a
 * plain field copy, and since every field is a primitive, a String or a ZonedDateTime, the copy
 * shares nothing mutable.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.commons.ICloneable;

import java.time.ZonedDateTime;
import java.util.Objects;

/**
 * Lock of a recording held by a user on a device. Equality compares all fields.
 */
public class RecordingLock implements ICloneable<RecordingLock> {

    /**
     * A new lock has valid set to false until setValid is called.
     */
    private boolean valid;
    private String user;
    private String deviceId;
    private ZonedDateTime timestamp;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public ZonedDateTime getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(ZonedDateTime timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public RecordingLock clone() {
        try {
            return (RecordingLock) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new UnsupportedOperationException(ex);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final RecordingLock other = (RecordingLock) obj;
        // The flag is compared with ==; the other fields use Objects.equals, so two null users or
        // device ids count as equal.
        return valid == other.valid && Objects.equals(user, other.user) && Objects.equals(deviceId, other.deviceId)
                && Objects.equals(timestamp, other.timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(valid, user, deviceId, timestamp);
    }

    @Override
    public String toString() {
        return "RecordingLock{valid=" + valid + ",user=" + user + ",deviceId=" + deviceId + ",timestamp=" + timestamp + '}';
    }
}
