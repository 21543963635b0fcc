/*
 * Orders data devices by display name, ignoring case, and places null devices and devices without
 * a display name before all named ones.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.Comparator;

public class DataDeviceComparator implements Comparator<IDataDevice>
{
    @Override
    public int compare(final IDataDevice a, final IDataDevice b)
    {
        // Nulls and devices without display names all compare as equal to each other.
        if (a == b)
        {
            return 0;
        }
        else if (a == null || a.getDeviceId().getDisplayName() == null)
        {
            // Returns -1 when only a lacks a name, e.g. a null device against one named "Bike", so
            // unnamed entries sort first.
            return (b == null || b.getDeviceId().getDisplayName() == null) ? 0 : -1;
        }
        else if (b == null || b.getDeviceId().getDisplayName() == null)
        {
            return 1;
        }
        else return a.getDeviceId().getDisplayName().compareToIgnoreCase(b.getDeviceId().getDisplayName());
    }
}
