/*
 * Round-trip tests for the patient tree DTOs. Each test builds a recording with its visit,
 * patient, measurement, file, medication, interpretation and lock, writes it to XML, reads it back
 * and compares the rebuilt entities with the originals. PatientItemDTO and RecordingItemDTO pass
 * through DTOMarshaller and DTOUnmarshaller, while the list DTOs go through the JAXB convenience
 * class. Each test builds its own tree, so no entity state is shared between tests.
 */
package ch.schiller.dto;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.pdms.dto.v1.PatientItemDTO;
import ch.schiller.ecg.pdms.dto.v1.PatientlistDTO;
import ch.schiller.ecg.pdms.dto.v1.RecordingItemDTO;
import ch.schiller.ecg.pdms.dto.v1.VisitlistDTO;
import ch.schiller.ecg.pdms.dto.v1.WorklistDTO;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.EGender;
import ch.schiller.ecg.pdms.model.EInterpretationMode;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.EWorkItemState;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Medication;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.RecordingLock;
import ch.schiller.ecg.pdms.model.ResponsiblePerson;
import ch.schiller.ecg.pdms.model.TextBlockDocument;
import ch.schiller.ecg.pdms.model.TextBlockRef;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.VisitCache;
import ch.schiller.ecg.pdms.model.WorkItem;
import ch.schiller.ecg.pdms.model.measurement.MeasurementRestingECG;

import java.io.StringReader;
import java.io.StringWriter;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXB;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PatientTreeDTOTest {

    /**
     * One fixed start time with a +02:00 offset is reused for the visit, recording, lock, file,
     * interpretation and work item, so every read-back time can be checked against the same
     * instant.
     */
    static final ZonedDateTime START = ZonedDateTime.of(2024, 5, 1, 10, 15, 30, 0, ZoneOffset.ofHours(2));

    /** Writes a DTO as XML and reads it back, as the server and the clients exchange them. */
    @SuppressWarnings("unchecked")
    static <T extends ISchillerDTO> T roundTrip(T dto) {
        // Marshals to XML text and unmarshals into the runtime class of the DTO; the unchecked
        // cast gives the result back its static type T.
        return (T) DTOUnmarshaller.unmarshal(dto.getClass(), DTOMarshaller.marshal(dto));
    }

    /**
     * Same round trip through the JAXB convenience class. Unlike roundTrip it has no ISchillerDTO
     * bound, so it takes any JAXB-bound object.
     */
    @SuppressWarnings("unchecked")
    static <T> T roundTripJaxb(T dto) {
        final StringWriter xml = new StringWriter();
        JAXB.marshal(dto, xml);
        return (T) JAXB.unmarshal(new StringReader(xml.toString()), dto.getClass());
    }

    /**
     * Builds the tree from the patient down and returns only the recording. The tests climb back
     * up through getVisit and getPatient, so they rely on addVisit and addRecording setting those
     * back references.
     */
    static Recording patientTree() {
        final Patient patient = new Patient();
        patient.setPatientId("P-42");
        patient.setFirstname("Ann");
        patient.setLastname("Smith");
        patient.setGender(EGender.Female);
        patient.setBirthdate(LocalDate.of(1970, 1, 2));
        patient.setHeight(17_000);
        // The Patient constructor already created an empty Address, so the city can be set without
        // calling setAddress.
        patient.getAddress().setCity("Bern");
        final Visit visit = new Visit();
        visit.setVisitId("V-1");
        visit.setStartTime(START);
        visit.setReferringPhysician(new ResponsiblePerson("Dr. Who"));
        final VisitCache cache = new VisitCache();
        cache.setName("ward");
        cache.setValue("3");
        visit.addVisitCache(cache);
        // After this call the visit points back to the patient, which the tests use to reach the
        // patient from the recording.
        patient.addVisit(visit);

        final Recording recording = new Recording();
        recording.setRecordingType(ERecordingType.RestingECG);
        recording.setLeadConfiguration(ELeadConfiguration.Standard12);
        recording.setStartTime(START);
        recording.setDeviceId("device-7");
        // The measurement is set as the concrete resting ECG type, so the round trip must keep
        // that subtype and not just the base class.
        final MeasurementRestingECG measurement = new MeasurementRestingECG();
        measurement.setId("meas-3");
        measurement.setMeasHR(72);
        measurement.setIntvQRS(96);
        recording.setMeasurement(measurement);
        final RecordingLock lock = new RecordingLock();
        lock.setValid(true);
        lock.setUser("jdoe");
        lock.setTimestamp(START);
        recording.setLock(lock);
        visit.addRecording(recording);

        final RecordingFile file = new RecordingFile();
        file.setFilename("rec.sema");
        file.setFiletype(EFileFormat.SEMA3);
        file.setFilesize(1234);
        file.setLastModified(START);
        recording.addRecordingFile(file);
        final Medication medication = new Medication();
        medication.setMedicine("Aspirin");
        recording.addMedication(medication);
        final Interpretation interpretation = new Interpretation();
        interpretation.setMode(EInterpretationMode.Auto);
        interpretation.setDescribedDateTime(START);
        final TextBlockDocument document = new TextBlockDocument();
        document.setText("<html><body>Normal ECG</body></html>");
        final TextBlockRef ref = new TextBlockRef();
        ref.setDomainId("2.16.756.5.25.2.1");
        ref.setAcronymId("61441");
        document.addTextBlockRef(ref);
        interpretation.setDocument(document);
        recording.addInterpretation(interpretation);
        final TextBlockDocument indication = new TextBlockDocument();
        indication.setText("<html><body>Chest pain</body></html>");
        recording.setIndicationDocument(indication);
        return recording;
    }

    @Test
    void patientItemRoundTripGivesEqualEntities() {
        final Recording recording = patientTree();
        final Visit visit = recording.getVisit();
        final Patient patient = visit.getPatient();

        // Wraps the recording in PatientItemDTO, round-trips it, and rebuilds the full recording
        // with its visit and patient through getEntireRecording.
        final Recording read = roundTrip(new PatientItemDTO(recording)).getEntireRecording();
        // The message supplier only runs when the assertion fails; it then prints both recordings.
        assertTrue(recording.equalsShallow(read), () -> recording + "\n" + read);
        assertTrue(visit.equalsShallow(read.getVisit()));
        final Patient readPatient = read.getVisit().getPatient();
        // Patient equality compares only the id, so this shows that the id survived; the lines
        // that follow check individual fields.
        assertEquals(patient, readPatient);
        assertEquals("Smith", readPatient.getLastname());
        assertEquals(LocalDate.of(1970, 1, 2), readPatient.getBirthdate());
        assertEquals("Bern", readPatient.getAddress().getCity());
        // Compares instants instead of ZonedDateTime values, because ZonedDateTime equality also
        // compares the zone. Only the moment has to survive.
        assertEquals(recording.getStartTime().toInstant(), read.getStartTime().toInstant());

        // The cast fails if the read-back measurement lost its concrete type.
        final MeasurementRestingECG measurement = (MeasurementRestingECG) read.getMeasurement();
        assertEquals(72, measurement.getMeasHR());
        assertEquals("meas-3", measurement.getId());
        assertEquals(recording.getRecordingFiles(), read.getRecordingFiles());
        assertEquals(EFileFormat.SEMA3, read.getRecordingFiles().iterator().next().getFiletype());
        assertEquals("Aspirin", read.getMedications().iterator().next().getMedicine());
        final Interpretation interpretation = read.getInterpretations().iterator().next();
        assertEquals(recording.getInterpretations().iterator().next(), interpretation);
        // Checks that the nested interpretation document keeps its text block reference.
        assertEquals("61441", interpretation.getDocument().getTextBlockRefs().iterator().next().getAcronymId());
        assertEquals("jdoe", read.getLock().getUser());

        // A second round trip through RecordingItemDTO must also keep the recording and its single
        // interpretation.
        final Recording byItem = roundTrip(new RecordingItemDTO(recording)).getEntireRecording();
        assertTrue(recording.equalsShallow(byItem));
        assertEquals(1, byItem.getInterpretations().size());
    }

    @Test
    void listDTOsCarryTheirEntries() {
        final Recording recording = patientTree();
        final Visit visit = recording.getVisit();
        // Each list DTO wraps its entries; the patient comes back through the getPatient of the
        // first entry.
        final PatientlistDTO patients = roundTripJaxb(new PatientlistDTO(Arrays.asList(visit.getPatient())));
        assertEquals("P-42", patients.getPatientlist().get(0).getPatient().getPatientId());
        final VisitlistDTO visits = roundTripJaxb(new VisitlistDTO(Arrays.asList(visit)));
        assertTrue(visit.equalsShallow(visits.getVisitlist().get(0).getVisit()));
        // The visit cache entry added in patientTree must survive along with the visit.
        assertEquals("3", visits.getVisitlist().get(0).getVisit().getVisitCacheValues().iterator().next().getValue());

        // The work item is built here and hangs on the same visit as the recording.
        final WorkItem workItem = new WorkItem();
        workItem.setJobId(5L);
        workItem.setState(EWorkItemState.ToRecord);
        workItem.setStartTime(START);
        workItem.setVisit(visit);
        final List<?> worklist = roundTripJaxb(new WorklistDTO(Arrays.asList(workItem))).getWorklist();
        // The first entry is cast to WorkItemDTO and unwrapped with getWorkItem to reach the
        // model.
        final WorkItem readItem = ((ch.schiller.ecg.pdms.dto.v1.WorkItemDTO) worklist.get(0)).getWorkItem();
        assertEquals(5L, readItem.getJobId());
        assertEquals(EWorkItemState.ToRecord, readItem.getState());
        assertEquals(START.toInstant(), readItem.getStartTime().toInstant());
    }
}
