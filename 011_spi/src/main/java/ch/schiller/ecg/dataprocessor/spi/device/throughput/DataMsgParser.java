/*
 * Reads one framed message from a stream and returns it only if the start byte and CRC both match.
 * The frame is a start byte, an unsigned big-endian 16-bit payload length, the payload, then a
 * 16-bit CRC.
 */
package ch.schiller.ecg.dataprocessor.spi.device.throughput;

import ch.schiller.ecg.dataprocessor.spi.device.IMessageParser;

import java.io.DataInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser for DataMessages.
 *
 */
final class DataMsgParser implements IMessageParser<DataMsg> {
    private static final Logger LOG = LoggerFactory.getLogger(DataMsgParser.class);

    @Override
    public DataMsg parseMessage(final DataInputStream dataIn) throws IOException {
        final byte startByte = dataIn.readByte();
        // On a wrong start byte only that single byte has been consumed, so the next call retries
        // from the following byte.
        if (startByte != DataMsg.START_BYTE) {
            LOG.info("Invalid start byte {}", startByte);
            return null;
        }
        final int length = dataIn.readUnsignedShort();
        final byte[] data = new byte[length];
        dataIn.readFully(data);
        final short crc = dataIn.readShort();
        final DataMsg message = new DataMsg(data, crc);
        if (!message.isCrcValid()) {
            LOG.info("Invalid CRC 0x{} expected 0x{}", Integer.toHexString(crc), Integer.toHexString(message.calcCRC16()));
            return null;
        }
        return message;
    }
}
