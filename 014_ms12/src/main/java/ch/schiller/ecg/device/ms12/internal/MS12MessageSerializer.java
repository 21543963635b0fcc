package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.dataprocessor.spi.device.IMessageSerializer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes a frame in the layout MS12MessageParser reads, escaping every byte except the start and
 * end markers.
 */
public final class MS12MessageSerializer implements IMessageSerializer<MS12Message> {

    @Override
    public void serializeMessage(MS12Message message, DataOutputStream output) throws IOException {
        // a raw message has a max size:
        int msgTypeId = 1;
        int msgSize = 2;
        int crcSize = 2;
        int reservedStartSize = 1;
        int reservedEndSize = 1;
        // type, size, payload and crc are stuffed - so in the worst case they
        // can be twice as big:
        int maxMsgSize = reservedStartSize + (msgTypeId + msgSize + message.getDataLength() + crcSize) * 2 + reservedEndSize;

        byte[] data = new byte[maxMsgSize];
        ByteBuffer buffer = ByteBuffer.wrap(data);

        /* BOF marks the begin of the message */
        buffer.put((byte) 0xC0);
        writeByte(buffer, message.getMessageType().getId());

        // write the payload size
        writeShort(buffer, (short)message.getDataLength());

        for (byte value : message.getData()) {
            // be aware that 0xC0, 0xC1 and 0x7D have to be escaped
            writeByte(buffer, value);
        }

        writeShort(buffer, message.getCrc());

        buffer.put((byte) 0xC1);

        // Only the bytes actually used are written; the buffer is sized for the worst case.
        output.write(data, 0, buffer.position());
    }

    private void writeShort(ByteBuffer buffer, short data) {
        writeByte(buffer, data & 0xFF);
        writeByte(buffer, (data >>> 8) & 0xFF);
    }

    /**
     * Any byte equal to a marker or the escape byte becomes 0x7D followed by the byte XOR 0x20,
     * e.g. 0xC0 becomes 7D E0.
     */
    private void writeByte(ByteBuffer buffer, int data) {
        int value = data & 0xFF;
        if (value == 0xC0 || value == 0xC1 || value == 0x7D) {
            buffer.put((byte) 0x7D);
            buffer.put((byte) ((data ^ 0x20) & 0xFF));
        } else {
            buffer.put((byte) (data & 0xFF));
        }
    }
}
