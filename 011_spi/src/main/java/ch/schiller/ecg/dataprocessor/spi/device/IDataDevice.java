package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;

import java.util.Set;

/**
 * A peripheral device that offers selectable profiles and channel buffers as data sources.
 */
public interface IDataDevice extends IPeripheralDevice 
{
    Set<DataDeviceProfile> getProfiles();
    
    /**
     * Activate the given profile of the device.
     * 
     * @param profile device profile
     */
    void activateProfile(DataDeviceProfile profile);

    /**
     * Returns the data sources of the device.
     * 
     * @return returns the data sources of the device
     */
    Set<IChannelBuffer> getDataSources();
}
