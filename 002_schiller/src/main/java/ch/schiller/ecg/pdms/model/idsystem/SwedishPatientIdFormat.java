/*
 * Validates and normalises 12-digit personal identity numbers made of an eight-digit yyyyMMdd
 * birth date, an optional hyphen, a three-digit person number and one control digit. parse matches
 * the whole string against FORMAT, checks the Luhn control digit, and only then decodes the birth
 * date and the gender from the matcher's named groups. Birth-date decoding accepts reserve and
 * coordination numbers, so a valid result may carry no date or a shifted day. reformat runs parse
 * first and rewrites valid ids into the hyphenated form.
 */
package ch.schiller.ecg.pdms.model.idsystem;

import ch.schiller.ecg.pdms.model.EGender;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("squid:S1192")
public final class SwedishPatientIdFormat extends AbstractPatientIdFormat {
    private static final int CENTURY_LENGTH = 2;
    private static final int YEAR_LENGTH = 4;
    private static final int MONTH_LENGTH = 2;
    private static final int DAY_LENGTH = 2;
    private static final int DATE_OF_BIRTH_LENGTH = YEAR_LENGTH + MONTH_LENGTH + DAY_LENGTH;
    /**
     * Coordination numbers store the birth day plus 60, so day 72 decodes to the 12th.
     */
    private static final int COORDINATION_NUMBER_SHIFT = 60;
    /**
     * Sentinel that getDOB returns for numbers without a usable birth date; parse compares it by
     * reference and reports a null date.
     */
    private static final LocalDate EMPTY_DATE = LocalDate.of(0, 1, 1);
    private static final String DATE_FORMAT = "yyyyMMdd";
    private static final String SEPERATOR = "-";

    private static final String DOB_GROUP = "dob";
    private static final String DOB_REGEX = "(?<" + DOB_GROUP + ">[0-9]{" + DATE_OF_BIRTH_LENGTH + "})";
    private static final String PERSON_NBR_GROUP = "personnbr";
    private static final String PERSON_NBR_REGEX = "(?<" + PERSON_NBR_GROUP + ">[0-9]{3})";
    private static final String CTRL_DIGIT_GROUP = "ctrldigit";
    private static final String CTRL_DIGIT_REGEX = "(?<" + CTRL_DIGIT_GROUP + ">[0-9]{1})";
    /**
     * Needs the whole input to match: "198112189876" and "19811218-9876" both fit, while a
     * ten-digit form without the century does not.
     */
    private static final Pattern FORMAT = Pattern.compile(DOB_REGEX + "[\\" + SEPERATOR + "]?" + PERSON_NBR_REGEX + CTRL_DIGIT_REGEX);

    @Override
    public EPatientIdSystem getType() {
        return EPatientIdSystem.Swedish;
    }

    @SuppressWarnings("squid:S1067")
    @Override
    public PatientIdParseResult parse(String patientId) {
        // A null id is matched as the empty string, which never fits FORMAT, so it gives an
        // invalid result.
        Matcher patIdMatcher = FORMAT.matcher(patientId != null ? patientId : "");
        // The control digit is checked before the date, so a bad digit makes the result invalid
        // even when the date is real.
        if (patIdMatcher.matches() && isControlDigitValid(patIdMatcher)) {
            LocalDate dateOfBirth = getDOB(patIdMatcher);
            if (dateOfBirth != null) {
                EGender gender = getGender(patIdMatcher);
                // A reference comparison is enough because getDOB returns the EMPTY_DATE constant
                // itself.
                LocalDate date = dateOfBirth == EMPTY_DATE ? null : dateOfBirth;
                return PatientIdParseResult.createValidResult(getType(), patientId, date, gender);
            }
        }
        return PatientIdParseResult.createInvalidResult(getType(), patientId);
    }

    private boolean isControlDigitValid(Matcher patIdMatcher) {
        int controlDigit = Integer.parseInt(patIdMatcher.group(CTRL_DIGIT_GROUP));
        String dateOfBirth = patIdMatcher.group(DOB_GROUP);
        String personNbr = patIdMatcher.group(PERSON_NBR_GROUP);
        // The first two digits, the century, are dropped, so the check runs over nine digits
        // yyMMdd plus the person number.
        return controlDigit == calcControlDigit(dateOfBirth.substring(CENTURY_LENGTH) + personNbr);
    }

    // Luhn check digit over the digits without the century
    private int calcControlDigit(String digitsAsString) {
        int controlDigit = 0;
        for (int idx = 0; idx < digitsAsString.length(); idx++) {
            int digit = Integer.parseInt(String.valueOf(digitsAsString.charAt(idx))) * (idx % 2 == 0 ? 2 : 1);
            if (digit > 9) {
                // For doubled values 10 to 18 this equals subtracting 9, which is the sum of the
                // two digits.
                digit = (digit % 10) + 1;
            }
            controlDigit += digit;
        }
        controlDigit = 10 - (controlDigit % 10);
        // A sum that is already a multiple of ten would give 10, so it maps to 0.
        return controlDigit == 10 ? 0 : controlDigit;
    }

    private LocalDate getDOB(Matcher patIdMatcher) {
        String dateOfBirthAsString = patIdMatcher.group(DOB_GROUP);
        int year = Integer.parseInt(dateOfBirthAsString.substring(0, YEAR_LENGTH));
        int month = Integer.parseInt(dateOfBirthAsString.substring(YEAR_LENGTH, YEAR_LENGTH + MONTH_LENGTH));
        int day = Integer.parseInt(dateOfBirthAsString.substring(YEAR_LENGTH + MONTH_LENGTH));
        // Reserve and zero-day or zero-month numbers are tested before real dates and yield no
        // birth date, but only when the year is not after the current year.
        if (isNationalReserveNumber(year, month, day) || isValidNationalReserveOrCoordinationNumber(year, month, day)) {
            return EMPTY_DATE;
        } else if (isDateValid(year, month, day)) {
            return LocalDate.of(year, month, day);
        } else if (isDateValid(year, month, day - COORDINATION_NUMBER_SHIFT)) {
            return LocalDate.of(year, month, day - COORDINATION_NUMBER_SHIFT);
        } else {
            // null makes parse report the id as invalid.
            return null;
        }
    }

    private boolean isNationalReserveNumber(int year, int month, int day) {
        // Days 32 to 59 never occur in a real date or, after the 60 shift, in a coordination
        // number.
        if ((month < 20) && (day >= 32) && (day <= 59)) {
            return year <= LocalDate.now().getYear();
        }
        return false;
    }

    private boolean isValidNationalReserveOrCoordinationNumber(int year, int month, int day) {
        if ((day == 0) || (month == 0)) {
            return year <= LocalDate.now().getYear();
        }
        return false;
    }

    private boolean isDateValid(int year, int month, int day) {
        String datesString = getDateString(year, month, day);
        return isDateStringValid(datesString, DATE_FORMAT);
    }

    private String getDateString(int year, int month, int day) {
        // Zero-pads each part to the yyyyMMdd layout, so 1981, 2 and 5 become "19810205".
        return String.format("%04d%02d%02d", year, month, day);
    }

    private EGender getGender(Matcher patIdMatcher) {
        String individualNumber = patIdMatcher.group(PERSON_NBR_GROUP);
        // An even person number gives Female and an odd one gives Male; "987" gives Male.
        return Integer.parseInt(individualNumber) % 2 == 0 ? EGender.Female : EGender.Male;
    }

    @Override
    public String reformat(String patientId) {
        // If parse does not report VALID, the input is returned unchanged, null included.
        if (parse(patientId).getState() == PatientIdParseResult.EState.VALID) {
            Matcher patIdMatcher = FORMAT.matcher(patientId);
            if (patIdMatcher.matches()) {
                // Rebuilds the id from the groups with the hyphen always present, so
                // "198112189876" becomes "19811218-9876".
                return String.format("%s%s%s%s", patIdMatcher.group(DOB_GROUP), SEPERATOR, patIdMatcher.group(PERSON_NBR_GROUP), patIdMatcher.group(CTRL_DIGIT_GROUP));
            }
        }
        return patientId;
    }
}
