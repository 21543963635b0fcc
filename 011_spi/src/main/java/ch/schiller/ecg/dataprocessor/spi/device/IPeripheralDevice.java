package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.dataprocessor.spi.IErrorHandler;

/**
 * Contract shared by all peripheral devices: connect, disconnect, connection state query and an
 * error handler for asynchronous failures.
 */
public interface IPeripheralDevice {

  /**
   * Establish a connection with a device. All required resources to communicate with the device
   * are released when invoking other methods like disconnect() or if a (critical) error occurs.
   */
  void connect();

  DeviceIdentification getDeviceId();

  /**
   * Close any resources and disconnect from the device.
   */
  void disconnect();

  /**
   * Determine whether this device is currently connected.
   *
   * @return true if the device is in connected state, otherwise false.
   */
  boolean isConnected();

  /**
   * The handler receives errors that occur outside the caller's thread, such as during streaming.
   */
  void setErrorHandler(IErrorHandler errorHandler);
}
