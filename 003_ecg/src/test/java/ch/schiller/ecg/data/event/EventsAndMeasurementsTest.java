/*
 * Covers event lists and measurement sets. A mutable event list sorts events by timestamp, finds
 * neighbours by type and hands out immutable copies that do not follow later edits. Measurement
 * sets likewise give read-only copies, and measurements convert resolution and render display
 * text.
 */
package ch.schiller.ecg.data.event;

import ch.schiller.ecg.ELeadMeasurement;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.measurement.MeasurementValue;
import ch.schiller.ecg.data.measurement.MutableMeasurementSet;

import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EventsAndMeasurementsTest {

    @Test
    void eventListSortsFindsAndShifts() {
        final CustomEvent late = new CustomEvent(2000, (short) 0x7001, (byte) 1, new byte[] {1});
        // Type code 7 is rejected while 0x7001 is accepted, so the custom event constructor
        // restricts its type code.
        assertThrows(IllegalStateException.class, () -> new CustomEvent(0, (short) 7, (byte) 1, new byte[0]));
        final UnknownEvent early = new UnknownEvent(500, (short) 9, (byte) 2, new byte[] {2});
        final MutableEventList list = new MutableEventList(Arrays.asList(late, early));
        // Events handed in out of order come back sorted by timestamp.
        assertEquals(Arrays.asList(early, late), list.getAllEvents());
        // The previous UNKNOWN event before 1000 is the one at 500, and the next CUSTOM event
        // after 1000 is the one at 2000; getEvents(2000) finds the one event at that exact time.
        assertSame(early, list.getPreviousEvent(EEventType.UNKNOWN, 1000));
        assertSame(late, list.getNextEvent(EEventType.CUSTOM, 1000));
        assertEquals(1, list.getEvents(2000).size());

        // The immutable copy keeps both events after the original removes one, so contentsEquals
        // then reports a difference.
        final IEventList copy = list.cloneImmutable();
        assertTrue(list.remove(late));
        assertEquals(2, copy.getAllEvents().size());
        assertFalse(list.contentsEquals(copy));

        final UnknownEvent shifted = early.shiftBy(100);
        assertEquals(600, shifted.getTimestamp());
        // Shifting by 100 moves 500 to 600 and gives an unequal event, while shifting by 0 gives
        // an equal one.
        assertNotEquals(early, shifted);
        assertEquals(early, early.shiftBy(0));
    }

    @Test
    void measurementSetsAndTheirDisplayNames() {
        final MutableMeasurementSet set = new MutableMeasurementSet();
        final Measurement qt = new Measurement(ELeadMeasurement.QT_INTV, EECGSignal.ECG_II, EResolution.MILLI, 400);
        set.put(qt);
        assertTrue(set.containsMeasurementFor(qt.getSignal()));
        // 400 at milli resolution is 400 × 1000 = 400000 at micro.
        assertEquals(400_000, qt.convert(EResolution.MICRO).getValue());

        // The read-only clone keeps its one measurement after the mutable set is emptied.
        final IImmutableMeasurementSet frozen = set.cloneReadOnly();
        set.remove(qt.getSignal());
        assertTrue(set.isEmpty());
        assertEquals(1, frozen.size());

        final MeasurementValue value = new MeasurementValue(EECGSignal.ECG_aVF, 12);
        // The text is display name, " = ", then value. Filter "av" matches aVF regardless of case,
        // while "v1" does not occur in it.
        assertEquals("aVF = 12", value.getTranslatedText(Locale.ENGLISH));
        assertTrue(value.matchFilter("av"));
        assertFalse(value.matchFilter("v1"));
    }
}
