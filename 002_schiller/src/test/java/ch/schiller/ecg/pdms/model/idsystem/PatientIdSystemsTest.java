/*
 * Runs each patient ID system over a valid and an invalid sample, and checks the recording OID
 * built from an id and a start time.
 */
package ch.schiller.ecg.pdms.model.idsystem;

import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.Recording;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PatientIdSystemsTest {

    /**
     * Besides validity, checks the birth date and gender taken from the id, which are empty for
     * systems that carry none, and checks the reformatted text.
     */
    private static void assertValid(EPatientIdSystem system, String id, String reformatted, LocalDate birth, EGender gender) {
        final IPatientIdFormat format = system.createFormat();
        assertEquals(system, format.getType());
        final PatientIdParseResult result = format.parse(id);
        assertEquals(PatientIdParseResult.EState.VALID, result.getState(), id);
        assertEquals(birth, result.getDateOfBirth().orElse(null));
        assertEquals(gender, result.getGender().orElse(null));
        assertEquals(reformatted, format.reformat(id));
    }

    @Test
    void eachSystemParsesValidatesAndReformatsItsIds() {
        // Reformatting adds a hyphen to the Swedish, Danish and Norwegian samples and leaves the
        // already formatted Finnish id as it is.
        assertValid(EPatientIdSystem.Swedish, "198112189876", "19811218-9876", LocalDate.of(1981, 12, 18), EGender.Male);
        assertValid(EPatientIdSystem.Danish, "1503851004", "150385-1004", LocalDate.of(1985, 3, 15), EGender.Female);
        assertValid(EPatientIdSystem.Finnish, "131052-308T", "131052-308T", LocalDate.of(1952, 10, 13), EGender.Female);
        assertValid(EPatientIdSystem.Norwegian, "01019010046", "010190-10046", LocalDate.of(1990, 1, 1), EGender.Female);
        assertValid(EPatientIdSystem.SchillerStandard, "PAT-0001", "PAT-0001", null, null);
        assertValid(EPatientIdSystem.None, "anything", "anything", null, null);
    }

    @Test
    void eachSystemRefusesABadId() {
        // Most bad samples change only the last character of a valid id, and one Finnish sample
        // has the impossible date 31 February; reformat returns every bad id unchanged.
        for (String[] bad : new String[][] {{"Swedish", "19811218-9875"}, {"Danish", "150385-1005"},
                {"Finnish", "131052-308U"}, {"Finnish", "310252-308Y"}, {"Norwegian", "01019010047"}, {"SchillerStandard", " "}}) {
            final IPatientIdFormat format = EPatientIdSystem.valueOf(bad[0]).createFormat();
            assertFalse(format.isPatientIdValid(bad[1]), bad[0]);
            assertEquals(bad[1], format.reformat(bad[1]));
        }
        // A 51-character id is refused even though it is not blank and has no spaces at its ends.
        assertFalse(EPatientIdSystem.SchillerStandard.createFormat().isPatientIdValid("x".repeat(51)));
        assertFalse(EPatientIdSystem.SchillerStandard.createFormat().containsPatientData());
    }

    @Test
    void recordingOidFromIdAndStartTime() {
        final Recording recording = new Recording();
        recording.setId("123e4567-e89b-12d3-a456-0a614174000f");
        recording.setStartTime(ZonedDateTime.of(1970, 1, 1, 0, 0, 1, 500, ZoneOffset.UTC));
        // The start time lies one second and 500 nanoseconds after the epoch.
        assertEquals("2.16.756.5.25.3.161061417400015.1000", new OIDGenerator().generateRecordingOID(recording, "3"));
    }
}
