/*
 * Parses one framed message from the SpiroScout byte stream. A start byte selects a command frame
 * (0xF8) or a data frame (0xFE), four status bytes follow, then a payload for data frames only,
 * then the stop byte 0x54. The nested MessageStatus turns status byte 0 into the command and reads
 * status byte 1 as the sample-rate id that sizes a flow payload. Framing errors surface as
 * EOFException, while unknown commands, sample rates or data commands raise the unchecked
 * UnsupportedOperationException.
 */
package ch.schiller.ecg.device.spiroscout.impl;

import ch.schiller.ecg.dataprocessor.spi.device.IMessageParser;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SpiroScoutMessageParser implements IMessageParser<SpiroScoutMessage> {

    private static final Logger LOG = LoggerFactory.getLogger(SpiroScoutMessageParser.class);

    @Override
    public SpiroScoutMessage parseMessage(final DataInputStream dataIn) throws IOException {
        int startByte = dataIn.read();
        switch (startByte) {
            case 0xF8:
                return readCommandMessage(dataIn);
            case 0xFE:
                return readDataMessage(dataIn);
            default:
                LOG.info("Unexpected data 0x{} - discarding", Integer.toHexString(startByte));
                return null;
        }
    }

    private SpiroScoutMessage readCommandMessage(final DataInputStream dataIn) throws IOException {
        // Command frames carry no payload, so the stop byte must follow the status bytes directly;
        // status byte 1 plays no part here.
        MessageStatus status = readStatus(dataIn);
        readStopByte(dataIn);
        return new SpiroScoutMessage(false, status.getCommand(), SpiroScoutMessage.EMPTY_PAYLOAD);
    }

    private SpiroScoutMessage readDataMessage(final DataInputStream dataIn) throws IOException {
        MessageStatus status = readStatus(dataIn);
        // The payload length is never sent on the wire but derived from the status bytes;
        // readFully throws EOFException if the stream ends before that many bytes arrive.
        byte[] payload = new byte[status.getPacketLength()];
        dataIn.readFully(payload);
        readStopByte(dataIn);
        return new SpiroScoutMessage(true, status.getCommand(), payload);
    }

    /**
     * Status bytes arrive from byte 3 down to byte 0; bytes 3 and 2 are only checked for end of
     * stream, and only bytes 0 and 1 reach MessageStatus.
     */
    private MessageStatus readStatus(final InputStream dataIn) throws IOException {
        int statusByte3 = dataIn.read();
        int statusByte2 = dataIn.read();
        int statusByte1 = dataIn.read();
        int statusByte0 = dataIn.read();

        if (statusByte3 == -1 || statusByte2 == -1 || statusByte1 == -1 || statusByte0 == -1) {
            LOG.error("Invalid message preamble: 0x{},0x{},0x{},0x{}",
                    Integer.toHexString(statusByte3), Integer.toHexString(statusByte2), Integer.toHexString(statusByte1), Integer.toHexString(statusByte0));
            throw new EOFException("Invalid message preamble");
        }

        return new MessageStatus((byte)statusByte0, (byte)statusByte1);
    }

    private void readStopByte(final InputStream dataIn) throws IOException {
        int stopByte = dataIn.read();
        // Any other value, including -1 at end of stream, rejects the whole frame even when its
        // payload was read completely.
        if (stopByte != 0x54) {
            LOG.error(String.format("End of message is not a stopbyte: 0x%02X", stopByte));
            throw new EOFException("Invalid end of message");
        }
    }

    /**
     * The command lookup happens in the constructor, so an unknown command id fails before any
     * payload byte is consumed.
     */
    private static class MessageStatus {

        private final ESpiroScoutCommand command;

        private final byte commandByte1;

        private MessageStatus(final byte commandByte0, final byte commandByte1) {
            this.command = getCommand(commandByte0);
            this.commandByte1 = commandByte1;
        }

        public ESpiroScoutCommand getCommand() {
            return command;
        }

        public int getPacketLength() {
            return getDataPacketLength(command, commandByte1);
        }

        private ESpiroScoutCommand getCommand(final byte id) {
            try {
                return ESpiroScoutCommand.fromId(id);
            }
            catch (NoSuchElementException ex) {
                LOG.warn("Invalid command id: 0x{}", Integer.toHexString(id));
                throw new UnsupportedOperationException("Unsupported command received");
            }
        }

        /**
         * Serial number replies are 16 bytes and firmware replies 4, the same lengths
         * SynchronousDeviceInfoReader expects; a data frame for any other command has no known
         * size and fails.
         */
        private int getDataPacketLength(final ESpiroScoutCommand command, final byte commandbyte1) {
            if (command == ESpiroScoutCommand.FLOW) {
                return getFlowDataPacketLength(getSampleRate(commandbyte1));
            }

            switch (command) {
                case READ_SERIAL_NUMBER: return 0x10;
                case READ_FIRMWARE_VERSION: return 0x04;
                default: throw new UnsupportedOperationException("Unsupported data packet received");
            }
        }

        private int getFlowDataPacketLength(final ESpiroScoutSampleRate sampleRate) {
            // Example: a 500 Hz rate gives 5 samples per packet and a length of 4 + 5 * 2 = 14
            // bytes.
            int samples = sampleRate.getHertz() / 100;
            return 4 + (samples * 2);
        }

        @Nonnull
        private ESpiroScoutSampleRate getSampleRate(final byte id) {
            try {
                return ESpiroScoutSampleRate.fromId(id);
            }
            catch (NoSuchElementException ex) {
                throw new UnsupportedOperationException(String.format("Unsupported sample rate id: 0x%02X", id));
            }
        }
    }
}
