/*
 * Checks the vectorcardiogram code: the Arvedson transform from twelve leads to X, Y and Z, and
 * the loop parameters and Ti index of a beat built by hand. Each test fills zeroed sample arrays,
 * sets a few values and markers, and compares the results with values worked out from those
 * numbers.
 */
package ch.schiller.ecg.dataprocessor.vcg;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.EMarker;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class VcgTest {

    /**
     * All test data share diagnostic bandwidth, powerline filter off, one-microvolt resolution and
     * 500 Hz; only the signal list differs.
     */
    private static SignalMetaData2D meta(List<ISignal> signals) {
        return new SignalMetaData2D(SignalBandwidthFactory.DIAGNOSTIC, EPowerlineFilter.OFF, Resolution.ONE_MICRO,
                SamplingFrequency._500HZ, signals);
    }

    @Test
    void arvedsonTransformOfTwelveLeads() {
        final SignalMetaData2D meta = meta(ELeadConfiguration.Standard12.getSignals());
        // Two zero samples; only sample 1 gets values, so sample 0 transforms to zero.
        final MutableSampleArray2D ecg = MutableSampleArray2D.createFilledArray(meta, 2);
        ecg.setValue(1, meta.getSignalIdx(EECGSignal.ECG_V6), 1600);
        ecg.setValue(1, meta.getSignalIdx(EECGSignal.ECG_II), 100);
        ecg.setValue(1, meta.getSignalIdx(EECGSignal.ECG_III), 60);
        ecg.setValue(1, meta.getSignalIdx(EECGSignal.ECG_V2), -200);
        ecg.setMarker(1, EMarker.QRS_TRIGGER);

        final IImmutableSampleList2D xyz = new VcgTransform(ecg.cloneReadOnly()).calcArvedson();
        assertEquals(Arrays.asList(EECGSignal.ECG_X_STD_ECG, EECGSignal.ECG_Y_STD_ECG, EECGSignal.ECG_Z_STD_ECG),
                xyz.getMetaData().getSignalIds());
        // X at sample 1 is 1700, which equals V6 (1600) plus II (100).
        assertEquals(1700, xyz.getValue(1, 0));
        assertEquals(90, xyz.getValue(1, 1));
        // With V2 at -200, the expected Z is round(8200 / 54.0) = 152.
        assertEquals(Math.round((2 * 1600 + 25 * 200) / 54.0), xyz.getValue(1, 2));
        // The QRS trigger marker set on the input sample appears on the same output sample.
        assertTrue(xyz.isMarkerSet(1, EMarker.QRS_TRIGGER));

        final SignalMetaData2D withoutV2 = meta(Arrays.asList(EECGSignal.ECG_V6, EECGSignal.ECG_II, EECGSignal.ECG_III));
        // Without V2 among the leads the transform returns null.
        assertNull(new VcgTransform(MutableSampleArray2D.createFilledArray(withoutV2, 1).cloneReadOnly()).calcArvedson());
    }

    @Test
    void loopsMaximumVectorAndTiIndexOfABeat() {
        final SignalMetaData2D meta = meta(Arrays.asList(EECGSignal.ECG_X_STD_ECG, EECGSignal.ECG_Y_STD_ECG, EECGSignal.ECG_Z_STD_ECG));
        final MutableSampleArray2D beat = MutableSampleArray2D.createFilledArray(meta, 200);
        // QRS from 50 to 70 peaking at 60 along +x, T wave from 70 to 150 along +y
        for (int i = 50; i <= 70; i++) {
            // X peaks at 1000 at sample 60 and falls by 100 per sample to 0 at 50 and 70. Over the
            // same span Z runs from 0 down to -50 at sample 60.
            beat.setValue(i, 0, 1000 - 100 * Math.abs(60 - i));
            beat.setValue(i, 2, -(50 - 5 * Math.abs(60 - i)));
        }
        for (int i = 70; i <= 150; i++) {
            // Y peaks at 300 at sample 110 and falls by 7 per sample to 20 at 70 and 150.
            beat.setValue(i, 1, 300 - 7 * Math.abs(110 - i));
        }
        beat.setMarker(10, EMarker.P_ONSET);
        beat.setMarker(40, EMarker.P_OFFSET);
        beat.setMarker(50, EMarker.QRS_ONSET);
        beat.setMarker(70, EMarker.QRS_OFFSET);
        beat.setMarker(150, EMarker.T_OFFSET);

        final VcgParameter parameter = new VcgParameter();
        parameter.setSamples(beat.cloneReadOnly());
        assertEquals(60, parameter.getQRSLoop().getMaxIndex());
        // sqrt(1000² + 50²) = sqrt(1002500) ≈ 1001.25, which rounds to 1001.
        assertEquals(Math.round(Math.sqrt(1000 * 1000 + 50 * 50)), parameter.getQRSLoop().getMaxAmplitude());
        // 3 is the angle whose tangent is 50/1000, about 2.86 degrees, rounded.
        assertEquals(3, parameter.getQRSLoop().getMaxAzimuth());
        assertEquals(0, parameter.getQRSLoop().getMaxElevation());
        assertEquals(110, parameter.getTLoop().getMaxIndex());
        // The T loop's maximum lies purely along Y, so its elevation is 90.
        assertEquals(90, parameter.getTLoop().getMaxElevation());
        assertEquals(60, parameter.getMaxVector().getMaxIndex());
        // Every sample between the P markers is zero, so the P loop has zero amplitude.
        assertEquals(0, parameter.getPLoop().getMaxAmplitude());
        // 10 samples from the QRS maximum to QRS offset at 500 Hz
        assertEquals(20, parameter.getTiIndex());

        beat.clearMarker(150, EMarker.T_OFFSET);
        beat.setMarker(60, EMarker.T_OFFSET);
        // With T offset moved to 60, before QRS offset at 70, setSamples throws. Afterwards
        // getQRSLoop returns null, so the results of the earlier call are no longer returned.
        assertThrows(IllegalStateException.class, () -> parameter.setSamples(beat.cloneReadOnly()));
        assertNull(parameter.getQRSLoop());
    }
}
