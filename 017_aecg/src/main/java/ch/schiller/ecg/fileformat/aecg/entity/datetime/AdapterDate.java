/*
 * Converts between LocalDate and compact yyyyMMdd text as a JAXB adapter, so blank text reads as
 * null and a null date writes as null.
 */
package ch.schiller.ecg.fileformat.aecg.entity.datetime;

import ch.schiller.commons.Strings;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class AdapterDate extends XmlAdapter<String, LocalDate> {

    public static final DateTimeFormatter FORMATTER_DATETIME = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault());

    public AdapterDate() {
    }

    @Override
    public LocalDate unmarshal(String dateTime) {
        // Blank input maps to null before it can reach the parser, which would otherwise throw on
        // it.
        if (Strings.isBlank(dateTime)) {
            return null;
        }
        // Text that does not fit the yyyyMMdd pattern makes LocalDate.parse throw
        // DateTimeParseException, and this method does not catch it.
        return LocalDate.parse(dateTime, FORMATTER_DATETIME);
    }

    @Override
    public String marshal(LocalDate date) {
        if (date == null) {
            return null;
        }
        return date.format(FORMATTER_DATETIME);
    }

}
