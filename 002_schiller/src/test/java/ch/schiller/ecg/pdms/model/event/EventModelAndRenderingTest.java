/*
 * Checks the value semantics of events and how EventRenderer turns events into English texts. The
 * first two tests build events of several kinds and compare shifted copies and payloads. The third
 * renders the type, the relative and absolute times, both text lines, a tooltip, an unknown type,
 * and a type that has no renderer.
 */
package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.data.event.UnknownEvent;
import ch.schiller.ecg.pdms.model.event.monitoring.StartMonitoringSubrecordEvent;
import ch.schiller.ecg.pdms.model.event.renderer.EventRenderer;
import ch.schiller.ecg.pdms.model.event.renderer.EventTypeRendererConfig;
import ch.schiller.ecg.pdms.model.event.rescue.EndCCEvent;
import ch.schiller.ecg.pdms.model.event.rescue.ErrorEvent;
import ch.schiller.ecg.pdms.model.event.rescue.SecurityDischargeEvent;
import ch.schiller.ecg.pdms.model.event.rescue.enums.ECriticalError;
import ch.schiller.ecg.pdms.model.event.rescue.enums.EDischargeCause;
import ch.schiller.ecg.pdms.model.event.spirometry.ESpirometryGuideline;
import ch.schiller.ecg.pdms.model.event.spirometry.SpirometryGuidelineEvent;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EventModelAndRenderingTest {

    @Test
    void fileReferenceEventsShiftAndCompareWithTheirFileNumber() {
        // The second argument is the file number, a short. Shifting keeps it and moves the
        // timestamp from 1000 to 1200.
        final StartMonitoringSubrecordEvent start = new StartMonitoringSubrecordEvent(1000, (short) 3);
        final Event shifted = start.shiftBy(200);
        assertEquals(1200, shifted.getTimestamp());
        assertEquals(3, ((FileReferenceEvent) shifted).getFileNumber());
        assertEquals(EEventType.START_SUBRECORD, shifted.getEventType());

        assertEquals(new CalcMeasurementEvent(5, (short) 1), new CalcMeasurementEvent(5, (short) 1));
        // Equal events must hash alike, so hashCode is checked alongside equals.
        assertEquals(new CalcMeasurementEvent(5, (short) 1).hashCode(), new CalcMeasurementEvent(5, (short) 1).hashCode());
        assertNotEquals(new CalcMeasurementEvent(5, (short) 1), new CalcMeasurementEvent(5, (short) 2));
        // Shifting timestamp 2 by 5 gives 7, so the shifted event equals one built at 7.
        assertEquals(new CalcMeasurementEvent(7, (short) 1), new CalcMeasurementEvent(2, (short) 1).shiftBy(5));
    }

    @Test
    void rescueSpirometryAndTextEventsKeepTheirPayload() {
        // Constants are picked by position, so ECriticalError needs at least three; the two errors
        // differ only in the error value, and that alone makes them unequal.
        final ErrorEvent error = new ErrorEvent(10, ECriticalError.values()[1]);
        assertEquals(EEventType.CRITICAL_ERROR, error.getEventType());
        assertEquals(error.getError(), ((ErrorEvent) error.shiftBy(5)).getError());
        assertNotEquals(error, new ErrorEvent(10, ECriticalError.values()[2]));

        final SecurityDischargeEvent discharge = new SecurityDischargeEvent(10, EDischargeCause.Timeout);
        assertEquals(EEventType.SECURITY_DISCHARGE, discharge.getEventType());
        assertEquals(discharge, new SecurityDischargeEvent(10, EDischargeCause.Timeout));

        final SpirometryGuidelineEvent guideline = new SpirometryGuidelineEvent(0, ESpirometryGuideline.values()[0]);
        assertEquals(EEventType.SPIROMETRY_GUIDELINE, guideline.getEventType());

        final StringEvent note = new StringEvent(EEventType.MANUAL, 100, "chest pain");
        // The text survives a shift, and a different text makes two MANUAL events at 100 unequal.
        assertEquals("chest pain", note.shiftBy(50).getValue());
        assertNotEquals(note, new StringEvent(EEventType.MANUAL, 100, "other"));
    }

    @Test
    void eventRendererGivesTypeTimesTextsAndTooltip() {
        final EventRenderer renderer = new EventRenderer(new EventTypeRendererConfig(Locale.ENGLISH));
        final NIBPEvent nibp = new NIBPEvent(EEventType.MANUAL_NIBP, 3_723_000, 120, 93, 80, 65, "");
        // 3,723,000 ms is 1 h 2 min 3 s, written as +1:02:03 with unpadded hours.
        assertEquals("+1:02:03", renderer.getRelativeTime(nibp));
        // an event a day and an hour into a Holter recording
        assertEquals("+25:00:00", renderer.getRelativeTime(new NIBPEvent(EEventType.MANUAL_NIBP, 90_000_000, 120, 93, 80, 65, "")));
        assertEquals("MANUAL_NIBP", renderer.getEventType(nibp));
        assertTrue(renderer.getEventText1(nibp).endsWith(" mmHg"), renderer.getEventText1(nibp));
        // The fourth number passed to the constructor, 65, is the one shown as the heart rate.
        assertEquals("HR 65 bpm", renderer.getEventText2(nibp));

        final TimeZone zone = TimeZone.getDefault();
        // Pins the default zone to UTC for the absolute-time check and restores it in finally, so
        // later tests see the machine's zone again.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            final ZonedDateTime start = ZonedDateTime.of(2024, 5, 1, 8, 0, 0, 0, ZoneOffset.UTC);
            // A start of 08:00:00 plus the 1:02:03 offset gives 09:02:03.
            assertEquals("09:02:03", renderer.getAbsoluteTime(start, nibp, "HH:mm:ss"));
        } finally {
            TimeZone.setDefault(zone);
        }

        final EndCCEvent endCC = new EndCCEvent(EEventType.END_CC_FEEDBACK, 1000, (short) 110, (short) 30, (short) 20);
        // The three shorts are shown as a rate of 110, then 30 compressions and 20 OK.
        assertEquals("CC rate: 110", renderer.getEventText1(endCC));
        assertEquals("Compressions: 30/OK: 20", renderer.getEventText2(endCC));

        final StringEvent manual = new StringEvent(EEventType.MANUAL, 0, "note");
        // The tooltip is HTML, with the type, the relative time and the text separated by <BR>.
        assertEquals("<html>MANUAL<BR>+0:00:00<BR>note</html>", renderer.getTooltip(manual));

        final UnknownEvent unknown = new UnknownEvent(0, (short) 0x7abc, (byte) 0, new byte[0]);
        // An unknown type code is shown in upper-case hex with a 0x prefix.
        assertEquals("0x7ABC", renderer.getEventText1(unknown));

        final IllegalArgumentException noRenderer = assertThrows(IllegalArgumentException.class,
                () -> renderer.getEventText1(new CalcMeasurementEvent(0, (short) 1)));
        // A type with no configured renderer raises IllegalArgumentException, and the message
        // names the type.
        assertTrue(noRenderer.getMessage().contains("CALCULATE_MEASUREMENTS"));
    }
}
