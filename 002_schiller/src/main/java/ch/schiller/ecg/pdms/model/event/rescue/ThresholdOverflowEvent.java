package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EThresholdOverflowParameter;

import java.util.Objects;

/**
 * Event which states that one of the parameters of a parameter message
 * ({@link ch.schiller.ecg.pdms.model.message.rescue.Parameters} or
 * {@link ch.schiller.ecg.pdms.model.message.rescue.ParametersAdditional})
 * has exceeded the value thresholds.
 * 
 */
public class ThresholdOverflowEvent extends Event {
    /**
     * Sentinel stored in value or a limit when the measurement is missing. It is 32767, the
     * largest short, so callers must test for it before any range comparison.
     */
    public static final short VALUE_NOT_AVAILABLE = 0x7FFF;

    /**
     * Parameter the threshold has been exceeded for
     */
    private final EThresholdOverflowParameter parameter;
    
    /**
     * Actual parameter value (value was not between limits)
     */
    private final short value;
    /**
     * Low threshold
     */
    private final short limitLow;
    /**
     * High threshold
     */
    private final short limitHigh;
    
    /**
     * Nothing here checks that value lies outside limitLow..limitHigh; the constructor stores
     * whatever it is given.
     */
    public ThresholdOverflowEvent(int timestamp, EThresholdOverflowParameter parameter,
            short value, short limitLow, short limitHigh) {
        super(EEventType.THRESHOLD_OVERFLOW, timestamp);
        this.parameter = parameter;
        this.value = value;
        this.limitLow = limitLow;
        this.limitHigh = limitHigh;
    }

    /**
     * Returns the parameter for which the thresholds have been exceeded.
     * 
     * @return
     */
    public EThresholdOverflowParameter getParameter() {
        return parameter;
    }

    /**
     * Returns the actual value of the parameter. This value was not between the
     * low and high threshold.
     * 
     * @return
     */
    public short getValue() {
        return value;
    }

    /**
     * Returns the low threshold that has been exceeded. Only relevant if the
     * actual value is below this threshold.
     * 
     * @return
     */
    public short getLimitLow() {
        return limitLow;
    }

    /**
     * Returns the high threshold that has been exceeded. Only relevant if the
     * actual value exceeds this threshold.
     * 
     * @return
     */
    public short getLimitHigh() {
        return limitHigh;
    }

    /**
     * Returns a copy moved in time; parameter, value and both limits are carried over unchanged.
     */
    @Override
    public Event shiftBy(int milliseconds) {
        return new ThresholdOverflowEvent(getTimestamp() + milliseconds,
                getParameter(), getValue(), getLimitLow(), getLimitHigh());
    }
    
    /**
     * Parameter goes in through Objects.hashCode, which yields 0 when it is null, instead of
     * throwing.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 97 * hash + Objects.hashCode(this.parameter);
        hash = 97 * hash + this.value;
        hash = 97 * hash + this.limitLow;
        hash = 97 * hash + this.limitHigh;
        return hash;
    }

    /**
     * Exact class match is required; enum parameter compares by reference, then the three shorts,
     * then the base event fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ThresholdOverflowEvent other = (ThresholdOverflowEvent) obj;
        if (this.parameter != other.parameter) {
            return false;
        }
        if (this.value != other.value) {
            return false;
        }
        if (this.limitLow != other.limitLow) {
            return false;
        }
        if (this.limitHigh != other.limitHigh) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "ThresholdOverflowEvent{" 
                + "eventType=" + getEventType()
                + ", timestamp=" + getTimestamp()
                + ", parameter=" + parameter
                + ", value=" + value
                + ", limitLow=" + limitLow
                + ", limitHigh=" + limitHigh + '}';
    }
}
