/*
 * Looks up data devices, their identifications, or one device by identification.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.Set;

public interface IDataDeviceProvider 
{
    Set<IDataDevice> getDataDevices();
    Set<DeviceIdentification> getDeviceIdentifications();
    IDataDevice getDataDevice(DeviceIdentification deviceId);
}
