/*
 * Tests the USB MS12 device against the simulated recorder on the other end of a pipe. It covers
 * the sampling frequency switch, streaming into an acquisition context that stores every channel,
 * pacemaker protection and button events, request and reply messages for settings, and writing the
 * serial number and license. The pipe factory, profile choice, waiting for ECG and peak helpers
 * are shared with the Bluetooth test.
 */
package ch.schiller.ecg.device.ms12;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.dataprocessor.DeviceAcquisitionContext;
import ch.schiller.ecg.dataprocessor.destination.CachingDestinationManager;
import ch.schiller.ecg.dataprocessor.factory.NoOpProcessor;
import ch.schiller.ecg.dataprocessor.pipe.DataPipeBuilder;
import ch.schiller.ecg.dataprocessor.pipe.IDataPipeFactory;
import ch.schiller.ecg.dataprocessor.spi.ChannelMetaData;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.EDataType;
import ch.schiller.ecg.dataprocessor.spi.EDestination;
import ch.schiller.ecg.dataprocessor.spi.device.DeviceIdentification;
import ch.schiller.ecg.dataprocessor.spi.device.PipedDeviceConnection;
import ch.schiller.ecg.dataprocessor.spi.device.messages.AckMessage;
import ch.schiller.ecg.device.ms12.messages.MS12usbButtonMessage;
import ch.schiller.ecg.device.ms12.messages.MS12usbSettingsInfoMessage;
import ch.schiller.ecg.device.ms12.messages.SetFilterOrderMessage;
import ch.schiller.ecg.device.ms12.messages.SetPMDetectionMessage;
import ch.schiller.ecg.device.simulator.MS12Recorder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MS12DeviceTest {

    /** Each channel straight to storage. */
    static final IDataPipeFactory STORE = (source, context) -> new DataPipeBuilder(source, context)
            .attach(null, new NoOpProcessor()).toDestination(NoOpProcessor.CHANNEL_DATA, EDestination.STORAGE).build();

    /**
     * Picks the Standard12 profile; orElseThrow fails the test with NoSuchElementException if the
     * device offers none.
     */
    static DataDeviceProfile standard(MS12Device device) {
        return device.getProfiles().stream().filter(p -> p.getLeadConfiguration() == ELeadConfiguration.Standard12).findFirst().orElseThrow();
    }

    /** Waits for a second of ECG and returns the stored wave data. */
    static ISampleList2D awaitEcg(CachingDestinationManager storage, int samples) throws InterruptedException {
        // Polls every 20 ms, for up to 10 seconds, until any wave-data channel holds at least the
        // given number of samples, and returns the first such channel found.
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (true) {
            for (ChannelMetaData channel : storage.getChannelInfos()) {
                if (channel.getDataType() == EDataType.WAVEDATA && storage.getData(channel).getSampleCount() >= samples) {
                    return storage.getData(channel);
                }
            }
            assertTrue(System.nanoTime() < end, "no ECG stored");
            Thread.sleep(20);
        }
    }

    /** Largest R wave of lead II after the first second. */
    static int peak(ISampleList2D ecg) {
        final int lead = ecg.getMetaData().getSignalIdx(EECGSignal.ECG_II);
        // Starting at MIN_VALUE lets any sample replace it, so an empty second half would return
        // MIN_VALUE.
        int max = Integer.MIN_VALUE;
        // Only the second half is scanned; with 1000 samples that is samples 500 to 999.
        for (int i = ecg.getSampleCount() / 2; i < ecg.getSampleCount(); i++) {
            max = Math.max(max, ecg.getValue(i, lead));
        }
        return max;
    }

    @Test
    void usbRecorderStreamsIntoAnAcquisitionAndTakesItsSettings() throws Exception {
        final PipedDeviceConnection pipe = new PipedDeviceConnection("ms12", true);
        final MS12Recorder recorder = new MS12Recorder(pipe.getOtherDeviceConnection(), MS12Recorder.EFlavour.USB);
        final MS12Device device = MS12Device.createUsbDevice(new DeviceIdentification("MS-12USB", "MS-12 USB", "sim"), pipe);
        // By default every profile streams its wave data at 1000 Hz.
        assertTrue(device.getProfiles().stream().allMatch(p -> p.getDataSourceMetaData(EDataType.WAVEDATA).getSampleDataInfo().getSamplingFrequency() == SamplingFrequency._1000HZ));
        // After switching 1 kHz mode off, the Standard12 profile reports 500 Hz, so the profile is
        // added to the context only after the switch.
        device.set1kHzMode(false);
        assertEquals(SamplingFrequency._500HZ, standard(device).getDataSourceMetaData(EDataType.WAVEDATA).getSampleDataInfo().getSamplingFrequency());

        final DeviceAcquisitionContext context = new DeviceAcquisitionContext(STORE);
        context.addDevice(device, standard(device));
        final CachingDestinationManager storage = new CachingDestinationManager();
        context.putDestinationManager(EDestination.STORAGE, storage);
        final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
        // A single queue collects the protection states and the device's event messages, so every
        // poll below can receive either kind.
        device.setEventCallback(events::add);
        // the device holds the listener weakly
        final Consumer<Boolean> onProtectionChange = events::add;
        device.setOnPaceMakerProtectionStateChange(onProtectionChange);
        context.start();
        try {
            device.startStreaming();
            final ISampleList2D ecg = awaitEcg(storage, 1000);
            // the R wave of the recorder's beat is 1200 uV in lead II
            assertEquals(1200, peak(ecg), 60);
            assertTrue(storage.getChannelInfos().stream().anyMatch(c -> c.getDataType() == EDataType.NUMERIC));
            // streaming starts with the pacemaker protection switched off
            assertEquals(Boolean.FALSE, events.poll(5, TimeUnit.SECONDS));
            assertFalse(recorder.isPmProtection());
            // Clearing the queue makes the next poll see only the state change caused by the call
            // below.
            events.clear();
            device.setPaceMakerProtectionState(true);
            assertEquals(Boolean.TRUE, events.poll(5, TimeUnit.SECONDS));
            assertTrue(recorder.isPmProtection());
            // Using the listener here keeps it reachable until this point.
            assertNotNull(onProtectionChange);

            // A 1500 ms button press on the recorder arrives as a button message carrying that
            // duration.
            recorder.pressButton(1500);
            assertEquals(1500, ((MS12usbButtonMessage) events.poll(5, TimeUnit.SECONDS)).getButtonPressDuration());
            device.stopStreaming();
            assertFalse(recorder.isStreaming());

            // sendMessage returns the recorder's reply: an ack for each setting command and a
            // filled settings message for the query.
            assertInstanceOf(AckMessage.class, device.sendMessage(new SetFilterOrderMessage(3)));
            assertFalse(((MS12usbSettingsInfoMessage) device.sendMessage(new MS12usbSettingsInfoMessage())).isPmEnabled());
            assertInstanceOf(AckMessage.class, device.sendMessage(new SetPMDetectionMessage(true)));
            final MS12usbSettingsInfoMessage settings = (MS12usbSettingsInfoMessage) device.sendMessage(new MS12usbSettingsInfoMessage());
            assertTrue(settings.isPmEnabled());
            assertEquals(3, settings.getFilterOrder());
            // The reported sampling rate of 500 matches 1 kHz mode being off.
            assertEquals(500, settings.getSamplingRate());

            // Both setters return true, and the recorder then holds the new serial number and
            // license.
            assertTrue(device.setSerialNumber(654321));
            assertTrue(device.setLicense("ABCD-1234"));
            assertEquals(654321, recorder.getSerialNumber());
            assertEquals("ABCD-1234", recorder.getLicense());
        } finally {
            context.stop();
            recorder.close();
        }
        // The USB factory's lookup finds no connected devices, because the recorder exists only at
        // the other end of the pipe.
        assertTrue(MS12usbDeviceFactory.getInstance().lookupConnectedDevices().isEmpty());
    }
}
