/*
 * Adds load control to a data device. computeCheckedLoad validates a requested load before it is
 * sent.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.Objects;

public interface IBikeDevice extends IDataDevice
{
    /**
     * Output from which trend values of the bike can be consumed.
     */
    public static final String TREND_OUTPUT = "bike_trend";

    public void start();
    public void setLoad(LoadValue load);
    public LoadValue getLoad();
    public int getMaxLoad();

    /**
     * Throws for null, for a disconnected device, for any unit other than WATT, or for a value
     * above getMaxLoad; with a maximum of 400, a load of 400 W passes and 401 W fails. It returns
     * the same object unchanged.
     */
    public default LoadValue computeCheckedLoad(final LoadValue load)
    {
        Objects.requireNonNull(load);
        if (!isConnected())
        {
            throw new IllegalStateException("Load cannot be sent when not connected");
        }
        
        if (load.getUnit() != ELoadUnit.WATT)
        {
            throw new IllegalStateException("Load unit must be WATT");
        }
        
        if (load.getValue() > getMaxLoad())
        {
            throw new IllegalStateException("Load cannot exceed maximum load of device");
        }
        
        return load;
    }
}
