/*
 * Runs the signal-averaged ECG library end to end on Frank X, Y, Z leads built from a noise-free
 * CTS beat. The JavaFX toolkit is started once, because the results are read from the acquire
 * model's properties on the FX thread. Thirty identical one-second lists are fed in, and the
 * library's completion callback counts down a latch the test waits on. The model's counts,
 * averaged beat, markers, filtered leads and measurements are then checked on the FX thread, and
 * the library is reset.
 */
package ch.schiller.ecg.dataprocessor.saecg;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2DBuilder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SaEcgLibraryTest {

    @BeforeAll
    static void startToolkit() {
        try {
            // Platform.startup throws IllegalStateException once the toolkit runs, which is
            // expected when another test in the same JVM started it.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        }
    }

    /** One second of Frank X, Y, Z at 1 kHz, taken from leads V6, aVF and V2 of the CTS beat. */
    private static IMutableSampleList2D second() {
        final IImmutableSampleList2D beat = ECTSNormData.ANE20000.loadData1kHz(ECTSNoise.NoNoise);
        final SignalMetaData2D meta = new SignalMetaData2DBuilder().frequency(SamplingFrequency._1000HZ)
                .bandwidth(SignalBandwidthFactory.create(32, 50, 300000)).resolution(1, EResolution.MICRO)
                .signals(EECGSignal.ECG_X_FRANK, EECGSignal.ECG_Y_FRANK, EECGSignal.ECG_Z_FRANK).toMetaDataObject();
        final IMutableSampleList2D xyz = MutableSampleArray2D.createFilledArray(meta, beat.getSampleCount());
        // The position in this array is the target lead index, so V6 feeds X, aVF feeds Y and V2
        // feeds Z in the order the metadata lists them.
        final EECGSignal[] sources = {EECGSignal.ECG_V6, EECGSignal.ECG_aVF, EECGSignal.ECG_V2};
        for (int lead = 0; lead < 3; lead++) {
            final int source = beat.getMetaData().getSignalIdx(sources[lead]);
            for (int i = 0; i < beat.getSampleCount(); i++) {
                xyz.setValue(i, lead, beat.getValue(i, source));
            }
        }
        return xyz;
    }

    @Test
    void libraryAveragesXyzBeatsToAResult() throws Exception {
        final SaEcgAcquireModel model = new SaEcgAcquireModel();
        final CountDownLatch finished = new CountDownLatch(1);
        // The completion callback is finished::countDown, so the latch opens when the library
        // reports it is done.
        final SaEcgLibrary library = new SaEcgLibrary(ELeadConfiguration.XYZ_Frank_Orthogonal,
                new SaEcgConfig(ESaEcgMaxBeats._50, ESaEcgCorrelationThreshold._98, ESaEcgMasterLead.X_Plus, ESaEcgNoiseThreshold._0_3, ESaEcgFilter._40Hz),
                model, finished::countDown);
        final IMutableSampleList2D second = second();
        // The same list is passed all 30 times, giving identical beats that the 98 percent
        // correlation threshold accepts.
        for (int seconds = 0; seconds < 30; seconds++) {
            library.processSamples(second);
        }
        // await returns false after 10 s without the callback, which fails the test.
        assertTrue(finished.await(10, TimeUnit.SECONDS));

        // Wrapped in a FutureTask run through Platform.runLater so the properties are read on the
        // FX thread; check.get rethrows a failed assertion wrapped in ExecutionException and gives
        // up after 5 s.
        final FutureTask<Void> check = new FutureTask<>(() -> {
            assertTrue(model.acceptedProperty().get() >= 5);
            // At 1 kHz, 600 samples make a 600 ms averaged beat.
            assertEquals(600, model.averageProperty().get().getSampleCount());
            assertTrue(model.referenceProperty().get().findMarker(EMarker.QRS_ONSET, 0) > 0);
            // The filtered result holds four signals although three leads went in.
            assertEquals(4, model.filteredProperty().get().getSignalCount());
            final IImmutableMeasurementSet results = model.measurementsProperty().get();
            final int qrs = results.get(ENumericSignal.SAECG_QRS_DURATION_RES).getValue();
            assertTrue(qrs > 30 && qrs < 150, "QRS " + qrs);
            // Each one-second list holds one beat, so the rate must be 60 per minute within 1.
            assertEquals(60, results.get(ENumericSignal.SAECG_HR).getValue(), 1);
            return null;
        });
        Platform.runLater(check);
        check.get(5, TimeUnit.SECONDS);
        library.reset();
    }
}
