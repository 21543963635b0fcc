/*
 * Immutable event carrying a battery level enum as the result of a battery test. shiftBy returns a
 * moved copy typed as BatteryTestEvent. Equality and hashing extend Event's with the level.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EBatteryLevel;

import java.util.Objects;

/**
 * Battery Test Event
 */
public class BatteryTestEvent extends Event {

    /**
     * A null level passes through hashCode and equals without failing, because both tolerate null.
     */
    private final EBatteryLevel batteryTest;

    public BatteryTestEvent(int timestamp, EBatteryLevel batteryTest) {
        super(EEventType.BATTERY_TEST, timestamp);
        this.batteryTest = batteryTest;
    }

    /**
     * Battery charged/discharged
     *
     * @return Battery test
     */
    public EBatteryLevel getBatteryTestResult() {
        return batteryTest;
    }

    @Override
    public BatteryTestEvent shiftBy(int millis) {
        return new BatteryTestEvent(getTimestamp() + millis, getBatteryTestResult());
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Objects.hashCode gives 0 for a null level, so super hash 2 with null yields 146.
        hash = 73 * hash + Objects.hashCode(this.batteryTest);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BatteryTestEvent other = (BatteryTestEvent) obj;
        // Identity comparison suffices for enum constants.
        if (this.batteryTest != other.batteryTest) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "BatteryTestEvent{" +
                "eventType=" + getEventType() +
                ", timestamp=" + getTimestamp() +
                ", batteryTest=" + batteryTest +
                '}';
    }
}
