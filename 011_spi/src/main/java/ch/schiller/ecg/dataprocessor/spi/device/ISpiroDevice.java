package ch.schiller.ecg.dataprocessor.spi.device;

/**
 * Spirometry device whose identification strings are only meaningful while connected.
 */
public interface ISpiroDevice extends IDataDevice {

  /**
   * Returns the device serial number.
   *
   * @return A String representing the serial number. Can be the empty string if device is not in
   *         connected state.
   */
  String getSerialNumber();

  /**
   * Returns the sensor version.
   *
   * @return A String representing the sensor version or the empty string if device is not
   *         in connected state.
   */
  String getSensorVersion();

  /**
   * If not already active, instruct the device to start the streaming of data.
   */
  void startStreaming();

  /**
   * If active, instruct the device to stop the streaming of data.
   */
  void stopStreaming();

}
