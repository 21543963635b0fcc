/*
 * Reads the FRED record header: the same 14-character date-time text at offsets 7 to 20 as the
 * default layout, but a 3-byte big-endian ECG data pointer at 21 to 23.
 */
package ch.schiller.ecg.fileformat.cardbin.event;

import java.nio.ByteBuffer;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

public final class FREDEventFactory extends AbstractEventFactory {

	private static final DateTimeFormatter DATETIME_PATTERN = DateTimeFormatter.ofPattern("ddMMyyyyHHmmss")
			.withZone(ZoneId.systemDefault());

	@Override
	protected int readEcgDataPointer(final ByteBuffer rawEventData) {
		// Most significant byte first, so bytes 0x01, 0x02 and 0x03 give 66051; the value stays
		// within 0 to 16777215.
		return ((rawEventData.get(21) & 0xff) << 16) + ((rawEventData.get(22) & 0xff) << 8)
				+ (rawEventData.get(23) & 0xff);
	}

	@Override
	protected ZonedDateTime readTimestamp(final ByteBuffer rawEventData) {
		// The same four-digit-year parse as the default layout; a malformed date throws
		// DateTimeParseException.
		return ZonedDateTime.parse(
				new String(Arrays.copyOfRange(rawEventData.array(), 7, 7 + 14), AbstractEventFactory.CHARSET_ASCII),
				DATETIME_PATTERN);
	}

}
