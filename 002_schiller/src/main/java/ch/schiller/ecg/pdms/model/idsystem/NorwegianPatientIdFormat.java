/*
 * Validates a Norwegian-style identity number DDMMYY[-]PPPCC that has two weighted modulus 11
 * control digits, and derives the birth date and gender from it. parse requires a full pattern
 * match, then both control digits, then a defined century for the individual number and year, and
 * finally a real date once the D-number and H-number shifts are undone. reformat reuses parse and,
 * for valid input, returns the number with the separator inserted.
 */
package ch.schiller.ecg.pdms.model.idsystem;

import ch.schiller.ecg.pdms.model.EGender;

import java.time.LocalDate;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of control digit check for norwegian social security number.
 */
public final class NorwegianPatientIdFormat extends AbstractPatientIdFormat {
    // DDMMYY-PPPCC
    // [0..9]+[\-][0..9]+

    private static final int DAY_LENGTH = 2;
    private static final int MONTH_LENGTH = 2;
    /**
     * Added to the day for D-numbers; getDOB subtracts it from any day above 31, so 41 becomes 1.
     */
    private static final int D_NUMBER_SHIFT = 40;
    /**
     * Added to the month for H-numbers; getDOB subtracts it from any month above 12, so 41 becomes
     * 1.
     */
    private static final int H_NUMBER_SHIFT = 40;
    private static final int[] CTRL_DIGIT_WEIGHTS_1 = new int[]{3, 7, 6, 1, 8, 9, 4, 5, 2};
    private static final int[] CTRL_DIGIT_WEIGHTS_2 = new int[]{5, 4, 3, 2, 7, 6, 5, 4, 3, 2};
    private static final String DATE_FORMAT = "ddMMyy";
    private static final String SEPERATOR = "-";
    private static final String DOB_GROUP = "dob";
    private static final String DOB_REGEX = "(?<" + DOB_GROUP + ">[0-9]{" + (DAY_LENGTH + MONTH_LENGTH + 2) + "})";
    private static final String PERSON_NBR_GROUP = "personnbr";
    private static final String PERSON_NBR_REGEX = "(?<" + PERSON_NBR_GROUP + ">[0-9]{3})";
    private static final String CTRL_DIGIT_GROUP = "ctrldigit";
    private static final String CTRL_DIGIT_REGEX = "(?<" + CTRL_DIGIT_GROUP + ">[0-9]{2})";
    private static final Pattern FORMAT = Pattern.compile(DOB_REGEX + "[\\" + SEPERATOR + "]?" + PERSON_NBR_REGEX + CTRL_DIGIT_REGEX);

    public NorwegianPatientIdFormat() {
    }

    @Override
    public EPatientIdSystem getType() {
        return EPatientIdSystem.Norwegian;
    }

    @Override
    public PatientIdParseResult parse(final String patientId) {
        Matcher patIdMatcher = FORMAT.matcher((patientId != null) ? patientId : "");
        if (patIdMatcher.matches() && aresControlDigitsValid(patIdMatcher)) {
            LocalDate dateOfBirth = getDOB(patIdMatcher);
            if (dateOfBirth != null) {
                EGender gender = getGender(patIdMatcher);
                return PatientIdParseResult.createValidResult(getType(), patientId, dateOfBirth, gender);
            }
        }
        return PatientIdParseResult.createInvalidResult(getType(), patientId);
    }

    private boolean aresControlDigitsValid(Matcher patIdMatcher) {
        String dob = patIdMatcher.group(DOB_GROUP);
        String personNbr = patIdMatcher.group(PERSON_NBR_GROUP);
        String ctrlDigit = patIdMatcher.group(CTRL_DIGIT_GROUP);
        // getControlDigits returns null when either digit would be 10. A matched group is never
        // null, so such a number fails this comparison.
        return Objects.equals(ctrlDigit, this.getControlDigits(dob + personNbr));
    }

    private String getControlDigits(String patientId) {
        // K1 = 11 - ((3 ⋅ d1 + 7 ⋅ d2 + 6 ⋅ d3 + 1 ⋅ d4 + 8 ⋅ d5 + 9 ⋅ d6 + 4 ⋅ d7 + 5 ⋅ d8 + 2 ⋅ d9) mod 11)
        // K2 = 11 - ((5 ⋅ d1 + 4 ⋅ d2 + 3 ⋅ d3 + 2 ⋅ d4 + 7 ⋅ d5 + 6 ⋅ d6 + 5 ⋅ d7 + 4 ⋅ d8 + 3 ⋅ d9 + 2 ⋅ k1) mod 11)
        // A result of 11 (zero remainder) gives k = 0, a result of 10 makes the PIN invalid.
        int controlDigit1 = this.calcWeightedControlDigit(patientId, CTRL_DIGIT_WEIGHTS_1);
        if (controlDigit1 >= 10) {
            return null;
        }
        // K2 is weighted over the nine digits plus K1, which is why the second weight array has
        // ten entries.
        int controlDigit2 = this.calcWeightedControlDigit((patientId + String.valueOf(controlDigit1)), CTRL_DIGIT_WEIGHTS_2);
        if (controlDigit2 >= 10) {
            return null;
        }
        return String.format("%d%d", controlDigit1, controlDigit2);
    }

    private int calcWeightedControlDigit(String patientId, int[] weights) {
        char[] pidChars = patientId.toCharArray();
        int productSum = 0;
        // Only the first weights.length characters are read, and callers pass exactly nine or ten
        // digits.
        for (int i = 0; i < weights.length; ++i) {
            productSum += (Integer.parseInt(String.valueOf(pidChars[i])) * weights[i]);
        }
        int controlDigit = 11 - (productSum % 11);
        if (controlDigit == 11) {
            controlDigit = 0;
        }
        return controlDigit;
    }

    private LocalDate getDOB(Matcher patIdMatcher) {
        String dateOfBirthAsString = patIdMatcher.group(DOB_GROUP);
        int individualNumber = Integer.parseInt(patIdMatcher.group(PERSON_NBR_GROUP));

        int day = Integer.parseInt(dateOfBirthAsString.substring(0, DAY_LENGTH));
        int month = Integer.parseInt(dateOfBirthAsString.substring(DAY_LENGTH, DAY_LENGTH + MONTH_LENGTH));
        int year = Integer.parseInt(dateOfBirthAsString.substring(DAY_LENGTH + MONTH_LENGTH));

        // The century is decided before the date shifts are undone because it depends only on the
        // individual number and the year.
        int century = this.getCentury(individualNumber, year);
        if (century == -1) {
            return null;
        }

        if (day > 31) {
            // D-numbers
            day -= D_NUMBER_SHIFT;
            dateOfBirthAsString = String.format("%02d%02d%02d", day, month, year);
        }
        if (month > 12) {
            // H-numbers
            month -= H_NUMBER_SHIFT;
            dateOfBirthAsString = String.format("%02d%02d%02d", day, month, year);
        }
        if (isDateStringValid(dateOfBirthAsString, DATE_FORMAT)) {
            return LocalDate.of(century * 100 + year, month, day);
        }
        return null;
    }

    /**
     * The ranges are tested in order. 600 with year 60 gives 1860; 950 with year 45 gives 1945;
     * 950 with year 20 gives 2020. 800 with year 60 matches no branch and gives -1, which makes
     * the number invalid.
     */
    private int getCentury(int individualNumber, int year) {
        // returns -1 if the individual number and year combination is undefined
        if ((individualNumber >= 500) && (individualNumber <= 749) && (year >= 54)) {
            return 18;
        } else if ((individualNumber <= 499) || ((individualNumber >= 900) && (year >= 40))) {
            return 19;
        } else if ((individualNumber >= 500) && (year <= 39)) {
            return 20;
        }
        return -1;
    }

    private EGender getGender(Matcher patIdMatcher) {
        int individualNumber = Integer.parseInt(patIdMatcher.group(PERSON_NBR_GROUP));
        // The parity of the whole individual number equals that of its last digit, so 124 gives
        // Female.
        return (individualNumber % 2 == 0) ? EGender.Female : EGender.Male;
    }

    @Override
    public String reformat(final String patientId) {
        if (this.parse(patientId).getState() == PatientIdParseResult.EState.VALID) {
            Matcher patIdMatcher = FORMAT.matcher(patientId);
            if (patIdMatcher.matches()) {
                // Inserts the separator whether or not the input had one, so 01019012480 becomes
                // 010190-12480. Invalid or null input is returned unchanged.
                return String.format("%s%s%s%s", patIdMatcher.group(DOB_GROUP), SEPERATOR,
                        patIdMatcher.group(PERSON_NBR_GROUP),
                        patIdMatcher.group(CTRL_DIGIT_GROUP));
            }
        }
        return patientId;
    }
}
