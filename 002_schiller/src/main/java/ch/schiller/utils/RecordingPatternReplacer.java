/*
 * Fills text templates with recording data and makes the result usable as a file name.
 * replacePatternWithRecordingData checks the recording → visit → patient chain for null and then
 * hands off to replacePlaceholders. That method swaps each %…% placeholder in a fixed order and
 * puts NODATA in place of any null or blank value. %reportformat% is only handled by
 * replacePatternWithReportFormat, so callers need both calls to resolve it. removeInvalidChars is
 * a separate step that maps each disallowed character to '_'. Because '%' is allowed, any
 * placeholder left unresolved survives that step.
 */
package ch.schiller.utils;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

public final class RecordingPatternReplacer {

    /**
     * Used for %recordingdate% after the start time is moved to the JVM default zone, giving 15
     * characters with '_' between date and time; DATE_PATTERN gives the 8-digit %dateofbirth%.
     */
    public static final String DATETIME_PATTERN = "yyyyMMdd_HHmmss";
    public static final String DATE_PATTERN = "yyyyMMdd";
    public static final String PLACEHOLDER_PID = "%pid%";
    public static final String PLACEHOLDER_FIRSTNAME = "%firstname%";
    public static final String PLACEHOLDER_LASTNAME = "%lastname%";
    public static final String PLACEHOLDER_DATEOFBIRTH = "%dateofbirth%";
    public static final String PLACEHOLDER_GENDER = "%gender%";
    public static final String PLACEHOLDER_VISITID = "%visitid%";
    public static final String PLACEHOLDER_DEVICEID = "%deviceid%";
    public static final String PLACEHOLDER_RECORDINGDATE = "%recordingdate%";
    public static final String PLACEHOLDER_RECORDINGTYPE = "%recordingtype%";
    public static final String PLACEHOLDER_REF_PHYSICIAN = "%refphysician%";
    public static final String PLACEHOLDER_UUID = "%uuid%";
    public static final String PLACEHOLDER_REPORTFORMAT = "%reportformat%";
    /**
     * Inserted for any placeholder whose value is null, or blank as judged by Strings.isNotBlank,
     * so the placeholder never stays in the output.
     */
    public static final String NODATA = "NODATA";

    private RecordingPatternReplacer()
    {
        // Prevent instantiation
    }

    /**
     * Removes/escapes all characters which are unsuitable for file names.
     * @param filename the filename to escape
     * @return a String where the unsuitable characters are replaced or escaped
     */
    public static String removeInvalidChars(String filename)
    {
        // The list is rebuilt on each call. Because '%' is allowed, placeholder tokens such as
        // %pid% pass through unchanged.
        List<Character> allowedSpecialCharacters = Arrays.asList(' ', '-', '_', '.', '~', '+', '#', '$', '%', '&',  '@', '!', '^');
        StringBuilder escapedString = new StringBuilder();

        Character charToCheck;
        for (int charIdx = 0; charIdx < filename.length(); charIdx++)
        {
            charToCheck = filename.charAt(charIdx);
            // Each char maps to exactly one output char, so the length is kept: "a/b:c" becomes
            // "a_b_c". isLetterOrDigit accepts non-ASCII letters such as 'é'. Each half of a
            // surrogate pair fails the test, so one supplementary character becomes "__".
            if (!Character.isLetterOrDigit(charToCheck) && !allowedSpecialCharacters.contains(charToCheck))
            {
                escapedString.append('_');
            }
            else
            {
                escapedString.append(charToCheck);
            }
        }
        return escapedString.toString();
    }

    public static String replacePatternWithReportFormat(@Nonnull String pattern, @Nonnull String reportFormat)
    {
        // @Nonnull is only an annotation with no runtime effect, so null is rejected explicitly
        // with IllegalArgumentException.
        if (pattern == null)
        {
            throw new IllegalArgumentException("Pattern may not be null");
        }
        if (reportFormat == null)
        {
            throw new IllegalArgumentException("Report format may not be null");
        }
        // String.replace is literal, not regex, and replaces every occurrence, so characters like
        // '$' or '\' in reportFormat are inserted as they are.
        return pattern.replace(PLACEHOLDER_REPORTFORMAT, reportFormat);
    }


    /**
     * Replaces the placeholders in the given pattern with the actual data. If the data is empty, "NODATA" will be
     * inserted instead<br>
     * <br>
     * Besides the recording data placeholders, the following pattern replacement is supported:<br>
     * <table>
     * <tr><th>pattern</th><th>replacement</th></tr>
     * <tr><td>%uuid%</td><td>a new, randomly generated uuid</td></tr>
     * </table>
     * @param pattern the pattern
     * @param recording the recording to use as data source for the pattern
     * @return the pattern replaced by data
     * @throws IllegalArgumentException when one of the given arguments, the visit or the patient is {@code null}
     */
    public static String replacePatternWithRecordingData(@Nonnull String pattern, @Nonnull Recording recording) {
        // The checks run outer to inner, so the first missing link decides the message. This
        // guarantees that replacePlaceholders can dereference visit and patient without null
        // checks.
        if (pattern == null) {
            throw new IllegalArgumentException("Pattern may not be null");
        } else if (recording == null) {
            throw new IllegalArgumentException("Recording may not be null");
        } else if (recording.getVisit() == null) {
            throw new IllegalArgumentException("Visit may not be null");
        } else if (recording.getVisit().getPatient() == null) {
            throw new IllegalArgumentException("Patient may not be null");
        }

        return replacePlaceholders(pattern, recording);
    }

    private static String replacePlaceholders(@Nonnull String pattern, @Nonnull Recording recording) {
        Visit visit = recording.getVisit();
        Patient patient = visit.getPatient();

        // One UUID is generated per call, so every %uuid% in the same pattern gets the identical
        // value.
        String resolvedPattern = pattern.replace(PLACEHOLDER_UUID, UUID.randomUUID().toString());

        // Each step scans the whole result so far. A value inserted earlier is therefore also
        // searched by the later replacements: a first name containing "%visitid%" would be
        // replaced by the visit-id step.
        String patientId = Strings.isNotBlank(patient.getPatientId()) ? patient.getPatientId() : NODATA;
        resolvedPattern = resolvedPattern.replace(PLACEHOLDER_PID, patientId);

        String firstname = Strings.isNotBlank(patient.getFirstname()) ? patient.getFirstname() : NODATA;
        resolvedPattern = resolvedPattern.replace(PLACEHOLDER_FIRSTNAME, firstname);

        String lastname = Strings.isNotBlank(patient.getLastname()) ? patient.getLastname() : NODATA;
        resolvedPattern = resolvedPattern.replace(PLACEHOLDER_LASTNAME, lastname);

        // The birthdate is formatted with DATE_PATTERN; a formatter is built on every call.
        String birthDate = Objects.nonNull(patient.getBirthdate()) ? patient.getBirthdate().format(DateTimeFormatter.ofPattern(DATE_PATTERN)) : NODATA;
        resolvedPattern = resolvedPattern.replace(PLACEHOLDER_DATEOFBIRTH, birthDate);

        // name() gives the enum constant name exactly as declared.
        String gender = Objects.nonNull(patient.getGender()) ? patient.getGender().name() : NODATA;
        resolvedPattern = resolvedPattern.replace(PLACEHOLDER_GENDER, gender);

        String visitId = Strings.isNotBlank(visit.getVisitId()) ? visit.getVisitId() : NODATA;
        resolvedPattern = resolvedPattern.replace(PLACEHOLDER_VISITID, visitId);

        String deviceId = Strings.isNotBlank(recording.getDeviceId()) ? recording.getDeviceId() : NODATA;
        resolvedPattern = resolvedPattern.replace(PLACEHOLDER_DEVICEID, deviceId);

        String recordingType = Objects.nonNull(recording.getRecordingType()) ? recording.getRecordingType().name() : NODATA;
        resolvedPattern = resolvedPattern.replace(PLACEHOLDER_RECORDINGTYPE, recordingType);

        // The same instant produces different text on hosts with different default zones.
        String startTime = Objects.nonNull(recording.getStartTime()) ? recording.getStartTime().withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern(DATETIME_PATTERN)) : NODATA;
        resolvedPattern = resolvedPattern.replace(PLACEHOLDER_RECORDINGDATE, startTime);

        // Both a missing referring physician and a blank name yield NODATA.
        String referringPhysician = Objects.nonNull(visit.getReferringPhysician()) && Strings.isNotBlank(visit.getReferringPhysician().getName()) ? visit.getReferringPhysician().getName() : NODATA;
        resolvedPattern = resolvedPattern.replace(PLACEHOLDER_REF_PHYSICIAN, referringPhysician);

        // %reportformat% is still in the result here; it needs replacePatternWithReportFormat.
        return resolvedPattern;
    }
}
