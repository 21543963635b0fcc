/*
 * Drives the simulated peripheral devices (bike, BP200plus and spirometer) and the unsupported
 * bike and treadmill. The tests read streamed trends through each device's channel buffers, ask
 * for an NIBP measurement through a callback, and check the limits on load, speed and elevation
 * and the rules on connection state. Values are checked against ranges, and the spirometer's
 * stream is compared sample by sample with its reference curve files.
 */
package ch.schiller.ecg.dataprocessor.spi.device;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.dataprocessor.spi.DataDeviceProfile;
import ch.schiller.ecg.dataprocessor.spi.IChannelBuffer;
import ch.schiller.ecg.pdms.model.event.NIBPEvent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PeripheralDevicesTest {

    /**
     * Returns the data source whose channel name matches; orElseThrow fails the test with
     * NoSuchElementException if the device has no such channel.
     */
    private static IChannelBuffer source(IDataDevice device, String channelName) {
        return device.getDataSources().stream().filter(s -> channelName.equals(s.getMetaData().getChannelName())).findFirst().orElseThrow();
    }

    @Test
    void simulatedBikeStreamsSpeedSpO2OnceEnabledAndOneNibpResult() throws Exception {
        final SimuBikeDevice bike = new SimuBikeDevice();
        // The bike's first profile is activated before connecting.
        bike.activateProfile(bike.getProfiles().iterator().next());
        bike.connect();
        try {
            final IImmutableSampleList2D speed = source(bike, "bike_trend").readSamples();
            // Takes the value of the first sample at the signal index of bike speed in the trend's
            // meta data.
            final int rpm = speed.getValue(0, speed.getMetaData().getSignalIdx(ENumericSignal.ERGO_BIKESPEED));
            assertTrue(rpm >= 60 && rpm <= 70, "rpm " + rpm);
            // tryReadSamples gives null while nothing is buffered, so SpO2 must stay silent until
            // it is enabled. The readSamples calls that follow are used where data is expected to
            // arrive.
            assertNull(source(bike, "spo2_trend").tryReadSamples());

            bike.enableSpO2(true);
            final IImmutableSampleList2D spo2 = source(bike, "spo2_trend").readSamples();
            assertTrue(spo2.getValue(0, 0) >= 96 && spo2.getValue(0, 0) <= 100);

            final CompletableFuture<NIBPEvent> nibp = new CompletableFuture<>();
            // The measurement result arrives through a callback. Completing a future with it lets
            // get bound the wait to 10 seconds.
            bike.measureNIBP(nibp::complete);
            final NIBPEvent result = nibp.get(10, TimeUnit.SECONDS);
            assertTrue(result.getSystolic() >= 120 && result.getSystolic() < 140);
            assertTrue(result.getDiastolic() >= 90 && result.getDiastolic() < 120);

            bike.setLoad(new LoadValue(150, ELoadUnit.WATT));
            assertEquals(150, bike.getLoad().getValue());
            // A 2000 W load, a KMH unit on a bike, and a second connect on a device that is
            // already connected each throw IllegalStateException.
            assertThrows(IllegalStateException.class, () -> bike.setLoad(new LoadValue(2000, ELoadUnit.WATT)));
            assertThrows(IllegalStateException.class, () -> bike.setLoad(new LoadValue(10, ELoadUnit.KMH)));
            assertThrows(IllegalStateException.class, bike::connect);
        } finally {
            bike.disconnect();
        }
        assertFalse(bike.isConnected());
    }

    @Test
    void bp200plusStreamsSpO2OnlyWhenEnabled() throws Exception {
        final SimuBP200plusDevice device = new SimuBP200plusDevice();
        device.connect();
        try {
            // The 700 ms pause gives the device time to produce data, so the null below shows that
            // SpO2 is withheld and has not simply not arrived yet.
            Thread.sleep(700);
            assertNull(source(device, "spo2_trend").tryReadSamples());
            device.enableSpO2(true);
            final IImmutableSampleList2D spo2 = source(device, "spo2_trend").readSamples();
            assertTrue(spo2.getValue(0, 0) >= 86 && spo2.getValue(0, 0) <= 90);
        } finally {
            device.disconnect();
        }
    }

    @Test
    void spiroSimulatorStreamsTheCurveOfEachProfile() throws Exception {
        final SimuSpiroDevice spiro = new SimuSpiroDevice();
        for (DataDeviceProfile profile : List.of(spiro.getFvcProfile(), spiro.getSvcProfile(), spiro.getMvvProfile())) {
            // The reference file is chosen by identity comparison against the spirometer's three
            // profile objects.
            final String file = profile == spiro.getFvcProfile() ? "FvcData.txt" : profile == spiro.getSvcProfile() ? "SvcData.txt" : "MvvData.txt";
            // Each reference file holds one integer per line and is loaded from the test
            // classpath.
            final List<Integer> curve = Files.readAllLines(Paths.get(getClass().getResource("/ch/schiller/ecg/dataprocessor/spi/device/" + file).toURI()))
                    .stream().map(Integer::valueOf).collect(Collectors.toList());
            spiro.activateProfile(profile);
            spiro.connect();
            spiro.startStreaming();
            try {
                final IChannelBuffer flow = spiro.getDataSources().iterator().next();
                int index = 0;
                // Chunks can have any size, so index runs on across chunks until at least 40
                // samples have been compared, which may go past 40 within the last chunk.
                while (index < 40) {
                    final IImmutableSampleList2D chunk = flow.readSamples();
                    for (int i = 0; i < chunk.getSampleCount(); i++, index++) {
                        assertEquals((int) curve.get(index), chunk.getValue(i, 0), file + " sample " + index);
                    }
                }
            } finally {
                spiro.disconnect();
                // The buffer is cleared after disconnect, so the next profile's comparison begins
                // at the first sample of its own curve and not with samples left over.
                spiro.getDataSources().iterator().next().clear();
            }
        }
    }

    @Test
    void unsupportedErgometersKeepWhatTheyAreGiven() {
        final UnsupportedBikeDevice bike = new UnsupportedBikeDevice();
        // Setting a load before connect throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> bike.setLoad(new LoadValue(50, ELoadUnit.WATT)));
        bike.connect();
        // Once connected, the unsupported bike accepts 1000 W and returns it unchanged from
        // getLoad.
        bike.setLoad(new LoadValue(1000, ELoadUnit.WATT));
        assertEquals(1000, bike.getLoad().getValue());

        final UnsupportedTreadmillDevice treadmill = new UnsupportedTreadmillDevice();
        treadmill.connect();
        treadmill.setSpeed(new LoadValue(4.5, ELoadUnit.KMH));
        treadmill.setElevation(new LoadValue(12, ELoadUnit.PERCENT));
        assertEquals(4.5, treadmill.getSpeed().getValue());
        assertEquals(ELoadUnit.PERCENT, treadmill.getElevation().getUnit());
        // 41 km/h is rejected as a speed, and WATT is rejected as the unit for an elevation.
        assertThrows(IllegalStateException.class, () -> treadmill.setSpeed(new LoadValue(41, ELoadUnit.KMH)));
        assertThrows(IllegalStateException.class, () -> treadmill.setElevation(new LoadValue(5, ELoadUnit.WATT)));
        treadmill.disconnect();
        // After disconnect, reading the speed throws IllegalStateException.
        assertThrows(IllegalStateException.class, treadmill::getSpeed);
    }
}
