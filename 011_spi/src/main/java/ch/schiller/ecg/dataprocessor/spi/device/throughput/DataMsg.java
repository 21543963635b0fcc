package ch.schiller.ecg.dataprocessor.spi.device.throughput;

/**
 * A message containing a payload of bytes and a 16 bit CRC checksum of the payload. The payload may be empty.
 *
 */
final class DataMsg {

    /**
     * The start byte that is used to mark the start of a message.
     */
    static final byte START_BYTE = (byte) 0xa5;

    /**
     * The payload for the message that starts the data stream.
     */
    static final String START_COMMAND = "start";

    /**
     * The payload for the message that stops the data stream.
     */
    static final String STOP_COMMAND = "stop";

    private final byte[] data;
    private final short crc;

    /**
     * Creates a new message containing the given payload and the given CRC checksum.
     * @param data The payload (may be empty).
     * @param crc The CRC checksum of the payload.
     */
    public DataMsg(final byte[] data, final short crc) {
        this.data = data;
        this.crc = crc;
    }

    /**
     * Creates a new message containing the given payload and the matching CRC checksum.
     * @param data The payload (may be empty).
     */
    public DataMsg(final byte[] data) {
        this.data = data;
        this.crc = calcCRC16();
    }

    /**
     * Checks if the CRC matches the payload.
     * @return True if the CRC matches.
     */
    public boolean isCrcValid() {
        return crc == calcCRC16();
    }

    /**
     * Gets the CRC for the payload.
     * @return The CRC for the payload.
     */
    public short getCrc() {
        return crc;
    }

    /**
     * Gets the payload.
     * @return The payload.
     */
    byte[] getData() {
        return data;
    }

    /**
     * Gets the length of the payload of the message.
     * @return The length of the payload.
     */
    public int getDataLength() {
        return data.length;
    }

    short calcCRC16() {
        int algCrc = 0xffff;
        // The payload length is folded into the CRC first, low byte then high byte, so payloads
        // that differ only in length still get different checksums. The start value is 0xffff.
        algCrc = updateCRC(algCrc, (byte) (data.length & 0x00ff));
        algCrc = updateCRC(algCrc, (byte) ((data.length >>> 8) & 0x00ff));
        for (final byte value : data) {
            algCrc = updateCRC(algCrc, value);
        }
        // The cast keeps the low 16 bits, so a CRC of 0xffff comes out as -1, which matches the
        // short read back by the parser.
        return (short) algCrc;
    }

    private int updateCRC(final int currentCRC, final byte value) {
        // Swaps the two bytes of the 16 bit state; bits above bit 15 are discarded only by the
        // final mask.
        int newCRC = (currentCRC << 8) | (currentCRC >>> 8);
        newCRC ^= value & 0xff;
        newCRC ^= (newCRC & 0xff) >>> 4;
        newCRC ^= newCRC << 12;
        newCRC ^= ((newCRC & 0xff) << 5);
        // Keeps the result to 16 bits, because the shifts above can carry bits past bit 15 of the
        // int.
        return newCRC & 0xffff;
    }

    @Override
    public String toString() {
        return "StreamingMessage{" + "length=" + data.length + ", crc=" + crc + '}';
    }

}
