/*
 * An immutable event of type DEVICE_INFOS that records a device status snapshot at a timestamp:
 * the auto-test result, the device alarm, the battery level, the host major and minor version, and
 * the language. The constructor sets every field once. shiftBy is the only way to move the event
 * in time, and it builds a new instance with the same payload. equals and hashCode extend Event's
 * own with all six fields, and toString prints them after the type and timestamp.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAutoTestResult;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EDefibrillatorLanguage;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EDeviceAlarm;

import java.util.Objects;

public class DeviceInfoEvent extends Event {

    private final EAutoTestResult autoTestResult;
    private final EDeviceAlarm deviAlarm;
    private final short batteryLevel;
    private final short hostVersionMajor;
    private final short hostVersionMinor;
    private final EDefibrillatorLanguage language;

    /**
     * The event type is fixed to DEVICE_INFOS, so callers pass only the timestamp and the payload.
     * No argument is checked, so null enums and any short values are stored as given.
     */
    public DeviceInfoEvent(final int timestamp, final EAutoTestResult autoTestResult, final EDeviceAlarm deviAlarm,
                           final short batteryLevel, final short hostVersionMajor, final short hostVersionMinor,
                           final EDefibrillatorLanguage language) {
        super(EEventType.DEVICE_INFOS, timestamp);
        this.autoTestResult = autoTestResult;
        this.deviAlarm = deviAlarm;
        this.batteryLevel = batteryLevel;
        this.hostVersionMajor = hostVersionMajor;
        this.hostVersionMinor = hostVersionMinor;
        this.language = language;
    }

    public EAutoTestResult getAutoTestResult() {
        return this.autoTestResult;
    }

    public EDeviceAlarm getDeviAlarm() {
        return this.deviAlarm;
    }

    public short getBatteryLevel() {
        return this.batteryLevel;
    }

    public short getHostVersionMajor() {
        return this.hostVersionMajor;
    }

    public short getHostVersionMinor() {
        return this.hostVersionMinor;
    }

    public EDefibrillatorLanguage getLanguage() {
        return this.language;
    }

    /**
     * Returns a copy whose timestamp is moved by the given milliseconds, and a negative value
     * moves it earlier. This instance stays unchanged because every field is final. For example,
     * timestamp 1000 shifted by 250 gives a new event at 1250 with an identical payload.
     */
    @Override
    public Event shiftBy(final int milliseconds) {
        return new DeviceInfoEvent(this.getTimestamp() + milliseconds, this.getAutoTestResult(), this.getDeviAlarm(), this.getBatteryLevel(), this.getHostVersionMajor(), this.getHostVersionMinor(), this.getLanguage());
    }

    /**
     * Folds each field into Event's hash with multiplier 67. A null enum adds 0 through
     * Objects.hashCode, and shorts widen to int. For example, with a super hash of 1 and a null
     * autoTestResult, the first step gives 67 * 1 + 0 = 67.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 67 * hash + Objects.hashCode(this.autoTestResult);
        hash = 67 * hash + Objects.hashCode(this.deviAlarm);
        hash = 67 * hash + this.batteryLevel;
        hash = 67 * hash + this.hostVersionMajor;
        hash = 67 * hash + this.hostVersionMinor;
        hash = 67 * hash + Objects.hashCode(this.language);
        return hash;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a DeviceInfoEvent.
     * Enum fields compare by identity, which is exact for enum constants. Event's comparison runs
     * only after every payload field matches.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final DeviceInfoEvent other = (DeviceInfoEvent) obj;
        if (this.autoTestResult != other.autoTestResult) {
            return false;
        }
        if (this.deviAlarm != other.deviAlarm) {
            return false;
        }
        if (this.batteryLevel != other.batteryLevel) {
            return false;
        }
        if (this.hostVersionMajor != other.hostVersionMajor) {
            return false;
        }
        if (this.hostVersionMinor != other.hostVersionMinor) {
            return false;
        }
        if (this.language != other.language) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "DeviceInfoEvent{" + "eventType=" + this.getEventType() + ", timestamp=" + this.getTimestamp() + ", autoTestResult=" + this.autoTestResult + ", deviAlarm=" + this.deviAlarm + ", batteryLevel=" + this.batteryLevel + ", hostVersionMajor=" + this.hostVersionMajor + ", hostVersionMinor=" + this.hostVersionMinor + ", language=" + this.language + '}';
    }
    
}
