package ch.schiller.ecg.dataprocessor.spi.device;

public interface ISpo2Device extends IDataDevice {

  /**
   * Output name under which SpO2 trend data is published.
   */
  String TREND_OUTPUT = "spo2_trend";

  /**
   * If not already active, instruct the device to start/stop the SpO2 finger placement detection.
   */
  void enableSpO2(boolean state);

}
