/*
 * ECG device operations: serial number and license setting, wake-up, pacemaker protection state,
 * an event callback and starting or stopping streaming. The amplifier type defaults to Undefined.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import java.util.function.Consumer;

public interface IEcgDevice extends IDataDevice
{
    boolean setSerialNumber(int serialNumber) throws InterruptedException;

    boolean setLicense(String license) throws InterruptedException;

    void wakeUp();

    boolean supportPaceMakerProtectionStateChange();
    void setPaceMakerProtectionState(boolean enabled);
    void setOnPaceMakerProtectionStateChange(Consumer<Boolean> onSetPaceMakerProtection);

    void setEventCallback(IMessageCallback eventCallback);

    default EAmplifierType getAmplifierType() 
    { 
        return EAmplifierType.Undefined; 
    }

    void startStreaming();
    void stopStreaming();
}
