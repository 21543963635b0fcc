/*
 * Reads the event zone, decodes its fixed-size records with a device-specific factory, and groups
 * the resulting events into recordings stored in the context. A recording opens at each
 * START_RECORD event and closes either at the next START_RECORD or with an END_RECORD appended at
 * the end. The device code and event length must already be in the context before readZone runs.
 * The currently open recording is the only state carried from one record to the next.
 */
package ch.schiller.ecg.fileformat.cardbin.zone;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinContext;
import ch.schiller.ecg.fileformat.cardbin.data.CardBinRecording;
import ch.schiller.ecg.fileformat.cardbin.data.EDeviceCode;
import ch.schiller.ecg.fileformat.cardbin.event.AbstractEventFactory;
import ch.schiller.ecg.fileformat.cardbin.event.CardBinEvent;
import ch.schiller.ecg.fileformat.cardbin.event.DGEventFactory;
import ch.schiller.ecg.fileformat.cardbin.event.DefaultEventFactory;
import ch.schiller.ecg.fileformat.cardbin.event.FREDEventFactory;
import ch.schiller.ecg.pdms.model.event.EndRecordEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class EventZone extends AbstractZone {

    @Override
    public CardBinContext readZone(CardBinContext cardBinContext, InputStream inputStream) throws IOException {
        final ByteBuffer eventBuffer = generateZoneBuffer(inputStream, cardBinContext.getZoneLength(EZoneType.Event));

        // Only DEVICE_CODE_100X may have a trailing partial record. For example, with a 100-byte
        // zone and 16-byte events, other devices throw here, while 100X reads 6 records and
        // ignores the last 4 bytes. An event length of 0 fails with ArithmeticException.
        if(!Arrays.asList(EDeviceCode.DEVICE_CODE_100X).contains(cardBinContext.getDeviceCode())
                && eventBuffer.limit() % cardBinContext.getEventData().getEventLength() != 0
        ) {
            throw new IllegalStateException("Bufferlength modulus eventlength != 0");
        }

        processEvents(cardBinContext, eventBuffer);

        // Runs after all records are decoded, so only the final recording can be left open.
        ensureEndRecordingEventExisits(cardBinContext);

        return cardBinContext;
    }

    /**
     * Create events and recordings.
     *
     * @param cardBinContext holds all the data
     * @param eventBuffer,  buffer which contains all events
     */
    private void processEvents(final CardBinContext cardBinContext, final ByteBuffer eventBuffer) {
        final AbstractEventFactory eventFactory = createEventFactory(cardBinContext.getDeviceCode());
        // Integer division, so any partial trailing record is never decoded.
        final int eventCount = (eventBuffer.limit() / cardBinContext.getEventData().getEventLength());

        // holds the current recording
        CardBinRecording cardBinRecording = null;

        for(int i = 0;i<eventCount;i++) {
            // Each record gets its own array. The wrapped buffer starts at position 0 and uses the
            // default big-endian order, because the zone buffer's little-endian order does not
            // carry over.
            final byte[] event = new byte[cardBinContext.getEventData().getEventLength()];
            eventBuffer.get(event);

            final CardBinEvent cardBinEvent = eventFactory.buildEvent(
                    ByteBuffer.wrap(event),
                    cardBinRecording
            );

            // A null result means the record produced no event and is skipped.
            if(cardBinEvent != null) {
                if(cardBinEvent.getSemaEvent().getEventType() == EEventType.START_RECORD) {
                    cardBinRecording = startRecording(cardBinContext, cardBinRecording, cardBinEvent);
                } else {
                    // Events decoded before the first START_RECORD are dropped.
                    if(cardBinRecording != null) {
                        cardBinRecording.addEvent(cardBinEvent);
                    }
                }
            }
        }
    }

    /**
     * If the last recording's final event is not END_RECORD, an END_RECORD is appended. It copies
     * that event's timestamps and ECG pointer, so the sample count ends at that pointer.
     * Recordings that have no events are left as they are.
     */
    private void ensureEndRecordingEventExisits(final CardBinContext cardBinContext) {
        final int recordingCount = cardBinContext.getCardBinRecordings().size();
        if(recordingCount > 0) {
            final CardBinRecording lastRecording = cardBinContext.getCardBinRecordings().get(recordingCount - 1);
            final int lrEventCount = lastRecording.getEvents().size();

            if(lrEventCount > 0) {
                final CardBinEvent lastEvent = lastRecording.getEvents().get(lrEventCount - 1);

                if(lastEvent.getSemaEvent().getEventType() != EEventType.END_RECORD) {
                    final CardBinEvent endCardBinEvent = new CardBinEvent(
                            new EndRecordEvent(
                                    lastEvent.getSemaEvent().getTimestamp()
                            ),
                            lastEvent.getTimestamp(),
                            lastEvent.getEcgPtrAddress()
                    );
                    endRecording(lastRecording, endCardBinEvent);
                }
            }
        }
    }

    /**
     * 100X uses the DG factory, both FRED codes use the FRED factory, and every other code uses
     * the default factory.
     */
    public AbstractEventFactory createEventFactory(EDeviceCode deviceCode) {
        switch (deviceCode) {
            case DEVICE_CODE_100X:
                return new DGEventFactory();
            case DEVICE_CODE_FRED_1:
            case DEVICE_CODE_FRED_2:
                return new FREDEventFactory();
            default:
                return new DefaultEventFactory();
        }
    }

    /**
     * Ends the current recording, if any, and starts a new one.
     *
     * @param actualCardBinRecording the currently open recording or null
     * @param cardBinEvent, caused the creation of the recording
     *
     * @return the new recording
     */
    private CardBinRecording startRecording(
            final CardBinContext cardBinContext,
            final CardBinRecording actualCardBinRecording,
            final CardBinEvent cardBinEvent
    ){
        // The previous recording is closed first. Its END_RECORD timestamp is computed from the
        // samples between its start pointer and the new event's pointer, converted with its own
        // frequency and cast to int. For example, a start at 1000 and a new pointer at 3000 gives
        // 2000 samples.
        if(actualCardBinRecording != null) {
            final int timestamp = (int)actualCardBinRecording.getFrequency().getMillisecondsForSamples(
                    cardBinEvent.getEcgPtrAddress() - actualCardBinRecording.getSampleIdx()
            );

            final CardBinEvent endCardBinEvent = new CardBinEvent(
                    new EndRecordEvent(timestamp),
                    cardBinEvent.getTimestamp(),
                    cardBinEvent.getEcgPtrAddress()
            );

            endRecording(actualCardBinRecording, endCardBinEvent);
        }

        // The recording takes the ECG frequency, starts at the event's ECG pointer and time, and
        // holds the START_RECORD event as its first event.
        final CardBinRecording cardBinRecording = new CardBinRecording(
                cardBinContext.getEcgData().getFrequency(),
                cardBinEvent.getEcgPtrAddress(),
                cardBinEvent.getTimestamp()
        );

        cardBinRecording.addEvent(cardBinEvent);

        // The recording is registered at once, so ensureEndRecordingEventExisits can later find it
        // as the last recording.
        cardBinContext.addCardBinRecording(cardBinRecording);

        return cardBinRecording;
    }

    /**
     * Closes the given recording.
     *
     * @param cardBinEvent, ends the recording
     *
     * @return always null
     */
    private CardBinRecording endRecording(
            final CardBinRecording actualCardBinRecording,
            final CardBinEvent cardBinEvent
    ){
        if(actualCardBinRecording != null) {
            // The sample count is the end pointer minus the start pointer; a start at 1000 and an
            // end at 3000 gives 2000.
            actualCardBinRecording.setSampleCount(cardBinEvent.getEcgPtrAddress() - actualCardBinRecording.getSampleIdx());

            actualCardBinRecording.setEndTime(cardBinEvent.getTimestamp());

            actualCardBinRecording.addEvent(cardBinEvent);
        } else {
            // Closing without an open recording is treated as a broken event sequence.
            throw new IllegalStateException("There is no open recording!");
        }

        // Callers in this class ignore the return value.
        return null;
    }

}
