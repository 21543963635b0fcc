package ch.schiller.ecg.device.ms12.internal;

import java.util.Arrays;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * MS12 ECG-Recorder Data are transfered asynchronously from MS12 to PC. Messages from PC to MS-12 transfer data with synchronous handshake. PC-to-MS-12 messages are
 * followed by ACK message from MS12.
 * <p>
 * Message format: Bytes that comprise a message:
 * <ol>
 * <li>BOF (Begin Of Frame) code is 0xC0</li>
 * <li>EOF code is 0xC1.</li>
 * <li>Control Escape character 0x7D (can be part of payload)</li>
 * <li>XOR code 0x20 </li>
 * <li>Command bytes
 * <ul>
 * <li>byte 0 - Message Type</li>
 * <li>byte 1 - Message Payload length LSB</li>
 * <li>byte 2 - Message Payload length MSB</li>
 * </ul>
 * This results in a <b>COMMAND BUFFER</b>.
 * </li>
 * <li>The payload section of the message</li>
 * <li>CRC
 * <ul>
 * <li>The CRC is computed over the Message Type byte</li>
 * <li>The Message Payload length LSB byte and, for PC to MS-12 messages, the MSB byte</li>
 * <li>Every byte in the payload of the message</li>
 * </ul>
 * </li>
 * </ol>
 * If any special characters <code>[0xC0, 0xC1, 0x7D]</code> are part of <b>EVERY(!!!)</b> data element of the message. It needs to be replaced by the following bite
 * sequence <code>0x7D, xorValue</code>, where xorValue means a XOR operation with <code>0x20</code> would result in the original byte value. E.g. the byte <code>0xC0</code>
 * would be replaced by <code>0x7D, 0xE0</code>.
 * <p>
 * Request messages to MS-12blue device do always include some message payload. There are not mandatory parameter in payload of response messages and almost all
 * response messages contain some payload.
 */
@ParametersAreNonnullByDefault
public final class MS12Message {

    /**
     * The BOF tag.
     */
    public static final int BOF = 0xC0;
    /**
     * The tag of the end of a message.
     */
    public static final int EOF = 0xC1;
    /**
     * The escape tag to mark special characters in message.
     */
    public static final int ESCAPE = 0x7D;

    private final EMS12MsgType messageType;
    private final EMessageDirection direction;
    private final byte[] data;
    private final short crc;

    MS12Message(final EMS12MsgType messageType, final EMessageDirection direction, final byte[] data, final short crc) {
        Objects.requireNonNull(data, "Data array cannot be null");
        this.messageType = messageType;
        this.direction = direction;
        this.data = data;
        this.crc = crc;
    }

    /**
     * Computes the CRC from the fields, for messages built locally; the other constructor keeps a
     * received CRC so isCrcValid can check it.
     */
    MS12Message(final EMS12MsgType messageType, final EMessageDirection direction, final byte[] data) {
        Objects.requireNonNull(data, "Data array cannot be null");
        this.messageType = messageType;
        this.direction = direction;
        this.data = data;
        this.crc = calcCRC16();
    }

    public boolean isCrcValid() {
        return this.crc == calcCRC16();
    }

    public short getCrc() {
        return this.crc;
    }

    /**
     * Returns the internal array itself, so a change by the caller also changes the message and
     * its CRC check.
     */
    byte[] getData() {
        return this.data;
    }

    public int getDataLength() {
        return this.data.length;
    }

    public EMS12MsgType getMessageType() {
        return this.messageType;
    }

    private short calcCRC16() {
        int algCrc = 0xFFFF;

        algCrc = updateCRC(algCrc, this.messageType.getId());
        // Only the low length byte is always included; for MS12-to-PC messages the MSB is skipped,
        // so lengths differing by a multiple of 256 give the same CRC.
        algCrc = updateCRC(algCrc, (byte) (this.data.length & 0xFF));

        if (this.direction == EMessageDirection.PCtoMS12) {
            algCrc = updateCRC(algCrc, (byte) ((this.data.length >>> 8) & 0xFF));
        }

        for (final byte value : this.data) {
            algCrc = updateCRC(algCrc, value);
        }
        return (short) algCrc;
    }

    private int updateCRC(final int currentCRC, final byte value) {
        // Byte-wise CRC-16/CCITT update: swap the two bytes, then fold in the new byte. The start
        // value 0xFFFF is the usual preset.
        int newCRC = currentCRC << 8 | currentCRC >>> 8;
        newCRC ^= value & 0xFF;
        newCRC ^= (newCRC & 0xFF) >>> 4;
        newCRC ^= newCRC << 12;
        newCRC ^= (newCRC & 0xFF) << 5;
        return newCRC & 0xFFFF;
    }

    public byte getByteValue(final int index) {
        return this.data[index];
    }

    /**
     * Get sequence of bytes out of data range.
     */
    public byte[] getDataBytes(final int startIndex, final int length) {
        // Throws when startIndex is negative or past the end; a range beyond the end is padded
        // with zeros by copyOfRange.
        return Arrays.copyOfRange(this.data, startIndex, startIndex + length);
    }

    /**
     * Little-endian: byte index is the LSB, e.g. bytes 0x34, 0x12 give 0x1234.
     */
    public int getUnsignedShortValue(final int index) {
        // convert to unsigned
        final int ch1 = this.data[index + 1] & 0xFF;
        final int ch2 = this.data[index] & 0xFF;

        // shift
        return (ch1 << 8) + ch2;
    }

    /**
     * Little-endian 32-bit value in a long, so 0xFF 0xFF 0xFF 0xFF gives 4294967295 instead of -1.
     */
    public long getUnsignedIntValue(final int index) {
        // convert to unsigned
        final long ch1 = this.data[index + 3] & 0xFF;
        final long ch2 = this.data[index + 2] & 0xFF;
        final long ch3 = this.data[index + 1] & 0xFF;
        final long ch4 = this.data[index] & 0xFF;

        // shift
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
    }

    /**
     * Same byte order as getUnsignedIntValue, but the int result wraps, so a top byte of 0x80 or
     * above gives a negative number.
     */
    public int getIntValue(final int index) {
        // convert to unsigned
        final int ch1 = this.data[index + 3] & 0xFF;
        final int ch2 = this.data[index + 2] & 0xFF;
        final int ch3 = this.data[index + 1] & 0xFF;
        final int ch4 = this.data[index] & 0xFF;

        // shift
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
    }

    @Override
    public String toString() {
        final StringBuilder dataString = new StringBuilder(this.data.length * 3 + 2);
        dataString.append('[');
        for (final byte dataValue : this.data) {

            final int dataValueAsInt = dataValue & 0xFF;

            if (dataValueAsInt < 16) {
                dataString.append('0');
            }
            dataString.append(Integer.toHexString(dataValueAsInt)).append(' ');
        }
        if (this.data.length > 0) {
            // remove last blank
            dataString.setLength(dataString.length() - 1);
        }
        dataString.append(']');
        return "MS12Message{" + "messageType=" + this.messageType + ",crc=0x" + Integer.toHexString(this.crc & 0xFFFF) + ",data=(length:" + this.data.length + ")"
                + dataString + '}';
    }

}
