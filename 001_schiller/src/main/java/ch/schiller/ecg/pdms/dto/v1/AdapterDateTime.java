package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.utils.DomainModelHelpers;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts ZonedDateTime to and from ISO-8601 text that keeps the offset, e.g.
 * "2024-05-01T10:15:30+02:00". A value that is just two double-quote characters means "delete this
 * date and time", as in AdapterDate.
 */
public class AdapterDateTime extends XmlAdapter<String, ZonedDateTime> {

	/**
	 * Two double-quote characters, the text that stands for "delete" in both directions.
	 */
	private static final String DELETE_PATTERN = "\"\"";

	@Override
	public ZonedDateTime unmarshal(String dateTime) {
		// Surrounding whitespace is ignored for the delete marker only.
		if (dateTime != null && DELETE_PATTERN.equals(dateTime.trim())) {
			return DomainModelHelpers.DELETE_DATE_TIME;
		}
		// Any other text must be in offset form as it stands, or parse throws
		// DateTimeParseException.
		return ZonedDateTime.parse(dateTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
	}

	@Override
	public String marshal(ZonedDateTime dateTime) {
		// This check comes before formatting so the delete sentinel is written as the marker and
		// not as an ordinary date.
		if (DomainModelHelpers.isDeleteDateTime(dateTime)) {
			return DELETE_PATTERN;
		}
		// Only the offset is written, e.g. "+02:00", never a region id. After a round trip only
		// the instant is sure to match.
		return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(dateTime);
	}
}
