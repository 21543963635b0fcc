/*
 * Supplies a spirometry device through its one abstract method, so a lambda can serve as the
 * factory.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

@FunctionalInterface
public interface ISpirometryDeviceFactory {
  ISpiroDevice createSpiroDevice();
}
