package ch.schiller.ecg.pdms.model.event.rescue;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ETestResult;

import java.util.Objects;

/**
 * Event reporting the outcome of a defibrillator test, comparing the energy set for the test with
 * the energy delivered.
 */
public class TestResultEvent extends Event {
    // Amount of energy set for defibrillator test in Joule
    private final short energyExpected;
    // Amount of energy that was delivered during defibrillator test in Joule
    private final short energyActual;
    // Max leak current in A
    private final short current;
    private final ETestResult testResult;    
    
    /**
     * Parameter order matches field order; energyExpected and energyActual are both short and easy
     * to swap unnoticed.
     */
    public TestResultEvent(int timestamp, short energyExpected,
            short energyActual, short current, ETestResult testResult) {
        super(EEventType.DEFIBRILLATOR_TEST, timestamp);
        this.energyExpected = energyExpected;
        this.energyActual = energyActual;
        this.current = current;
        this.testResult = testResult;
    }

    /**
     * Returns the energy expected to be delivered during defibrillator test in
     * Joule
     * 
     * @return
     */
    public short getEnergyExpected() {
        return energyExpected;
    }

    /**
     * Returns the energy actually delivered in Joule.
     * 
     * @return
     */
    public short getEnergyActual() {
        return energyActual;
    }

    /**
     * Returns the max leak current in A.
     * 
     * @return
     */
    public short getCurrent() {
        return current;
    }

    /**
     * Returns the result of the test.
     * 
     * @return
     */
    public ETestResult getTestResult() {
        return testResult;
    }
    
    /**
     * Builds a new event shifted in time with all other values copied, leaving this instance
     * unchanged.
     */
    @Override
    public Event shiftBy(int milliseconds) {
        return new TestResultEvent(getTimestamp() + milliseconds,
                getEnergyExpected(), getEnergyActual(), getCurrent(), getTestResult());
    }

    /**
     * Every field compared in equals is mixed in, keeping equal events in the same hash bucket.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = 47 * hash + this.energyExpected;
        hash = 47 * hash + this.energyActual;
        hash = 47 * hash + this.current;
        hash = 47 * hash + Objects.hashCode(this.testResult);
        return hash;
    }

    /**
     * Same-class check via getClass, so subclasses never compare equal. Base fields such as
     * timestamp are checked last by the superclass.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TestResultEvent other = (TestResultEvent) obj;
        if (this.energyExpected != other.energyExpected) {
            return false;
        }
        if (this.energyActual != other.energyActual) {
            return false;
        }
        if (this.current != other.current) {
            return false;
        }
        // Objects.equals treats two null results as equal and never throws on null.
        if (!Objects.equals(this.testResult, other.testResult)) {
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return "TestResultEvent{" + 
                "eventType=" + getEventType() +
                ", timestamp=" + getTimestamp() + 
                ", energyExpected=" + energyExpected +
                ", energyActual=" + energyActual +
                ", current=" + current + 
                ", testResult=" + testResult + '}';
    }
}
