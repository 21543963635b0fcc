/*
 * Validates a Danish-style personal number DDMMYY[-]PPPC and extracts the birth date and gender
 * from it. parse runs three checks in order: the pattern must match the whole input, the modulus
 * 11 control digit must agree, and the date must be a real day once the coordination shift is
 * undone. Only after all three pass are the century and gender derived. reformat calls parse and,
 * for valid input, rebuilds the string with the separator always present.
 */
package ch.schiller.ecg.pdms.model.idsystem;

import ch.schiller.ecg.pdms.model.EGender;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of Modulus 11 check for danish social security number.
 */
public final class DanishPatientIdFormat extends AbstractPatientIdFormat {
    // DDMMYY-PPPC
    // [0..9]+[\-][0..9]+
    private static final int DAY_LENGTH = 2;
    private static final int MONTH_LENGTH = 2;
    /**
     * Added to the day for coordination numbers; getDOB subtracts it when the day exceeds 31, so
     * day 61 becomes 1.
     */
    private static final int COORDINATION_NUMBER_SHIFT = 60;
    //   DDMMYY-PPPC
    //   Where:
    //   DD is the day [01-31]
    //   MM is the month [01-12]
    //   YY is the last two digits of the year of birth [00-99]
    //   Warning: The day is increased by 60 for coordination numbers.
    //   PPP is the individual number, which together with YY determines the century.
    //   C is the control digit (modulo 11); its parity determines the gender: odd for males and even for females.
    private static final int[] CTRL_DIGITS_WEIGHT = new int[]{4, 3, 2, 7, 6, 5, 4, 3, 2};
    private static final String DATE_FORMAT = "ddMMyy";
    private static final String SEPERATOR = "-";
    private static final String DOB_GROUP = "dob";
    private static final String DOB_REGEX = "(?<" + DOB_GROUP + ">[0-9]{" + (DAY_LENGTH + MONTH_LENGTH + 2) + "})";
    private static final String PERSON_NBR_GROUP = "personnbr";
    private static final String PERSON_NBR_REGEX = "(?<" + PERSON_NBR_GROUP + ">[0-9]{3})";
    private static final String CTRL_DIGIT_GROUP = "ctrldigit";
    private static final String CTRL_DIGIT_REGEX = "(?<" + CTRL_DIGIT_GROUP + ">[0-9]{1})";
    /**
     * The separator is optional, so 0101901238 and 010190-1238 both match. matches() requires the
     * whole string to fit, so any extra character makes the ID invalid.
     */
    private static final Pattern FORMAT = Pattern.compile(DOB_REGEX + "[\\" + SEPERATOR + "]?" + PERSON_NBR_REGEX + CTRL_DIGIT_REGEX);

    public DanishPatientIdFormat() {
    }

    @Override
    public EPatientIdSystem getType() {
        return EPatientIdSystem.Danish;
    }

    @Override
    public PatientIdParseResult parse(String patientId) {
        // Null is matched as an empty string, which fails the pattern, so the invalid result keeps
        // null as its input.
        Matcher patIdMatcher = FORMAT.matcher((patientId != null) ? patientId : "");
        if (patIdMatcher.matches() && isControlDigitValid(patIdMatcher)) {
            LocalDate dateOfBirth = getDOB(patIdMatcher);
            if (dateOfBirth != null) {
                EGender gender = getGender(patIdMatcher);
                return PatientIdParseResult.createValidResult(getType(), patientId, dateOfBirth, gender);
            }
        }
        return PatientIdParseResult.createInvalidResult(getType(), patientId);
    }

    @Override
    public String reformat(final String patientId) {
        if (this.parse(patientId).getState() == PatientIdParseResult.EState.VALID) {
            Matcher patIdMatcher = FORMAT.matcher(patientId);
            if (patIdMatcher.matches()) {
                // Inserts the separator whether or not the input had one, so 0101901238 becomes
                // 010190-1238. Invalid or null input is returned unchanged.
                return String.format("%s%s%s%s", patIdMatcher.group(DOB_GROUP), SEPERATOR,
                        patIdMatcher.group(PERSON_NBR_GROUP),
                        patIdMatcher.group(CTRL_DIGIT_GROUP));
            }
        }
        return patientId;
    }

    private boolean isControlDigitValid(Matcher patientIdMatcher) {
        String dob = patientIdMatcher.group(DOB_GROUP);
        String personNbr = patientIdMatcher.group(PERSON_NBR_GROUP);
        String ctrlDigit = patientIdMatcher.group(CTRL_DIGIT_GROUP);

        // Modulo 11: rest 0 gives control digit 0, rest 1 is invalid, otherwise the control digit is 11 - rest
        char[] pidChars = (dob + personNbr).toCharArray();
        int productSum = 0;
        for (int i = 0; i < CTRL_DIGITS_WEIGHT.length; ++i) {
            productSum += (Integer.parseInt(String.valueOf(pidChars[i])) * CTRL_DIGITS_WEIGHT[i]);
        }
        int rest = productSum % 11;
        int expectedCtrlDigit = 11 - rest;
        if (rest == 0) {
            expectedCtrlDigit = 0;
        } else if (rest == 1) {
            return false;
        }
        return expectedCtrlDigit == Integer.parseInt(ctrlDigit);
    }

    private LocalDate getDOB(Matcher patientIdMatcher) {
        String dateOfBirthAsString = patientIdMatcher.group(DOB_GROUP);
        int individualNumber = Integer.parseInt(patientIdMatcher.group(PERSON_NBR_GROUP));

        int day = Integer.parseInt(dateOfBirthAsString.substring(0, DAY_LENGTH));
        int month = Integer.parseInt(dateOfBirthAsString.substring(DAY_LENGTH, DAY_LENGTH + MONTH_LENGTH));
        int year = Integer.parseInt(dateOfBirthAsString.substring(DAY_LENGTH + MONTH_LENGTH));

        // The date check below runs on the shifted-back string, so a coordination number 610190 is
        // checked as 010190.
        if (day > 31) {
            // coordination number
            day -= COORDINATION_NUMBER_SHIFT;
            dateOfBirthAsString = String.format("%02d%02d%02d", day, month, year);
        }

        // The parser only confirms that the day and month exist; the century used to build the
        // date comes from getCentury, not from the parser's two-digit year handling.
        if (isDateStringValid(dateOfBirthAsString, DATE_FORMAT)) {
            int century = getCentury(individualNumber, year);
            return LocalDate.of(century * 100 + year, month, day);
        }
        return null;
    }

    /**
     * Maps the individual number and two-digit year to a century. 123 with year 90 gives 1990; 450
     * with year 20 gives 2020 but with year 50 gives 1950; 600 with year 60 gives 1860.
     */
    private int getCentury(int individualNumber, int year) {
        if (individualNumber <= 399) {
            return 19;
        } else if (individualNumber <= 499) {
            return (year <= 36) ? 20 : 19;
        } else if (individualNumber <= 899) {
            return (year <= 57) ? 20 : 18;
        } else if (individualNumber <= 999) {
            return (year <= 36) ? 20 : 19;
        }
        throw new IllegalArgumentException(String.format("Century for pn %d and year %d not defined",
                individualNumber, year));
    }

    /**
     * Even control digits map to Female and odd ones to Male, so 010190-1238 is Female.
     */
    private EGender getGender(Matcher patientIdMatcher) {
        int controlDigit = Integer.parseInt(patientIdMatcher.group(CTRL_DIGIT_GROUP));
        return (controlDigit % 2 == 0) ? EGender.Female : EGender.Male;
    }
}
