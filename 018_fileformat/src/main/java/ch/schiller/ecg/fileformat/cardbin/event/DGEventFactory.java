/*
 * Reads the DG record header: a 12-character date-time text at offsets 7 to 18 and a 3-byte
 * big-endian ECG data pointer at 19 to 21.
 */
package ch.schiller.ecg.fileformat.cardbin.event;

import java.nio.ByteBuffer;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

public final class DGEventFactory extends AbstractEventFactory {

	/**
	 * The two-digit year makes parsed years fall in 2000-2099, and times are taken in the system
	 * default zone.
	 */
	private static final DateTimeFormatter DATETIME_PATTERN = DateTimeFormatter.ofPattern("ddMMyyHHmmss")
			.withZone(ZoneId.systemDefault());

	@Override
	protected int readEcgDataPointer(final ByteBuffer rawEventData) {
		// Most significant byte first, so the range is 0 to 16777215; bytes 0x00, 0x01 and 0x00
		// give 256.
		return ((rawEventData.get(19) & 0xff) << 16) + ((rawEventData.get(20) & 0xff) << 8)
				+ (rawEventData.get(21) & 0xff);
	}

	@Override
	protected ZonedDateTime readTimestamp(final ByteBuffer rawEventData) {
		// Copies the text from the backing array. Text that does not match the pattern makes parse
		// throw DateTimeParseException out of buildEvent.
		return ZonedDateTime.parse(
				new String(Arrays.copyOfRange(rawEventData.array(), 7, 7 + 12), AbstractEventFactory.CHARSET_ASCII),
				DATETIME_PATTERN);
	}

}
