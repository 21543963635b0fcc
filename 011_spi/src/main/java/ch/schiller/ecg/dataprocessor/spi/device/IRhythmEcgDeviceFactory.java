/*
 * Supplies a rhythm ECG device through its one abstract method, so a lambda can serve as the
 * factory.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

@FunctionalInterface
public interface IRhythmEcgDeviceFactory {
  IEcgDevice createRhythmEcgDevice();
}
