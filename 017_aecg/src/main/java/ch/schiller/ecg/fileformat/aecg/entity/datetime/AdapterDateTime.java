/*
 * Converts between ZonedDateTime and compact fourteen-digit date-time text for XML binding,
 * optionally followed by a numeric offset. Each instance is fixed at construction to a zone and to
 * whether the offset is expected and written. The no-argument form uses the system default zone
 * and no offset. Writing first shifts the value into the configured zone. Reading tries the
 * expected pattern, then falls back to the plain pattern read in the configured zone.
 */
package ch.schiller.ecg.fileformat.aecg.entity.datetime;

import ch.schiller.commons.Strings;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class AdapterDateTime extends XmlAdapter<String, ZonedDateTime> {

    public static final DateTimeFormatter FORMATTER_DATETIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /**
     * Two Z letters print and parse the offset as sign, hours and minutes, so one hour east of UTC
     * appears as +0100.
     */
    public static final DateTimeFormatter FORMATTER_DATETIME_TZ = DateTimeFormatter.ofPattern("yyyyMMddHHmmssZZ");

    private final boolean formatWithTimezone;
    private final ZoneId timeZoneId;


    public AdapterDateTime() {
        this.formatWithTimezone = false;
        this.timeZoneId = ZoneId.systemDefault();
    }

    public AdapterDateTime(ZoneId timeZoneId, boolean formatWithTimezone) {
        this.timeZoneId = timeZoneId;
        this.formatWithTimezone = formatWithTimezone;
    }

    @Override
    public ZonedDateTime unmarshal(String dateTime) {
        if (Strings.isBlank(dateTime)) {
            return null;
        }
        try {
            // FORMATTER_DATETIME carries no zone, so parsing with it alone cannot produce a
            // ZonedDateTime and throws. Without the offset option, every non-blank value is
            // therefore resolved in the catch branch.
            return ZonedDateTime.parse(dateTime, formatWithTimezone ? FORMATTER_DATETIME_TZ : FORMATTER_DATETIME);
        }
        catch (DateTimeParseException ex) {
            // fallback if the format does not match; the text carries no zone, so the configured one is used
            return ZonedDateTime.parse(dateTime, FORMATTER_DATETIME.withZone(timeZoneId));
        }
    }

    @Override
    public String marshal(ZonedDateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // Converting to the configured zone keeps the same instant, so the written local time, and
        // the offset when enabled, both refer to that zone.
        return dateTime.withZoneSameInstant(timeZoneId).format(formatWithTimezone ? FORMATTER_DATETIME_TZ : FORMATTER_DATETIME);
    }

}
