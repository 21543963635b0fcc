/*
 * Validates a Finnish-style identity code DDMMYY C PPP K and derives the birth date and gender
 * from it. The century sign C is +, - or A, and K is a control character. parse matches the whole
 * string, checks the control character, then parses the date with a century base chosen from the
 * sign; any failure gives an invalid result. Unlike the Danish and Norwegian formats, this class
 * has no reformat override, so the interface default returns the input unchanged.
 */
package ch.schiller.ecg.pdms.model.idsystem;

import ch.schiller.ecg.pdms.model.EGender;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation for the finnish social security number
 */
public final class FinnishPatientIdFormat implements IPatientIdFormat {
    /**
     * This string has 31 characters, so every remainder of a division by 31 indexes exactly one of
     * them. The control group pattern is built from the same string, so only these characters can
     * match.
     */
    private static final String CONTROL_DIGIT_CHARS = "0123456789ABCDEFHJKLMNPRSTUVWXY";
    // DDMMYY C PPP K
    //
    // DD day of month
    // MM month of year
    // YY year
    // C century id (19th century: +, 20th century: -; 21st century: A)
    // PPP person id; odd numbers for male; even numbers for female
    // K control character
    //
    // control character calculation: <index: number(DDMMYYPPP) % 31>, <value: CONTROL_DIGIT_CHARS[index]>
    private static final String DOB_GROUP = "dob";
    private static final String DOB_REGEX = "(?<" + DOB_GROUP + ">[0-9]{6})";
    private static final String CENTURY_GROUP = "century";
    /**
     * The century sign is required, unlike the optional separator in the Danish and Norwegian
     * patterns.
     */
    private static final String CENTURY_REGEX = "(?<" + CENTURY_GROUP + ">[\\+\\-A]{1})";
    private static final String PERSON_NBR_GROUP = "personnbr";
    private static final String PERSON_NBR_REGEX = "(?<" + PERSON_NBR_GROUP + ">[0-9]{3})";
    private static final String CTRL_DIGIT_GROUP = "ctrldigit";
    private static final String CTRL_DIGIT_REGEX = "(?<" + CTRL_DIGIT_GROUP + ">[" + CONTROL_DIGIT_CHARS + "]{1})";
    private static final Pattern FORMAT_REGEX = Pattern.compile(DOB_REGEX + CENTURY_REGEX + PERSON_NBR_REGEX + CTRL_DIGIT_REGEX);

    public FinnishPatientIdFormat() {
    }

    @Override
    public EPatientIdSystem getType() {
        return EPatientIdSystem.Finnish;
    }

    @Override
    public PatientIdParseResult parse(String patientId) {
        Matcher patientIdMatcher = FORMAT_REGEX.matcher((patientId != null) ? patientId : "");
        if (patientIdMatcher.matches() && isControlCharValid(patientIdMatcher)) {
            LocalDate dob = parseDOB(patientIdMatcher);
            if (dob != null) {
                EGender gender = parseGender(patientIdMatcher);
                return PatientIdParseResult.createValidResult(getType(), patientId, dob, gender);
            }
        }
        return PatientIdParseResult.createInvalidResult(getType(), patientId);
    }

    private boolean isControlCharValid(Matcher patientIdMatcher) {
        String dob = patientIdMatcher.group(DOB_GROUP);
        String personNbr = patientIdMatcher.group(PERSON_NBR_GROUP);
        String ctrlDigit = patientIdMatcher.group(CTRL_DIGIT_GROUP);

        // The nine digits fit in an int, since the largest is 999999999. Example 010190-123M:
        // 10190123 % 31 = 20, and index 20 is M.
        int expectedDigitIdx = Integer.parseInt(dob + personNbr) % CONTROL_DIGIT_CHARS.length();
        String expectedCtrlDigit = String.valueOf(CONTROL_DIGIT_CHARS.charAt(expectedDigitIdx));

        return Objects.equals(expectedCtrlDigit, ctrlDigit);
    }

    private LocalDate parseDOB(Matcher patientIdMatcher) {
        DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .appendPattern("ddMM")
                .appendValueReduced(ChronoField.YEAR, 2, 2, getBaseDateYear(patientIdMatcher))
                .toFormatter()
                .withResolverStyle(ResolverStyle.STRICT);
        try {
            return LocalDate.parse(patientIdMatcher.group(DOB_GROUP), formatter);
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    private int getBaseDateYear(Matcher patientIdMatcher) {
        String centuryId = patientIdMatcher.group(CENTURY_GROUP);
        switch (centuryId) {
            case "+":
                return 1800;
            case "-":
                return 1900;
            case "A":
                return 2000;
        }
        throw new UnsupportedOperationException("Unsupported century identifier " + centuryId);
    }

    private EGender parseGender(Matcher patientIdMatcher) {
        String personNbr = patientIdMatcher.group(PERSON_NBR_GROUP);
        // Only the last digit decides, and it has the same parity as the whole number: 123 gives
        // Male, 124 gives Female.
        return ((Integer.parseInt(personNbr.substring(2)) % 2) == 0) ? EGender.Female : EGender.Male;
    }
}
