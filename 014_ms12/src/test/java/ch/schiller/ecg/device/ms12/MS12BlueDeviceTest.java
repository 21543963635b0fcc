/*
 * Runs the Bluetooth flavour of the MS12 device against the simulated recorder over a piped
 * connection, and checks the Bluetooth device factory on a machine without a Bluetooth stack. The
 * pipe factory, profile choice, waiting for ECG and peak measurement are shared with
 * MS12DeviceTest.
 */
package ch.schiller.ecg.device.ms12;

import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.dataprocessor.DeviceAcquisitionContext;
import ch.schiller.ecg.dataprocessor.destination.CachingDestinationManager;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.PipedDeviceConnection;
import ch.schiller.ecg.device.simulator.MS12Recorder;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static ch.schiller.ecg.device.ms12.MS12DeviceTest.*;
import static org.junit.jupiter.api.Assertions.*;

class MS12BlueDeviceTest {

    @Test
    void bluetoothRecorderWakesUpAndStreams() throws Exception {
        final PipedDeviceConnection pipe = new PipedDeviceConnection("ms12blue", true);
        // The simulated recorder, in its BLUE flavour, answers on the other end of the pipe.
        final MS12Recorder recorder = new MS12Recorder(pipe.getOtherDeviceConnection(), MS12Recorder.EFlavour.BLUE);
        final MS12Device device = MS12Device.createBlueDevice(new DeviceIdentification("MS-12blue", "Blu-123456", "sim"), pipe);
        final DeviceAcquisitionContext context = new DeviceAcquisitionContext(STORE);
        context.addDevice(device, standard(device));
        final CachingDestinationManager storage = new CachingDestinationManager();
        context.putDestinationManager(EDestination.STORAGE, storage);
        context.start();
        try {
            // The device is woken up before streaming is started.
            device.wakeUp();
            device.startStreaming();
            final ISampleList2D ecg = awaitEcg(storage, 1000);
            // The lead II peak must be within 60 of 1200.
            assertEquals(1200, peak(ecg), 60);
            assertTrue(recorder.isStreaming());
        } finally {
            context.stop();
            // The recorder is closed only after the acquisition context has stopped.
            recorder.close();
        }
    }

    @Test
    void factoryWithoutABluetoothStack() {
        // no Bluetooth adapter here, and BlueCove's emulator does not serve with BlueCove 2.1.1
        final MS12blueDeviceFactory factory = MS12blueDeviceFactory.getInstance();
        // Without a stack the factory reports it as unavailable and finds no paired devices.
        assertFalse(factory.isBluetoothStackAvailable());
        assertTrue(factory.lookupPairedDevices().isEmpty());
        final DeviceIdentification id = new DeviceIdentification("MS-12blue", "Blu-000001", "0123456789AB",
                Map.of(MS12blueDeviceFactory.MS12BLUE_PROP_URL, "btspp://0123456789AB:1;authenticate=true;encrypt=false;master=true"));
        final MS12Device device = factory.getDeviceInstance(id);
        // Asking again with the same identification returns the same device instance, which is not
        // yet connected.
        assertSame(device, factory.getDeviceInstance(id));
        assertFalse(device.isConnected());
        // An identification with the USB model name is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> factory.getDeviceInstance(new DeviceIdentification("MS-12USB", "x", "y")));
    }
}
