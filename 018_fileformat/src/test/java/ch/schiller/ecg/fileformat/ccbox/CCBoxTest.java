/*
 * Checks CCBox's detection of chest compressions in delta-Z byte signals. Synthetic signals with
 * known compression series must give START_CC and END_CC events at the expected times and a rate
 * near 100 per minute, at 125 Hz and at 250 Hz, while 500 Hz is refused. A long signal checks that
 * every one of many series gets both events.
 */
package ch.schiller.ecg.fileformat.ccbox;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.meta.SamplingFrequency;
import ch.schiller.ecg.pdms.model.event.rescue.EndCCEvent;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CCBoxTest {

    /** Ten quiet seconds, twenty seconds of compressions at 100 per minute, ten quiet seconds. */
    static byte[] deltaZ(int hertz) {
        final byte[] dz = new byte[40 * hertz];
        for (int i = 0; i < dz.length; i++) {
            final double t = (double) i / hertz;
            final double compression = t >= 10 && t < 30 ? 20 * Math.sin(2 * Math.PI * (t - 10) / 0.6) : 0;
            // The 0.6 s period gives 100 compressions per minute at 20 counts around 128. sin(i ×
            // 1.7) adds about one count of ripple, so the quiet stretches are not perfectly flat.
            dz[i] = (byte) (128 + Math.round(compression + Math.sin(i * 1.7)));
        }
        return dz;
    }

    @Test
    void compressionsAreFoundAt125And250Hz() {
        for (SamplingFrequency frequency : new SamplingFrequency[]{SamplingFrequency._125HZ, SamplingFrequency._250HZ}) {
            final IEventList events = new CCBox().calculateCCEvents(deltaZ((int) frequency.getHertz()), frequency);
            final List<Event> starts = events.getEvents(EEventType.START_CC);
            final List<Event> ends = events.getEvents(EEventType.END_CC);
            assertEquals(1, starts.size(), frequency.toString());
            assertEquals(1, ends.size());
            // Timestamps are in milliseconds, so compressions are expected from 10 s to 30 s,
            // within 700 ms.
            assertEquals(10_000, starts.get(0).getTimestamp(), 700);
            assertEquals(30_000, ends.get(0).getTimestamp(), 700);
            assertEquals(100, ((EndCCEvent) ends.get(0)).getCCRate(), 2);
        }
        // Only 125 Hz and 250 Hz are accepted; 500 Hz must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new CCBox().calculateCCEvents(deltaZ(500), SamplingFrequency._500HZ));
    }

    @Test
    void everySeriesOfALongCardEnds() {
        // 140 series of four seconds of compressions at 100 per minute, two quiet seconds apart:
        // more than 255 results
        final int hertz = 125;
        // 140 × 6 × 125 = 105,000 samples.
        final byte[] dz = new byte[140 * 6 * hertz];
        for (int i = 0; i < dz.length; i++) {
            // t restarts every 750 samples, so each six-second block holds 4 s of compressions
            // followed by 2 s of quiet.
            final double t = (double) (i % (6 * hertz)) / hertz;
            dz[i] = (byte) (128 + Math.round((t < 4 ? 20 * Math.sin(2 * Math.PI * t / 0.6) : 0) + Math.sin(i * 1.7)));
        }
        final IEventList events = new CCBox().calculateCCEvents(dz, SamplingFrequency._125HZ);
        // Every series must get both a start and an end, so starts and ends are 140 each.
        assertEquals(140, events.getEvents(EEventType.START_CC).size());
        assertEquals(140, events.getEvents(EEventType.END_CC).size());
    }
}
