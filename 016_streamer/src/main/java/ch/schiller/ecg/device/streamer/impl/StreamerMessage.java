/*
 * Holds an immutable protocol message: type, 16-bit sequence number, payload and a CRC32 checksum
 * of the payload, plus the header CRC that the parser and serializer both compute. Messages
 * created locally draw their number from a process-wide counter; decoded messages keep the number
 * they were given. The three-argument createMessage computes the payload CRC itself, while the
 * four-argument form stores a received CRC so that isChecksumValid can check it later.
 */
package ch.schiller.ecg.device.streamer.impl;

import java.util.Arrays;
import java.util.Objects;
import java.util.zip.CRC32;

public final class StreamerMessage
{
	public static final int MSG_START_BYTE = 0xA5;

	public static final int SHORTMSG_START_BYTE = 0x5A;
	
	private static final byte[] EMPTY_PAYLOAD = new byte[0];
	
	private static final int MAX_SEQ_NUMBER = 0xFFFF;
	
    private static final int MAX_PAYLOAD_SIZE = 0xFFFF;

	/**
	 * Shared by all messages in the process and changed only inside the synchronized
	 * getNextSequentialNumber.
	 */
	private static int globalSequentialNumber;
	
	private final EMessageType type;
	private final int sequentialNumber;
	private final byte[] payload;
	private final int payloadChecksum;
	
	private StreamerMessage(EMessageType type, int sequentialNumber, byte[] payload, int payloadChecksum) {

		this.type = Objects.requireNonNull(type);
		
		// Sequence number and payload size each travel as two bytes on the wire, which sets the
		// 0xFFFF limits.
		if (sequentialNumber > MAX_SEQ_NUMBER) {
			throw new IllegalArgumentException(String.format("sequential number must be in range of unsigned short but was %d", Integer.valueOf(sequentialNumber)));
		}
		
		this.sequentialNumber = sequentialNumber;
		
		if (payload != null && payload.length > MAX_PAYLOAD_SIZE) {
			throw new IllegalArgumentException(String.format("payload size must be in range of unsigned short but was %d", Integer.valueOf(payload.length)));	
		}
		
		this.payload = payload;
		this.payloadChecksum = payloadChecksum;
	}

	public static StreamerMessage createCommandMessage(EMessageType type) {
		
		// Checksum 0 equals the CRC32 of an empty input, so command messages pass isChecksumValid.
		return new StreamerMessage(type, getNextSequentialNumber(), EMPTY_PAYLOAD, 0);
	}
	
	public static StreamerMessage createDataMessage(EMessageType type, byte[] data) {
		
		return createMessage(type, getNextSequentialNumber(), data);
	}
	
	public static StreamerMessage createMessage(EMessageType type, int sequentialNumber) {
		
		return new StreamerMessage(type, sequentialNumber, EMPTY_PAYLOAD, 0);
	}
	
	public static StreamerMessage createMessage(EMessageType type, int sequentialNumber, byte[] payload) {

		CRC32 crc = new CRC32();
		crc.update(payload);
		
		// getValue returns the unsigned 32-bit CRC in a long; the cast keeps the same 32 bits that
		// readInt yields on the receiving side.
		return new StreamerMessage(type, sequentialNumber, payload, (int)crc.getValue());
	}

	public static StreamerMessage createMessage(EMessageType type, int sequentialNumber, byte[] payload, int payloadCrc) {

		return new StreamerMessage(type, sequentialNumber, payload, payloadCrc);
	}
	
	public EMessageType getType()
	{
		return type;
	}
	
	public int getSequentialNumber() {
		
		return sequentialNumber;
	}
	
	public byte[] getPayload() {
		
		return payload;
	}
	
	public int getPayloadSize() {
		
		return payload.length;
	}
	
	public int getPayloadChecksum() {
		
		return payloadChecksum;
	}
	
	public boolean isChecksumValid() {
		
		CRC32 crc = new CRC32();
		// A null payload is checked as if it were empty, so it is valid only with checksum 0.
		if (payload != null)
			crc.update(payload);
		return (payloadChecksum == (int)crc.getValue());
	}
	
	private static synchronized int getNextSequentialNumber() {
		
		globalSequentialNumber++;
		// The counter starts at 0, so the first number handed out is 1; after 65535 it wraps to 0.
		if (globalSequentialNumber > MAX_SEQ_NUMBER) {

			globalSequentialNumber = 0;
		}
		return globalSequentialNumber & 0xFFFF;
	}
	
	static long calculateHeaderCRC32(int startByte, byte typeId, int seqNumber, int payloadSize) {
		
		CRC32 crc = new CRC32();
		// Covers six header bytes in wire order: start byte, type id, sequence number high then
		// low byte, payload size high then low byte; update(int) uses only the low 8 bits of each
		// value.
		crc.update(startByte);
		crc.update(typeId);
		crc.update((seqNumber >>> 8) & 0xFF);
		crc.update(seqNumber & 0xFF);
		crc.update((payloadSize >>> 8) & 0xFF);
		crc.update(payloadSize & 0xFF);
		return crc.getValue();
	}

	@Override
	public String toString()
	{
		return "StreamerMessage{" + "type=" + type + ", sequentialNumber=" + sequentialNumber + ", payload=" + Arrays
				.toString(payload) + ", payloadChecksum=" + payloadChecksum + '}';
	}
	
}
