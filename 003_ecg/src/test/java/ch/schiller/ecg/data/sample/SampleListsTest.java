package ch.schiller.ecg.data.sample;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2DBuilder;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SampleListsTest {

    private static final SignalMetaData2D META = new SignalMetaData2DBuilder()
            .frequency(SamplingFrequency._500HZ)
            .bandwidth(SignalBandwidthFactory.DIAGNOSTIC)
            .powerline(EPowerlineFilter._50HZ_NOTCH)
            .resolution(1, EResolution.MICRO)
            .signals(EECGSignal.ECG_I, EECGSignal.ECG_II)
            .toMetaDataObject();

    /** A list of count samples where lead I holds the index and lead II ten times the index. */
    private static MutableSampleArray2D ramp(int count) {
        final MutableSampleArray2D list = MutableSampleArray2D.createFilledArray(META, count);
        for (int i = 0; i < count; i++) {
            list.setValue(i, 0, i);
            list.setValue(i, 1, 10 * i);
        }
        return list;
    }

    @Test
    void metaDataLookupsDeriveAndDisplayText() {
        assertEquals(2, META.getSignalCount());
        assertEquals(1, META.getSignalIdx(EECGSignal.ECG_II));
        // A signal that is absent from the meta data gives index -1.
        assertEquals(-1, META.getSignalIdx(EECGSignal.ECG_V1));
        assertTrue(META.containsSignal(EECGSignal.ECG_I));
        assertSame(EECGSignal.ECG_II, META.getSignal(1));

        // Deriving changes only the sampling frequency. Deriving back to 500 Hz gives meta data
        // equal to the original.
        final SignalMetaData2D at1k = META.derive(SamplingFrequency._1000HZ);
        assertEquals(SamplingFrequency._1000HZ, at1k.getSamplingFrequency());
        assertNotEquals(META, at1k);
        assertEquals(META, at1k.derive(SamplingFrequency._500HZ));

        assertEquals("Diagnostic 0.05-150 Hz", SignalBandwidthFactory.DIAGNOSTIC.getDisplayName());
        // The display text names the bandwidth range first and then the 50 Hz powerline notch.
        assertEquals("0.05-150 Hz, 50 Hz", META.getFilterAsDisplayText(true, Locale.ENGLISH));
    }

    @Test
    void mutableAndImmutableListsWithMarkers() {
        final MutableSampleArray2D list = ramp(10);
        list.setMarker(3, EMarker.QRS_TRIGGER);
        // The read-only clone is a snapshot: the write to index 0 after it leaves the clone's
        // value at 0.
        final IImmutableSampleList2D frozen = list.cloneReadOnly();
        list.setValue(0, 0, 99);
        assertEquals(0, frozen.getValue(0, 0));
        assertTrue(frozen.isMarkerSet(3, EMarker.QRS_TRIGGER));
        // Searching from index 0 finds the first set marker, at position 3.
        assertEquals(3, frozen.findMarker(EMarker.QRS_TRIGGER, 0));

        final ISampleList leadII = frozen.getSampleList(EECGSignal.ECG_II);
        // Lead II holds ten times the index, so sample 9 is 90.
        assertEquals(90, leadII.getValue(9));
    }

    @Test
    void storageMarkersSpanBlocksAndClear() {
        final MutableSampleStorage2D storage = MutableSampleStorage2D.createFilledArray(META, 10_000);
        // Markers are bit masks, and two markers set at one position are ORed into a single marker
        // value.
        storage.setMarker(5000, EMarker.QRS_TRIGGER);
        storage.setMarker(5000, EMarker.PM_TRIGGER);
        storage.setMarker(9000, EMarker.T_OFFSET);
        assertEquals(EMarker.QRS_TRIGGER.getBitMask() | EMarker.PM_TRIGGER.getBitMask(), storage.getMarkerValue(5000));
        assertEquals(0, storage.getMarkerValue(4999));
        assertEquals(9000, storage.findMarker(EMarker.T_OFFSET, 0));

        // The copy is taken before the markers are cleared, so it keeps the QRS bit at 5000.
        final IMutableSampleList2D copy = storage.cloneMutable();
        storage.clearMarker(5000, EMarker.QRS_TRIGGER);
        storage.clearMarker(5000, EMarker.PM_TRIGGER);
        assertEquals(0, storage.getMarkerValue(5000));
        assertTrue(copy.isMarkerSet(5000, EMarker.QRS_TRIGGER));

        // After every marker is cleared over the whole range, findMarker reports -1.
        storage.clearMarkerValues(0, storage.getSampleCount());
        assertEquals(-1, storage.findMarker(EMarker.T_OFFSET, 0));

        // content set from storage without markers carries none of the old content's markers
        final MutableSampleArray2D target = ramp(4);
        target.setMarker(1, EMarker.QRS_TRIGGER);
        target.set(storage, 0, 0, 4);
        assertEquals(0, target.getMarkerValue(1));
    }

    @Test
    void ringBufferKeepsTheNewestSamplesInOrder() {
        // The ring holds five samples and receives seven. The oldest two drop out, so the
        // normalized copy starts at ramp value 2: 2, 3, 4, 5, 6.
        final RingBufferSampleList2D ring = new RingBufferSampleList2D(META, 5);
        ring.add(ramp(7));
        final IMutableSampleList2D normalized = ring.cloneBufferNormalized();
        assertEquals(5, normalized.getSampleCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(i + 2, normalized.getValue(i, 0));
        }
        final SignalMetaData2D other = META.derive(SamplingFrequency._1000HZ);
        // Samples whose meta data differ from the ring's, here in frequency, are refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ring.add(MutableSampleArray2D.createFilledArray(other, 1)));

        // shrunk below its count before wrapping, a single-lead ring keeps the samples that fit
        final RingBufferSampleList single = new RingBufferSampleList(META.getSignalMetaData(0), 5);
        for (int i = 0; i < 4; i++) {
            single.add(i, (byte) 0);
        }
        // Four samples, 0 to 3, in a ring of five are cut to three. The first three remain, so
        // index 2 still holds 2.
        single.resize(3);
        assertEquals(3, single.getSampleCount());
        assertEquals(2, single.getValue(2));
    }

    @Test
    void viewsAndUtilities() {
        final MutableSampleArray2D list = ramp(10);
        // A view from offset 4 with length 3 shows the values 4, 5 and 6, so view index 1 is 5.
        final SampleList2DView view = new SampleList2DView(list, 4, 3);
        assertEquals(3, view.getSampleCount());
        assertEquals(5, view.getValue(1, 0));
        // Offset 8 plus length 3 runs past the 10 samples, so the view is refused.
        assertThrows(IllegalArgumentException.class, () -> new SampleList2DView(list, 8, 3));

        // The view's 4, 5 and 6 are followed by 0 and 1. Joined index 2 is 6, and index 4 on lead
        // II is ten times 1, which is 10.
        final ISampleList2D joined = SampleListUtils.concatenate(Arrays.asList(view, new SampleList2DView(list, 0, 2)));
        assertEquals(5, joined.getSampleCount());
        assertEquals(6, joined.getValue(2, 0));
        assertEquals(10, joined.getValue(4, 1));

        // At 500 Hz, 20 ms are 10 samples, so the three view values repeat as 4, 5, 6, 4 and so
        // on, and index 3 is 4.
        final IMutableSampleList2D repeated = SampleListUtils.repeatForMillis(view, 20);
        assertEquals(10, repeated.getSampleCount());
        assertEquals(4, repeated.getValue(3, 0));
        assertTrue(SampleListUtils.equals(list, list.cloneMutable()));

        // loaded samples whose meta data differ from the expected ones are refused on every access
        final LazyLoadedSampleList2D lazy = new LazyLoadedSampleList2D(META.derive(SamplingFrequency._1000HZ),
                list::cloneReadOnly, new SampleList2DCache());
        assertThrows(IllegalArgumentException.class, () -> lazy.getValue(0, 0));
        assertThrows(IllegalArgumentException.class, () -> lazy.getValue(0, 0));
    }

    @Test
    void leadConfigurationOfGeneratedData() {
        final SampleDataGenerator generator = new SampleDataGenerator(ELeadConfiguration.Standard12,
                SignalBandwidthFactory.DIAGNOSTIC, SamplingFrequency._500HZ);
        // The sinus signal uses the twelve signals of the standard lead configuration. Its lead 0
        // peaks must lie within 10 % below the bound of 1000, on both the positive and the
        // negative side.
        final IMutableSampleList2D sinus = generator.createSinusSignal(500, 1000);
        assertEquals(ELeadConfiguration.Standard12.getSignals(), sinus.getMetaData().getSignalIds());
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < sinus.getSampleCount(); i++) {
            max = Math.max(max, sinus.getValue(i, 0));
            min = Math.min(min, sinus.getValue(i, 0));
        }
        assertTrue(max > 900 && max <= 1000, "max " + max);
        assertTrue(min < -900 && min >= -1000, "min " + min);
    }
}
