/*
 * Covers the patient-data helpers. It builds interpretations from statement codes through an
 * acronym provider, merges update records into patients and visits, and fills emergency
 * placeholders and expands file name patterns. It also joins duplicate visits and patients in a
 * recording tree, and checks clinical formulas, lead group and lead order lookups, and recording
 * type detection from file extensions. Each test builds small models in memory and checks the
 * outcome through getters.
 */
package ch.schiller.utils;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadGroup;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.ecg.pdms.model.Formulas;
import ch.schiller.ecg.pdms.model.IAcronymProvider;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.LeadOrderUtil;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.ecg.pdms.model.SimpleVisit;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.utils.IntegerList;

import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class UtilsTest {

    /** An acronym catalogue as the program hands one in: resting ECG statements by code. */
    private static final IAcronymProvider RESTING_ECG = new IAcronymProvider() {
        @Override
        public Map<Integer, String> getTextBlockMap(Locale locale) {
            // A new map is built on every call and the locale is ignored, so every locale gets
            // these three English texts.
            final Map<Integer, String> map = new HashMap<>();
            map.put(61441, "Normal ECG");
            map.put(61445, "Abnormal ECG");
            map.put(1, "Sinus rhythm");
            return map;
        }

        @Override
        public ETextblockDocumentMimeType getMimeType() {
            return ETextblockDocumentMimeType.RECG;
        }
    };

    /**
     * Copies the varargs into an IntegerList sized exactly to the count, keeping the given order.
     */
    private static IntegerList codes(int... values) {
        final IntegerList list = new IntegerList(values.length);
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    @Test
    void interpretationFromCodesWithCategoryAndAcronyms() {
        // Code 1 only adds text, while code 61441 is expected to set the category to Normal; both
        // codes become text block references, hence the count of 2.
        final Interpretation normal = InterpretationUtils.createInterpretation("lib 1.0", codes(1, 61441), RESTING_ECG);
        assertEquals(EInterpretationCategory.Normal, normal.getCategory());
        assertEquals("lib 1.0", normal.getDescribedBy().getName());
        assertTrue(normal.getDocument().getText().contains("Sinus rhythm"));
        assertEquals(2, normal.getDocument().getTextBlockRefs().size());

        // With both 61441 and 61445 present the category comes out Abnormal, so the abnormal code
        // wins over the normal one.
        final Interpretation abnormal = InterpretationUtils.createInterpretation("lib", codes(61441, 61445), RESTING_ECG);
        assertEquals(EInterpretationCategory.Abnormal, abnormal.getCategory());
        // hasSameAcronyms is expected to ignore code order: 61441, 61445 matches 61445, 61441.
        assertTrue(InterpretationUtils.hasSameAcronyms(abnormal, InterpretationUtils.createInterpretation("x", codes(61445, 61441), RESTING_ECG)));
        assertFalse(InterpretationUtils.hasSameAcronyms(normal, abnormal));

        // Code 4711 is not in the provider's map, so it yields an "Unknown interpretation code"
        // text and category Undefined.
        final Interpretation unknown = InterpretationUtils.createInterpretation("lib", codes(4711), RESTING_ECG);
        // The number may be printed with a grouping separator depending on the default locale, so
        // both forms are accepted; the actual text serves as the failure message.
        assertTrue(unknown.getDocument().getText().contains("Unknown interpretation code 4,711")
                || unknown.getDocument().getText().contains("Unknown interpretation code 4711"), unknown.getDocument().getText());
        assertEquals(EInterpretationCategory.Undefined, unknown.getCategory());
    }

    @Test
    void mergeTakesValidFieldsAndDeletesByPattern() {
        final Patient patient = new Patient();
        patient.setPatientId("P-1");
        patient.setFirstname("Ann");
        patient.setLastname("Smith");
        patient.setGender(EGender.Female);
        patient.getAddress().setCity("Bern");

        final Patient update = new Patient();
        update.setPatientId("#DEL#");
        update.setFirstname("#DEL#");
        update.setLastname("Jones");
        update.setBirthdate(LocalDate.of(1970, 1, 2));
        update.getAddress().setCity("Basel");
        // The marker clears firstname but leaves patientId at P-1. Fields left unset in the
        // update, such as gender, keep their old value. Set fields, including the nested address
        // city, replace the old ones.
        PatientUtils.mergeValidFields(patient, update, "#DEL#");
        assertEquals("P-1", patient.getPatientId());
        assertNull(patient.getFirstname());
        assertEquals("Jones", patient.getLastname());
        assertEquals(EGender.Female, patient.getGender());
        assertEquals(LocalDate.of(1970, 1, 2), patient.getBirthdate());
        assertEquals("Basel", patient.getAddress().getCity());

        final Visit visit = new Visit();
        visit.setLocation("Ward 3");
        visit.getAttendingPhysician().setName("Dr. A");
        final Visit visitUpdate = new Visit();
        visitUpdate.setVisitId("V-9");
        visitUpdate.setLocation("#DEL#");
        visitUpdate.getAttendingPhysician().setName("Dr. B");
        // Visits follow the same rule: visitId is taken from the update, location is cleared by
        // the marker, and the nested physician name is replaced.
        VisitUtils.mergeValidFields(visit, visitUpdate, "#DEL#");
        assertEquals("V-9", visit.getVisitId());
        assertNull(visit.getLocation());
        assertEquals("Dr. B", visit.getAttendingPhysician().getName());
    }

    @Test
    void emergencyRecordingsAndFileNamePatterns() {
        final Recording recording = new Recording();
        // A new recording without patient data counts as an emergency recording.
        assertTrue(Recordings.isEmergencyRecording(recording));
        // Filling sets the last name Emergency and the recording id without braces as patient id,
        // after which the recording no longer counts as an emergency.
        Recordings.fillEmergencyInfo(recording);
        final Patient patient = recording.getVisit().getPatient();
        assertEquals("Emergency", patient.getLastname());
        assertEquals(recording.getId().replaceAll("[{}]", ""), patient.getPatientId());
        assertFalse(Recordings.isEmergencyRecording(recording));

        patient.setFirstname("Ann");
        patient.setBirthdate(LocalDate.of(1980, 3, 15));
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.getVisit().setReferringPhysician(new ResponsiblePerson("Dr. Who"));
        // Each %...% placeholder becomes recording data: birthdate as yyyyMMdd, the recording type
        // by constant name, the referring physician's name, and NODATA for the absent device id.
        assertEquals("Ann_19800315_RestingECG_Dr. Who_NODATA",
                RecordingPatternReplacer.replacePatternWithRecordingData("%firstname%_%dateofbirth%_%recordingtype%_%refphysician%_%deviceid%", recording));
        // Unlike the device id, a missing patient id for %pid% on an empty recording throws
        // instead of giving NODATA.
        assertThrows(IllegalArgumentException.class,
                () -> RecordingPatternReplacer.replacePatternWithRecordingData("%pid%", new Recording()));
    }

    @Test
    void correctTreeJoinsEqualVisitsAndPatients() {
        final SimpleRecording first = recordingIn("v1", "p1");
        final SimpleRecording second = recordingIn("v1", "p1");
        final SimpleRecording third = recordingIn("v2", "p1");
        // first and second hold distinct visit and patient objects with equal ids. correctTree is
        // expected to merge them into one visit object and one patient owning visits v1 and v2,
        // while keeping all three recordings.
        final List<SimpleRecording> result = SimpleRecordingUtils.correctTree(Arrays.asList(first, second, third));
        assertEquals(3, result.size());
        assertSame(first.getVisit(), second.getVisit());
        final SimplePatient patient = first.getVisit().getPatient();
        assertEquals(2, patient.getVisits().size());
        assertTrue(patient.getVisits().contains(third.getVisit()));
    }

    /**
     * Builds a new patient, visit and recording chain on every call, so equal ids never share
     * objects until correctTree joins them.
     */
    private static SimpleRecording recordingIn(String visitId, String patientId) {
        final SimplePatient patient = new SimplePatient();
        patient.setId(patientId);
        final SimpleVisit visit = new SimpleVisit();
        visit.setId(visitId);
        patient.addVisit(visit);
        final SimpleRecording recording = new SimpleRecording();
        visit.addRecording(recording);
        return recording;
    }

    @Test
    void formulasLeadGroupsLeadOrderAndRecordingTypes() {
        // heights in 1/10 mm and weights in 1/10 g, as EHeight and EWeight define them
        assertEquals(24.69, Formulas.calculateBMI(18_000, 800_000), 0.01);
        // Height 18000 in 1/10 mm is 180 cm and weight 800000 in 1/10 g is 80 kg. The Du Bois
        // surface area 0.007184 × 80^0.425 × 180^0.725 comes to about 1.99; a null height gives
        // NaN for BMI.
        assertEquals(1.99, Formulas.calculateBSADubois(18_000, 800_000), 0.01);
        assertTrue(Double.isNaN(Formulas.calculateBMI(null, 800_000)));
        // Bazett divides QT by the square root of RR in seconds: 400 / √0.64 = 400 / 0.8 = 500. An
        // RR of 0 is expected to give 0 rather than a division result.
        assertEquals(500, Formulas.calculateQTcBazett(400, 0.64));
        assertEquals(0, Formulas.calculateQTcBazett(400, 0));
        // Hodges adds 1.75 × (rate − 60), so 400 + 1.75 × 20 = 435; the second argument here is a
        // heart rate, not an interval.
        assertEquals(435, Formulas.calculateQTcHodges(400, 80));

        assertTrue(LeadGroupUtils.fromRecordingType(ERecordingType.RestingECG).contains(ELeadGroup.LeadGroup_12));
        // An Unknown recording type has no lead group and is expected to throw.
        assertThrows(IllegalStateException.class, () -> LeadGroupUtils.fromRecordingType(ERecordingType.Unknown));

        // Standard 12-lead in standard order gives twelve signals starting with lead I, while an
        // UNDEFINED configuration gives an empty list.
        final List<?> signals = LeadOrderUtil.getSignalsForLeadConfiguration(ELeadConfiguration.Standard12, ELeadOrder.STANDARD, 6);
        assertEquals(12, signals.size());
        assertEquals(EECGSignal.ECG_I, signals.get(0));
        assertTrue(LeadOrderUtil.getSignalsForLeadConfiguration(ELeadConfiguration.UNDEFINED, ELeadOrder.STANDARD, 6).isEmpty());

        // The recording type is taken from the file extension, and a name without an extension
        // gives Unknown.
        assertEquals(ERecordingType.Spirometry, ERecordingType.fromPath(Paths.get("dir", "rec.spirometry")));
        assertEquals(ERecordingType.Unknown, ERecordingType.fromPath(Paths.get("rec")));
    }
}
