/*
 * Checks the lead calculators on one-sample arrays at 500 Hz and micro resolution. Einthoven and
 * Goldberg leads are derived from the limb leads, NEHB leads from three chest channels, and XYZ
 * leads from V2, V6 and aVF. Constructors must reject metadata that lacks the needed signals. A
 * turning point calculator is fed windows of samples and reports the kept sample.
 */
package ch.schiller.ecg.data.sample.calc;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2DBuilder;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LeadCalculatorsTest {

    /**
     * The order of the signals given here fixes the channel indexes, which set and get resolve
     * through getSignalIdx.
     */
    private static SignalMetaData2D meta(ISignal... signals) {
        return new SignalMetaData2DBuilder().frequency(SamplingFrequency._500HZ)
                .bandwidth(SignalBandwidthFactory.DIAGNOSTIC).resolution(1, EResolution.MICRO)
                .signals(signals).toMetaDataObject();
    }

    private static void set(IMutableSampleList2D list, ISignal signal, int value) {
        list.setValue(0, list.getMetaData().getSignalIdx(signal), value);
    }

    private static int get(IMutableSampleList2D list, ISignal signal) {
        return list.getValue(0, list.getMetaData().getSignalIdx(signal));
    }

    @Test
    void einthovenAndGoldbergLeads() {
        final SignalMetaData2D meta = meta(ELeadConfiguration.Standard12.getSignals().toArray(new ISignal[0]));
        // Source and target are the same list, so each calculator writes its leads next to its
        // inputs.
        final IMutableSampleList2D list = MutableSampleArray2D.createFilledArray(meta, 1);
        set(list, EECGSignal.ECG_I, 300);
        set(list, EECGSignal.ECG_II, 1000);

        // III = II − I = 1000 − 300 = 700.
        new EinthovenLeadCalculator.III(meta, meta).calculateSignals(list, list);
        assertEquals(700, get(list, EECGSignal.ECG_III));
        set(list, EECGSignal.ECG_I, 0);
        new EinthovenLeadCalculator.I(meta, meta).calculateSignals(list, list);
        assertEquals(300, get(list, EECGSignal.ECG_I));

        // From I = 300 and II = 1000: aVR = −(I + II) / 2 = −650, its negated twin NaVR = 650, aVL
        // = I − II / 2 = −200, and aVF = II − I / 2 = 850.
        new GoldbergLeadCalculator(meta, meta, GoldbergLeadCalculator.ESourceLeads.I_and_II).calculateSignals(list, list);
        assertEquals(-650, get(list, EECGSignal.ECG_aVR));
        assertEquals(650, get(list, EECGSignal.ECG_NaVR));
        assertEquals(-200, get(list, EECGSignal.ECG_aVL));
        assertEquals(850, get(list, EECGSignal.ECG_aVF));

        final SignalMetaData2D onlyI = meta(EECGSignal.ECG_I);
        assertThrows(IllegalArgumentException.class, () -> new EinthovenLeadCalculator.III(onlyI, meta));
        assertThrows(IllegalArgumentException.class,
                () -> new GoldbergLeadCalculator(meta, onlyI, GoldbergLeadCalculator.ESourceLeads.I_and_II));
    }

    @Test
    void nehbLeadsFromTheirElectrodes() {
        final SignalMetaData2D source = meta(EECGSignal.ECG_V1, EECGSignal.ECG_V2, EECGSignal.ECG_V3);
        final SignalMetaData2D target = meta(EECGSignal.ECG_D, EECGSignal.ECG_A, EECGSignal.ECG_J);
        final IMutableSampleList2D in = MutableSampleArray2D.createFilledArray(source, 1);
        // By the source order, channels 0, 1 and 2 are V1 = 100, V2 = 400 and V3 = 1000, which the
        // constructor's indexes 0, 1, 2 select.
        in.setValue(0, 0, 100);
        in.setValue(0, 1, 400);
        in.setValue(0, 2, 1000);
        final IMutableSampleList2D out = MutableSampleArray2D.createFilledArray(target, 1);
        new NEHBSignalsCalculator(source, target, 0, 1, 2).calculateSignals(in, out);
        // D = V2 − V1 = 300, A = V3 − V1 = 900 and J = V3 − V2 = 600.
        assertEquals(300, get(out, EECGSignal.ECG_D));
        assertEquals(900, get(out, EECGSignal.ECG_A));
        assertEquals(600, get(out, EECGSignal.ECG_J));
    }

    @Test
    void xyzDerivedLeads() {
        final SignalMetaData2D source = meta(EECGSignal.ECG_V2, EECGSignal.ECG_V6, EECGSignal.ECG_aVF);
        final SignalMetaData2D target = meta(EECGSignal.ECG_X_STD_ECG, EECGSignal.ECG_Y_STD_ECG, EECGSignal.ECG_Z_STD_ECG);
        final IMutableSampleList2D in = MutableSampleArray2D.createFilledArray(source, 1);
        set(in, EECGSignal.ECG_V6, 1600);
        set(in, EECGSignal.ECG_aVF, 800);
        set(in, EECGSignal.ECG_V2, -200);
        final IMutableSampleList2D out = MutableSampleArray2D.createFilledArray(target, 1);
        new XYZDerivedLeadCalculator(source, target).calculateSignals(in, out);
        assertEquals(1700, get(out, EECGSignal.ECG_X_STD_ECG));
        assertEquals(900, get(out, EECGSignal.ECG_Y_STD_ECG));
        // Z = (2 × V6 − 25 × V2) / 54 = (3200 + 5000) / 54, which integer division truncates to
        // 151.
        assertEquals((2 * 1600 + 25 * 200) / 54, get(out, EECGSignal.ECG_Z_STD_ECG));
        // Metadata of XYZ leads lacks V2, V6 and aVF, so it cannot serve as a source.
        assertThrows(IllegalArgumentException.class, () -> new XYZDerivedLeadCalculator(target, target));
    }

    @Test
    void turningPointCompressionReportsTheTurns() {
        final SignalMetaData2D meta = meta(EECGSignal.ECG_I);
        final MutableSampleArray2D list = MutableSampleArray2D.createFilledArray(meta, 8);
        final int[] values = {10, 50, 20, -30, -10, 40, 60, 5};
        for (int i = 0; i < values.length; i++) {
            list.setValue(i, 0, values[i]);
        }
        final TurningPointCalculator calculator = new TurningPointCalculator();
        // update takes a start index and a sample count. The first window (10, 50) gives 50 and
        // the window (20, −30) still gives 50. The window (−10, 40, 60) gives −30, so the reported
        // sample can come from an earlier window.
        calculator.update(list.getSampleList(EECGSignal.ECG_I), 0, 2);
        assertEquals(50, calculator.getCompressedSample());
        calculator.update(list.getSampleList(EECGSignal.ECG_I), 2, 2);
        assertEquals(50, calculator.getCompressedSample());
        calculator.update(list.getSampleList(EECGSignal.ECG_I), 4, 3);
        assertEquals(-30, calculator.getCompressedSample());
        assertFalse(calculator.isLeadOff());
        // reset brings the compressed sample back to 0.
        calculator.reset();
        assertEquals(0, calculator.getCompressedSample());
    }
}
