/*
 * Builds a synthetic CARD.BIN image in memory and checks two things. CardBinFileHandler must split
 * it into two rescue recordings with migrated events, and formatting must erase the header zones
 * while keeping the sample zones. The constants lay the zones out back to back: header, eight
 * event slots, save, ECG, sound, extended header and delta-Z. Both tests use card(), which writes
 * zone offsets and ECG pointers little-endian and event data one byte at a time.
 */
package ch.schiller.ecg.fileformat.cardbin;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;
import ch.schiller.ecg.fileformat.cardbin.zone.SpecificationZone;
import ch.schiller.ecg.fileformat.spi.model.RescueData;
import ch.schiller.ecg.pdms.model.event.rescue.ChargeEvent;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class CardBinFileHandlerTest {

    private static final int EVENT_ZONE = 512;
    private static final int EVENT_LENGTH = 512;
    /**
     * 512 + 8 × 512 = 4608. The save zone starts right after the eighth event slot.
     */
    private static final int SAVE_ZONE = EVENT_ZONE + 8 * EVENT_LENGTH;
    private static final int ECG_ZONE = SAVE_ZONE + 16;
    private static final int ECG_SAMPLES = 20_000; // 80 s at 250 Hz
    private static final int SOUND_ZONE = ECG_ZONE + ECG_SAMPLES;
    private static final int EXTENDED_ZONE = SOUND_ZONE + 16;
    private static final int DELTA_Z_ZONE = EXTENDED_ZONE + 0x400;
    private static final int DELTA_Z_SAMPLES = 10_000; // 80 s at 125 Hz
    /**
     * With the sizes above, ECG_ZONE is 4624, SOUND_ZONE 24624, EXTENDED_ZONE 24640, DELTA_Z_ZONE
     * 25664 and END 35664, which is also the file length.
     */
    private static final int END = DELTA_Z_ZONE + DELTA_Z_SAMPLES;

    @TempDir
    Path dir;

    /**
     * Writes one event slot. The type byte is at offset 0, data bytes start at offset 1, fourteen
     * ASCII date-time digits start at offset 7, and the ECG sample pointer is a little-endian int
     * at offset 21.
     */
    private static void event(ByteBuffer card, int slot, int type, int ecgPointer, String dateTime, int... data) {
        final int at = EVENT_ZONE + slot * EVENT_LENGTH;
        card.put(at, (byte) type);
        for (int i = 0; i < data.length; i++) {
            card.put(at + 1 + i, (byte) data[i]);
        }
        final byte[] time = dateTime.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < time.length; i++) {
            card.put(at + 7 + i, time[i]);
        }
        card.putInt(at + 21, ecgPointer);
    }

    /**
     * A FRED easy card: a 70 s recording (electrodes connected, a charge of 150 J, an electrode
     * failure from 20 to 22 s, compressions from 30 to 50 s) and a 10 s one.
     */
    static byte[] card() {
        final byte[] bytes = new byte[END];
        // Every byte not written below stays 0xFF. The formatting test expects that value in the
        // erased zones.
        Arrays.fill(bytes, (byte) 0xFF);
        final ByteBuffer card = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The first four header ints are the offsets of the event, save, ECG and sound zones.
        card.putInt(0, EVENT_ZONE).putInt(4, SAVE_ZONE).putInt(8, ECG_ZONE).putInt(12, SOUND_ZONE);
        card.put(43, (byte) 7);
        card.put(44, "SN123456".getBytes(StandardCharsets.US_ASCII));
        // ECG, save and sound frequency
        card.putShort(53, (short) 250).putShort(55, (short) 250).putShort(57, (short) 8000);
        // The offset of the extended header, which holds the delta-Z layout.
        card.putInt(60, EXTENDED_ZONE);
        // Pointers count ECG samples at 250 Hz. 250 is 1 s, 2500 is 10 s, 5000 and 5500 are 20 and
        // 22 s, and 17500 is 70 s, where the first recording ends and the second starts. 20000 is
        // 80 s, the end of the ECG zone.
        event(card, 0, 7, 0, "04032026100000");
        event(card, 1, 22, 250, "04032026100001", 1, 1);
        // event fields are read big-endian: the energy's high byte first
        event(card, 2, 18, 2500, "04032026100010", 0, 150);
        event(card, 3, 36, 5000, "04032026100020", 0);
        event(card, 4, 36, 5500, "04032026100022", 1);
        event(card, 5, 0, 17500, "04032026100110");
        event(card, 6, 7, 17500, "04032026100110");
        event(card, 7, 18, 20000, "04032026100120", 0, 100);
        for (int i = 0; i < ECG_SAMPLES; i++) {
            // One sine cycle per second at 250 Hz, 25 counts around 128. Sample 62 lies near the
            // peak (62.5 is a quarter period), so it is about 25 counts above the baseline.
            bytes[ECG_ZONE + i] = (byte) (128 + Math.round(25 * Math.sin(2 * Math.PI * i / 250.0)));
        }
        // The extended header holds the ECG zone offset, the delta-Z zone offset, the delta-Z rate
        // of 125 Hz and the end offset.
        card.putInt(EXTENDED_ZONE, ECG_ZONE).putInt(EXTENDED_ZONE + 4, DELTA_Z_ZONE).putShort(EXTENDED_ZONE + 8, (short) 125)
                .putInt(EXTENDED_ZONE + 10, END).putShort(EXTENDED_ZONE + 14, (short) -1);
        card.put(EXTENDED_ZONE + 16, "V1.0    ".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < DELTA_Z_SAMPLES; i++) {
            final double t = i / 125.0;
            // Compressions only from 30 to 50 s. The 0.6 s period means 60 / 0.6 = 100 per minute,
            // at an amplitude of 20 counts.
            final double compression = t >= 30 && t < 50 ? 20 * Math.sin(2 * Math.PI * (t - 30) / 0.6) : 0;
            bytes[DELTA_Z_ZONE + i] = (byte) (128 + Math.round(compression));
        }
        return bytes;
    }

    @Test
    void cardImageGivesRescueRecordingsWithMigratedEvents() throws Exception {
        final Path file = Files.write(dir.resolve("CARD.BIN"), card());
        final List<RescueData> recordings = new CardBinFileHandler().loadFile(file, false);
        assertEquals(2, recordings.size());

        final RescueData first = recordings.get(0);
        assertEquals("SN123456", first.getRecording().getDeviceSerialNr());
        assertEquals(10, first.getRecording().getStartTime().getHour());
        final ISampleList2D ecg = first.getWaveDataLists().get(0);
        // 17,500 samples, 70 s at 250 Hz, up to the pointer where the second recording starts.
        assertEquals(17_500, ecg.getSampleCount());
        // 25 counts are expected as about 1000, 40 units per count, within a tolerance of 40.
        assertEquals(40 * 25, ecg.getValue(62, 0), 40);
        final int defi = ecg.getMetaData().getSignalIdx(EECGSignal.ECG_DEFI);
        // Sample 5200 (20.8 s) lies inside the 20 to 22 s electrode failure, so its defi state is
        // 2. Sample 6000 (24 s) lies after it, so its state is 0.
        assertEquals(2, ecg.getState(5200, defi));
        assertEquals(0, ecg.getState(6000, defi));
        // 8,750 delta-Z samples are also 70 s, at 125 Hz.
        assertEquals(8_750, first.getWaveDataLists().get(1).getSampleCount());

        final IEventList events = first.getEventList();
        // Deprecated connector events must be migrated: absent from the event list but still
        // present in the origin list checked below.
        assertTrue(events.getEvents(EEventType.ELECTRODES_CONNECTOR_DEPRECATED).isEmpty());
        assertEquals(1_000, events.getEvents(EEventType.DEFI_ELECTRODE_CONNECTED).get(0).getTimestamp());
        assertEquals(10_000, events.getEvents(EEventType.CHARGE).get(0).getTimestamp());
        assertEquals(150, ((ChargeEvent) events.getEvents(EEventType.CHARGE).get(0)).getEnergy());
        // A tolerance of 700 ms, because compression start and end are detected from the delta-Z
        // signal rather than read from events.
        assertEquals(30_000, events.getEvents(EEventType.START_CC).get(0).getTimestamp(), 700);
        assertEquals(50_000, events.getEvents(EEventType.END_CC).get(0).getTimestamp(), 700);
        assertEquals(70_000, events.getEvents(EEventType.END_RECORD).get(0).getTimestamp());
        assertFalse(first.getOriginEventList().orElseThrow().getEvents(EEventType.ELECTRODES_CONNECTOR_DEPRECATED).isEmpty());

        // 20,000 − 17,500 = 2,500 samples, the 10 s of the second recording.
        assertEquals(2_500, recordings.get(1).getWaveDataLists().get(0).getSampleCount());
        // the ten seconds of the second recording are dropped when asked
        assertEquals(1, new CardBinFileHandler().loadFile(file, true).size());

        // SpecificationZone reads only the header from the stream. It takes the save rate 250 from
        // offset 55 and the sound rate 8000 from offset 57.
        final CardBinContext header = new SpecificationZone().readZone(new CardBinContext(), new ByteArrayInputStream(card()));
        assertEquals(250, header.getSaveData().getFrequency());
        assertEquals(8000, header.getSoundData().getFrequency());
    }

    @Test
    void formattingErasesTheZonesAndKeepsTheData() throws Exception {
        // Formatting must set everything before the ECG zone to 0xFF, keep the ECG and sound
        // zones, set the extended header to 0xFF and keep the delta-Z samples.
        final byte[] original = card();
        final Path file = Files.write(dir.resolve("CARD.BIN"), original);
        new CardBinFileHandler().formatCardBin(file);
        final byte[] formatted = Files.readAllBytes(file);
        for (int i = 0; i < ECG_ZONE; i++) {
            assertEquals((byte) 0xFF, formatted[i], "byte " + i);
        }
        assertArrayEquals(Arrays.copyOfRange(original, ECG_ZONE, EXTENDED_ZONE), Arrays.copyOfRange(formatted, ECG_ZONE, EXTENDED_ZONE));
        for (int i = EXTENDED_ZONE; i < DELTA_Z_ZONE; i++) {
            assertEquals((byte) 0xFF, formatted[i], "byte " + i);
        }
        assertArrayEquals(Arrays.copyOfRange(original, DELTA_Z_ZONE, END), Arrays.copyOfRange(formatted, DELTA_Z_ZONE, END));
    }
}
