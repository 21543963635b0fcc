/*
 * A payload-free event that only marks that one of 18 listed event types happened at a timestamp.
 * The constructor rejects any type outside SUPPORTED_TYPES, and shiftBy rebuilds the event through
 * that constructor with the same type. The class adds no fields, so it keeps Event's equals and
 * hashCode.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerEvent extends Event {

    /**
     * Made unmodifiable at the end of the static block. A new marker type has to be added there,
     * or the constructor rejects it.
     */
    private static final List<EEventType> SUPPORTED_TYPES;

    static {
        final List<EEventType> supportedTypes = new ArrayList<>();
        supportedTypes.add(EEventType.DEVICE_OFF);
        supportedTypes.add(EEventType.DEVICE_ON);
        supportedTypes.add(EEventType.BATTERY_LOW);
        supportedTypes.add(EEventType.CARD_INSERTION);
        supportedTypes.add(EEventType.APNEA);
        supportedTypes.add(EEventType.ANALYSIS_RECOMMENDED);
        supportedTypes.add(EEventType.ANALYSIS_BUTTON);
        supportedTypes.add(EEventType.ANALYSIS_START);
        supportedTypes.add(EEventType.ELECTRODES_FAILURE_START);
        supportedTypes.add(EEventType.ELECTRODES_FAILURE_END);
        supportedTypes.add(EEventType.ANALYSIS_END);
        supportedTypes.add(EEventType.START_CC);
        supportedTypes.add(EEventType.START_CC_FEEDBACK);
        supportedTypes.add(EEventType.START_CC_IMPEDANCE);
        supportedTypes.add(EEventType.DEFI_ELECTRODE_DISCONNECTED);
        supportedTypes.add(EEventType.CHARGE_END);
        supportedTypes.add(EEventType.RESUSCITATION_START);
        supportedTypes.add(EEventType.RESUSCITATION_END);
        SUPPORTED_TYPES = Collections.unmodifiableList(supportedTypes);
    }

    /**
     * The list holds no null, so a null type also fails contains and throws here, unless Event's
     * constructor fails first. The exception message names the rejected type.
     */
    public MarkerEvent(final EEventType eventType, final int timestamp) {
        super(eventType, timestamp);
        if (!MarkerEvent.SUPPORTED_TYPES.contains(eventType)) {
            throw new IllegalArgumentException("Unsupported eventtype for MarkerEvent: " + eventType);
        }
    }

    /**
     * For example, a DEVICE_ON marker at 10 shifted by 5 becomes a new DEVICE_ON marker at 15.
     */
    @Override
    public Event shiftBy(final int milliseconds) {
        return new MarkerEvent(this.getEventType(), this.getTimestamp() + milliseconds);
    }

    @Override
    public String toString() {
        return "MarkerEvent{" + "eventType=" + this.getEventType() + ", timestamp=" + this.getTimestamp() + '}';
    }
    
}
