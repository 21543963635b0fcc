package ch.schiller.ecg.dataprocessor.spi.device;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A value with its unit as set on or read from an ergometer: a bike load, a treadmill speed or a
 * treadmill elevation.
 */
@Immutable
public final class LoadValue
{
    private final double value;
    private final ELoadUnit unit;

    /**
     * The value is not range-checked here; each device decides which values and units it accepts.
     */
    public LoadValue(final double value, @Nonnull final ELoadUnit unit)
    {
        this.value = value;
        this.unit = unit;
    }

    public double getValue()
    {
        return value;
    }

    @Nonnull
    public ELoadUnit getUnit()
    {
        return unit;
    }
}
