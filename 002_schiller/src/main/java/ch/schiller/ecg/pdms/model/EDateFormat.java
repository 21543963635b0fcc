/*
 * Supported date layouts, each with a display pattern, a looser parse pattern and an input mask.
 * Dates are written with the padded display pattern but read with the single-letter parse pattern.
 * The two static lookups find a constant by its display pattern or by its mask and throw
 * NoSuchElementException when nothing matches.
 */
package ch.schiller.ecg.pdms.model;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;
import java.util.NoSuchElementException;

public enum EDateFormat {
    Format1("dd.MM.yyyy", "d.M.y", "##.##.####"),
    Format2("yyyy-MM-dd", "y-M-d", "####-##-##"),
    Format3("MM/dd/yyyy", "M/d/y", "##/##/####");

    private final String format;
    private final String mask;

    private final DateTimeFormatter formatter;
    private final DateTimeFormatter parser;

    /**
     * The single-letter parse pattern accepts day and month with or without leading zeros. It
     * reads the year digits literally, so a two-digit year is taken as that year and is not
     * expanded.
     */
    EDateFormat(final String format, final String parseFormat, final String mas) {
        this.format = format;
        this.mask = mas;
        // The display pattern always writes day and month with two digits and the year with four.
        this.formatter = DateTimeFormatter.ofPattern(format);
        this.parser = DateTimeFormatter.ofPattern(parseFormat);
    }

    public String getRepresentationLayout() {
        return format;
    }

    public String getFormatterMask() {
        return mask;
    }

    /**
     * Returns the formatter
     *
     * @return the formatter
     */
    public DateTimeFormatter getFormatter() {
        return formatter;
    }

    /**
     * Parses a date based on the format
     *
     * @param localDate
     * @return the parsed date
     */
    public LocalDate parseLocalDate(final String localDate) {
        // Throws DateTimeParseException for text that does not fit the parse pattern, and
        // NullPointerException for null.
        return LocalDate.parse(localDate, parser);
    }

    /**
     * Returns a formatted date
     *
     * @param localDate
     * @return the formatted string
     */
    public String formatLocalDate(final LocalDate localDate) {
        return formatter.format(localDate);
    }

    /**
     * Compares against the display pattern exactly, e.g. "yyyy-MM-dd" gives Format2. A null
     * argument throws NoSuchElementException, because equals is called on the constant's pattern
     * and not on the argument.
     */
    public static EDateFormat getByType(final String type) {
        for (final EDateFormat enumType : EnumSet.allOf(EDateFormat.class)) {
            if (enumType.getRepresentationLayout().equals(type)) {
                return enumType;
            }
        }
        throw new NoSuchElementException("No such element found in enum: " + type);
    }

    /**
     * Compares against the mask, e.g. "##/##/####" gives Format3. Any other string, including
     * null, throws NoSuchElementException.
     */
    public static EDateFormat getByFormatterLayout(final String formatterLayout) {
        for (final EDateFormat enumType : EnumSet.allOf(EDateFormat.class)) {
            if (enumType.getFormatterMask().equals(formatterLayout)) {
                return enumType;
            }
        }
        throw new NoSuchElementException("No such element found in enum: " + formatterLayout);
    }

}
