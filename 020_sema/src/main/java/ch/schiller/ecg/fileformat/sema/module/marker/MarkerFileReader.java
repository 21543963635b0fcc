/*
 * Reads a marker entry. readMetaData collects items into tagMap up to and including
 * STARTTAG_MARKER_DATA_32; after that, the stream holds pairs of 4-byte ints (sample index, marker
 * value). Callers read pairs one at a time with readValue, or all at once with readAll.
 */
package ch.schiller.ecg.fileformat.sema.module.marker;

import ch.schiller.ecg.data.sample.IMutableSampleList2D;
import ch.schiller.ecg.fileformat.sema.entity.EMetaDataTag;
import ch.schiller.ecg.fileformat.sema.entity.Item;
import ch.schiller.ecg.fileformat.sema.module.AbstractFileReader;
import ch.schiller.ecg.fileformat.sema.module.EFileType;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;

public final class MarkerFileReader extends AbstractFileReader<Marker> {

    public MarkerFileReader(Path entryPath) {
        super(EFileType.MARKER, entryPath);
    }

    @Override
    protected void readMetaData() throws IOException {
        Item item = readItem();
        while (item != null) {
            tagMap.add(item);
            if (item.getTag() == EMetaDataTag.STARTTAG_MARKER_DATA_32) {
                break;
            }
            item = readItem();
        }
    }

    @Override
    public Marker readValue() throws IOException {
        // Zero available bytes is treated as the end of the data.
        if (inputStream.available() <= 0) {
            return null;
        } else {
            return new Marker(readInt(), readInt());
        }
    }

    public void readAll(IMutableSampleList2D destination) throws IOException {
        int readOffset = 0;
        // 4096 bytes hold exactly 512 pairs of 8 bytes.
        final byte[] buffer = new byte[4096];
        final ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        // Decoding uses the byte order taken from the entry's metadata.
        byteBuffer.order(getByteOrder().getEndianess());

        int readLimit;

        // New bytes are appended after any partial pair kept from the last round.
        while ((readLimit = inputStream.read(buffer, readOffset, buffer.length - readOffset)) > 0) {
            // bytes carried over from the previous read plus the newly read ones
            int dataLength = readOffset + readLimit;
            byteBuffer.rewind();
            byteBuffer.limit(dataLength);

            // Only whole 8-byte pairs are decoded. For example, 4090 bytes yield 511 pairs (4088
            // bytes) and leave 2 bytes over.
            while (byteBuffer.remaining() >= 8) {
                int sampleIdx = byteBuffer.getInt();
                int markerValue = byteBuffer.getInt();
                destination.setMarkerValue(sampleIdx, markerValue);
            }

            readOffset = byteBuffer.remaining();

            if (byteBuffer.remaining() > 0) {
                // The leftover tail moves to the buffer start so the next read finishes the split
                // pair.
                System.arraycopy(buffer, dataLength - readOffset, buffer, 0, readOffset);
            }
        }
    }
}
