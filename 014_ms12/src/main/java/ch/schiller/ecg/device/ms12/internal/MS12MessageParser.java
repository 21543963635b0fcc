package ch.schiller.ecg.device.ms12.internal;

import ch.schiller.ecg.dataprocessor.spi.device.IMessageParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads one framed message: 0xC0, type, length, payload, little-endian CRC16, 0xC1; 0x7D escapes
 * the next byte XOR 0x20.
 */
public final class MS12MessageParser implements IMessageParser<MS12Message> {
    private static final Logger LOG = LoggerFactory.getLogger(MS12MessageParser.class);

    /**
     * Returns null for a frame with a bad CRC as well as for any framing error, so callers just
     * read again.
     */
    @Override
    public MS12Message parseMessage(DataInputStream dataIn) throws IOException {
        MS12Message message = readNextMessage(dataIn);
        if (message != null && !message.isCrcValid()) {
            // the message is not valid
            LOG.warn("Message CRC invalid: {}", message );
            return null;
        }
        return message;
    }

    /**
     * Consumes bytes even when it returns null; each call drops at most one bad byte or partial
     * frame, so a caller resynchronizes on the next 0xC0.
     */
    MS12Message readNextMessage(InputStream input) throws IOException {
        MS12Message msg;

        // we skip invalid - so long until we find a valid BOF
        int startByte = input.read();
        if (startByte != 0xC0) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Not a valid BOF: 0x{}", Integer.toHexString(startByte));
            }
            return null;
        }

        // next byte has to be a valid type
        EMS12MsgType messageType;
        try {
            // The type byte is read unescaped; at end of stream read() returns -1, which becomes
            // byte 0xFF.
            messageType = EMS12MsgType.fromId((byte)input.read());
        } catch (NoSuchElementException ex) {
            LOG.debug("Invalid message type", ex);
            return null;
        }

        // read the size byte (with respect to stuffing)
        int length = readNextUnsignedByte(input);
        if (length < 0) {
            LOG.debug("EOF detected while reading frame length");
            return null;
        }

        // The length is a single byte, so payloads read here are at most 255 bytes.
        byte[] data = new byte[length];
        int bytesRead = readData(data, input);
        if (length != bytesRead) {
            LOG.debug("Unexpected end of frame. Bytes expected {}, read {}", length, bytesRead);
            return null;
        }

        // read and combine the next two bytes to a short (crc16)
        int crcByte0 = readNextUnsignedByte(input);
        // The second CRC byte is only read when the first was present, so a frame cut after the
        // payload does not consume bytes of the next one.
        int crcByte1 = (crcByte0 != -1) ? readNextUnsignedByte(input) : -1;

        final short crc;
        if (crcByte0 != -1 && crcByte1 != -1) {
            // Low byte first: bytes 0x34, 0x12 give CRC 0x1234.
            crc = (short) (((crcByte1 & 0xFF) << 8) | (crcByte0 & 0xFF));
            // make sure that the next byte is an EOF
            int eof = input.read();
            if (eof != 0xC1) {
                LOG.debug("Expected EOF but got 0x{}", Integer.toHexString(eof));
                return null;
            }
        } else {
            // A missing CRC becomes 0 and the message is still built; isCrcValid in parseMessage
            // then decides.
            crc = 0;
            LOG.debug("Cannot read crc for message {}", messageType);
        }

        msg = new MS12Message(messageType,  EMessageDirection.MS12toPC, data, crc);

        return msg;
    }

    private int readData(byte[] data, InputStream input) throws IOException {
        int bytesRead = 0;
        while( bytesRead < data.length) {
            int value = readNextUnsignedByte(input);
            if( value == -1 ) {
                // EOF reached
                break;
            }
            data[bytesRead++] = (byte)value;
        }
        return bytesRead;
    }

    /**
     * Returns -1 for an unescaped 0xC1 end marker, so a frame end inside the payload shows as a
     * short read.
     */
    private int readNextUnsignedByte(InputStream input) throws IOException {
        int value = input.read();
        // check if its an end of frame or stuffing
        if (value == 0xc1) {
            // marks the end of the frame
            value = -1;
        } else if (value == 0x7D) {
            // this marks stuffing, the next byte is the value
            value = input.read() ^ 0x20;
        }
        return value;
    }
}
