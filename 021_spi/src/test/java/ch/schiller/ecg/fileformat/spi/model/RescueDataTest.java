/*
 * Tests two parts of the rescue model. The first is RescueData picking its ECG, defibrillator and
 * impedance lists out of its wave-data lists by signal. The second is RescueEventListValidator
 * accepting a well-formed chest compression and analysis sequence and refusing a repeated
 * compression start or an analysis result that comes after its analysis ended.
 */
package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.MutableEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.data.sample.MutableSampleArray2D;
import ch.schiller.ecg.data.sample.meta.EPowerlineFilter;
import ch.schiller.ecg.data.sample.meta.Resolution;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.data.sample.meta.SignalBandwidthFactory;
import ch.schiller.ecg.data.sample.meta.SignalMetaData2D;
import ch.schiller.ecg.fileformat.spi.EventListFormatException;
import ch.schiller.ecg.fileformat.spi.FileFormatException;
import ch.schiller.ecg.pdms.model.event.rescue.AnalysisResultEvent;
import ch.schiller.ecg.pdms.model.event.rescue.EndCCEvent;
import ch.schiller.ecg.pdms.model.event.rescue.MarkerEvent;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EAnalysisResult;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RescueDataTest {

    /**
     * Each list has one sample, and only the signals change between calls, because the lookups
     * under test go by signal.
     */
    private static IImmutableSampleList2D list(ISignal... signals) {
        return MutableSampleArray2D.createFilledArray(new SignalMetaData2D(SignalBandwidthFactory.MONITORING,
                EPowerlineFilter.OFF, Resolution.ONE_MICRO, SamplingFrequency._250HZ, Arrays.asList(signals)), 1).cloneReadOnly();
    }

    @Test
    void findsEcgDefibrillatorAndImpedanceLists() {
        final IImmutableSampleList2D impedance = list(EECGSignal.DEFI_DELTA_Z1);
        final IImmutableSampleList2D defi = list(EECGSignal.ECG_DEFI);
        final IImmutableSampleList2D ecg = list(EECGSignal.ECG_I, EECGSignal.ECG_II);
        final RescueData data = new RescueData();
        // Before any lists are set, the lookup gives an empty Optional rather than throwing.
        assertFalse(data.findEcgSampleList().isPresent());
        // The ECG list comes last, so the lookup is not just taking the first entry. assertSame
        // checks that the very instances given are returned.
        data.setWaveDataLists(Arrays.asList(impedance, defi, ecg));
        assertSame(ecg, data.findEcgSampleList().orElseThrow());
        assertSame(defi, data.findDefiSampleList().orElseThrow());
        assertSame(impedance, data.findImpedanceSampleList().orElseThrow());

        // A single list that mixes an ECG lead with ECG_DEFI is refused with FileFormatException.
        data.setWaveDataLists(Arrays.asList(list(EECGSignal.ECG_I, EECGSignal.ECG_DEFI)));
        assertThrows(FileFormatException.class, data::findEcgSampleList);
    }

    @Test
    void validatorPassesConsistentAndRefusesInconsistentEventLists() {
        final RescueEventListValidator validator = new RescueEventListValidator();
        final MutableEventList events = new MutableEventList();
        events.add(new MarkerEvent(EEventType.START_CC, 1000));
        events.add(new EndCCEvent(EEventType.END_CC, 5000, (short) 110, (short) 30, (short) 28));
        events.add(new MarkerEvent(EEventType.ANALYSIS_START, 6000));
        events.add(new AnalysisResultEvent(9000, EAnalysisResult.Fibrillation));
        events.add(new MarkerEvent(EEventType.ANALYSIS_END, 9000));
        // These five events pass: compression from 1000 to 5000, then an analysis from 6000 to
        // 9000 whose result comes at 9000, the same time as its end.
        validator.validateEventsConsistency(events);

        // Two compression starts with no END_CC between them are refused. The message has to name
        // 12000, the time of the second start, and EVENTLIST.
        events.add(new MarkerEvent(EEventType.START_CC, 10000));
        events.add(new MarkerEvent(EEventType.START_CC, 12000));
        final EventListFormatException twoStarts = assertThrows(EventListFormatException.class, () -> validator.validateEventsConsistency(events));
        assertTrue(twoStarts.getMessage().contains("12000"));
        assertTrue(twoStarts.getMessage().contains("EVENTLIST"));

        // Here the result at 200 comes after ANALYSIS_END at 100, and the validator refuses the
        // list.
        final MutableEventList lateResult = new MutableEventList();
        lateResult.add(new MarkerEvent(EEventType.ANALYSIS_START, 0));
        lateResult.add(new MarkerEvent(EEventType.ANALYSIS_END, 100));
        lateResult.add(new AnalysisResultEvent(200, EAnalysisResult.Fibrillation));
        assertThrows(EventListFormatException.class, () -> validator.validateEventsConsistency(lateResult));
    }
}
