/*
 * Contract to register devices with their profiles, start and stop acquisition, and give access to
 * the error handler.
 */
package ch.schiller.ecg.dataprocessor.spi;

import ch.schiller.ecg.dataprocessor.spi.device.IDataDevice;

public interface IAcquisitionContext
{

    IErrorHandler getErrorHandler();

    void addDevice(IDataDevice device, DataDeviceProfile deviceProfile);

    boolean isRunning();

    void start();

    void stop();

}
