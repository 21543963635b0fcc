/*
 * Reads the default record header: a 14-character date-time text at offsets 7 to 20 and a 4-byte
 * little-endian ECG data pointer at 21 to 24.
 */
package ch.schiller.ecg.fileformat.cardbin.event;

import java.nio.ByteBuffer;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

public final class DefaultEventFactory extends AbstractEventFactory {

	/**
	 * The year has four digits, and times are interpreted in the system default zone.
	 */
	private static final DateTimeFormatter DATETIME_PATTERN = DateTimeFormatter.ofPattern("ddMMyyyyHHmmss")
			.withZone(ZoneId.systemDefault());

	@Override
	protected int readEcgDataPointer(ByteBuffer rawEventData) {
		// Least significant byte first, so bytes 0x10, 0x00, 0x00 and 0x00 give 16. If byte 24 is
		// 0x80 or more, the sign bit is set and the int comes out negative.
		return ((rawEventData.get(24) & 0xff) << 24) + ((rawEventData.get(23) & 0xff) << 16)
				+ ((rawEventData.get(22) & 0xff) << 8) + (rawEventData.get(21) & 0xff);
	}

	@Override
	protected ZonedDateTime readTimestamp(ByteBuffer rawEventData) {
		// Text that does not match the 14-character pattern makes parse throw
		// DateTimeParseException.
		return ZonedDateTime.parse(
				new String(Arrays.copyOfRange(rawEventData.array(), 7, 7 + 14), AbstractEventFactory.CHARSET_ASCII),
				DATETIME_PATTERN);
	}

}
