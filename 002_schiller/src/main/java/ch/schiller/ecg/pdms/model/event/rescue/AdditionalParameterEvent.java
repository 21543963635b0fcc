/*
 * An unchangeable Event of type ADDITIONAL_PARAMETER that records a parameter type and its new
 * state at a timestamp. shiftBy returns a new event moved in time and leaves this one as it is.
 * equals and hashCode add state and type on top of the base Event comparison.
 */
package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAdditionalParameterState;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAdditionalParameterType;

import java.util.Objects;

/**
 * Immutable event recording an additional monitoring parameter (such as SpO2 or CO2) changing its state.
 */
public final class AdditionalParameterEvent extends Event {
    private final EAdditionalParameterState state;
    private final EAdditionalParameterType type;

    public AdditionalParameterEvent(int timestamp, EAdditionalParameterState state, EAdditionalParameterType type) {
        super(EEventType.ADDITIONAL_PARAMETER, timestamp);
        this.state = state;
        this.type = type;
    }

    public EAdditionalParameterState getState() {
        return state;
    }

    public EAdditionalParameterType getType() {
        return type;
    }

    @Override
    public Event shiftBy(int milliseconds) {
        // Shifting is plain int addition: timestamp 1000 shifted by -250 gives 750, and a sum past
        // Integer.MAX_VALUE wraps to a negative value.
        return new AdditionalParameterEvent(getTimestamp() + milliseconds, state, type);
    }

    @Override
    public int hashCode() {
        // Starts from the base hash and folds in each field with factor 89; a null state or type
        // adds 0 through Objects.hashCode.
        int hash = super.hashCode();
        hash = 89 * hash + Objects.hashCode(this.state);
        hash = 89 * hash + Objects.hashCode(this.type);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AdditionalParameterEvent other = (AdditionalParameterEvent) obj;
        // Enum constants are single instances, so == is a correct comparison; the cheap field
        // checks run before the base class check.
        if (this.state != other.state) {
            return false;
        }
        if (this.type != other.type) {
            return false;
        }
        // The event type and timestamp comparison is left to Event.equals.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "AdditionalParameterEvent{" + "eventType=" + getEventType() + ", timestamp=" + getTimestamp() + ", state=" + state + ", type=" + type + '}';
    }

}
