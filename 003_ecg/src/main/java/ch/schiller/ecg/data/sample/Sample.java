package ch.schiller.ecg.data.sample;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The Sample class represents an immutable unit containing the actual value of the signal together with the state.
 * The state can give information about the processing sample in a decoded byte, e.g.<br/>
 * If the value was corrected to prevent disturbances;<br/>
 * If the signal was created by simulation or holds square stimulation;<br/>
 * If the signal represents an error state which is used e.g. if the sensor was disconnected from the
 * measurement object.
 */
@ParametersAreNonnullByDefault
public final class Sample
{
    /** a byte-mask bit for the state which defines that the sample is created by simulation */
    public static final byte MASK_SIMULATION_DATA = (byte) 0x80; // 0b1000_0000
    /** a byte-mask bit for the state which defines that the sample was corrected or averaged */
    public static final byte MASK_ARTIFICIAL_DATA = 0x40; // 0b0100_0000
    /** a byte-mask which can distinguish the sample between six states starting with 0 and ending with 5 */
    public static final byte MASK_STATE_ID = 0x3F; // 0b0011_1111

    /** a state which is used for samples with a valid state */
    public static final byte STATE_OK = 0;
    /** a state which is used for samples with an invalid state */
    public static final byte STATE_INVALID_DATA = 1;
    /** a state which is used in the case that the sensor is disconnected */
    public static final byte STATE_SENSOR_OFF = 2;
    /** a state which is used in the case, as long as the signal is reaching its stable state */
    public static final byte STATE_SIGNAL_OFF = 3;
    /** a state which is used in the case, if during the measurement the signal gets weak */
    public static final byte STATE_SIGNAL_WEAK = 4;
    /** a state which is used, if the data-processing is reset to its saved state */
    public static final byte STATE_RESET = 5;


    private final int value;
    private final byte state;

    /**
     * Will create a new immutable sample with the given sample value ans associated state.
     * @param value the sample value
     * @param state the state, provided for the {@link Sample#STATE_OK}, which also can be masked by
     * {@link #MASK_STATE_ID}, {@link #MASK_ARTIFICIAL_DATA} and {@link #MASK_SIMULATION_DATA}
     */
    public Sample(int value, byte state)
    {
        // Stores the state as given; flag bits and state id are not checked or separated here.
        this.value = value;
        this.state = state;
    }

    /**
     * Will create a new sample with the same state and another sample value
     * @param newValue the sample value for the new sample
     * @return a new immutable {@link Sample}
     */
    @Nonnull
    public Sample derive(int newValue)
    {
        return new Sample(newValue, state);
    }

    /**
     * Will create a new sample with the same value and another state
     * @param newState the state for the new sample
     * @return a new immutable {@link Sample}
     */
    @Nonnull
    public Sample derive(byte newState)
    {
        return new Sample(value, newState);
    }

    public byte getState()
    {
        return state;
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        // Exact class comparison; the class is final, so no subclass can be equal.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final Sample other = (Sample)obj;
        if (this.value != other.value)
        {
            return false;
        }
        if (this.state != other.state)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Combines both fields so samples equal under equals get equal hashes; the state byte adds
        // in as a signed value.
        hash = 73 * hash + value;
        hash = 73 * hash + state;
        return hash;
    }

    @Override
    public String toString()
    {
        return "Sample{value=" + value + ",state=" + state + '}';
    }

    /**
     * Returns if the masked state id is set to {@link #STATE_OK} or any other state which is possible to define
     * @param state the state to check, if any fault is the case
     * @return {@code true} if the masked state id equals {@link #STATE_OK}, {@code false} otherwise
     */
    public static boolean isStateOK(byte state)
    {
        // Only the low six bits decide the state, so simulation and artificial flags do not make a
        // sample fail this check.
        return (state & MASK_STATE_ID) == STATE_OK;
    }
}
