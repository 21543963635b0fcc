/*
 * Creates ECG, treadmill and bike devices without arguments; NIBP and SpO2 creation take a main
 * device.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

public interface IExerciseEcgDeviceFactory 
{
    IEcgDevice createExerciseEcgDevice();

    ITreadmillDevice createTreadmillDevice();

    IBikeDevice createBikeDevice();

    INibpDevice createNibpDevice(IDataDevice mainDevice);

    ISpo2Device createSpo2Device(IDataDevice mainDevice);
}
