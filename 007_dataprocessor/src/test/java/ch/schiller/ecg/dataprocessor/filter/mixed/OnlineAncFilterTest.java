package ch.schiller.ecg.dataprocessor.filter.mixed;

import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.SampleListUtils;
import ch.schiller.ecg.data.sample.cts.ECTSNoise;
import ch.schiller.ecg.data.sample.cts.ECTSNormData;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;

import org.junit.jupiter.api.Test;

import static ch.schiller.ecg.dataprocessor.filter.FilterTestSignals.online;
import static org.junit.jupiter.api.Assertions.*;

class OnlineAncFilterTest {

    @Test
    void cancelsPowerlineNoiseOnceAnAverageBeatExists() {
        // the CTS beat cut to 750 ms after its T wave: 80 beats a minute, so beats detected before
        // the first average beat exists lie close to the buffer's tail
        final IImmutableSampleList2D beat = ECTSNormData.ANE20000.loadData1kHz(ECTSNoise.NoNoise);
        final int rr = 750;
        final IMutableSampleList2D clean = MutableSampleArray2D.createEmptyArray(beat.getMetaData(), 20000);
        while (clean.getSampleCount() < 20000) {
            clean.add(beat, 0, rr);
        }
        final IMutableSampleList2D noisy = clean.cloneMutable();
        for (int i = 0; i < noisy.getSampleCount(); i++) {
            for (int signal = 0; signal < noisy.getSignalCount(); signal++) {
                noisy.setValue(i, signal, clean.getValue(i, signal) + (int) Math.round(200 * Math.sin(2 * Math.PI * 50 * i / 1000.0)));
            }
        }

        final OnlineAncFilter filter = new OnlineAncFilter(clean.getMetaData(), EPowerlineFilter._50HZ_NOTCH);
        final IMutableSampleList2D output = online(filter, noisy);

        // the 50 Hz content of lead II in the last five seconds (the myogram prefilter alone leaves about 40 uV)
        double re = 0;
        double im = 0;
        for (int i = 15000; i < 20000; i++) {
            re += output.getValue(i, 1) * Math.cos(2 * Math.PI * 50 * i / 1000.0);
            im += output.getValue(i, 1) * Math.sin(2 * Math.PI * 50 * i / 1000.0);
        }
        final double mains = 2 * Math.hypot(re, im) / 5000;
        assertTrue(mains < 20, "mains " + mains);

        // after a reset the next recording comes out as from a new filter, with nothing of the last one
        filter.reset();
        final ISampleList2D next = clean.getSubList(0, 6000);
        final ISampleList2D fresh = online(new OnlineAncFilter(clean.getMetaData(), EPowerlineFilter._50HZ_NOTCH), next);
        // from the end of the myogram prefilter's delay, whose sample states its reset marks invalid
        assertTrue(SampleListUtils.equals(fresh.getSubList(100, 5900), online(filter, next).getSubList(100, 5900)));
    }
}
