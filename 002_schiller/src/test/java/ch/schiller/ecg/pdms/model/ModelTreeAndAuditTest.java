/*
 * Exercises the patient, visit and recording tree, the audit messages built from that tree, and
 * the state guards for recordings and work items. A helper builds a tree with one visit and one
 * recording, which the first two tests use. The third test builds bare objects and drives their
 * state changes through the guards.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.ecg.pdms.stateguard.RecordingStateGuard;
import ch.schiller.ecg.pdms.stateguard.WorkitemStateGuard;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ModelTreeAndAuditTest {

    /**
     * Links the tree from the top down: the visit is added to the patient, then the recording to
     * the visit, and the add calls set the back references that the tests read.
     */
    private static Recording recordingOf(Patient patient) {
        final Visit visit = new Visit();
        visit.setVisitId("V-1");
        patient.addVisit(visit);
        final Recording recording = new Recording();
        visit.addRecording(recording);
        return recording;
    }

    @Test
    void patientVisitRecordingTreeLinksClonesAndCompares() {
        final Patient patient = new Patient();
        final Recording recording = recordingOf(patient);
        final Visit visit = recording.getVisit();
        assertSame(patient, visit.getPatient());
        assertTrue(patient.getVisits().contains(visit));

        final RecordingFile file = new RecordingFile();
        file.setFilename("ecg.sema");
        recording.addRecordingFile(file);
        assertSame(recording, file.getRecording());

        final RecordingLock lock = new RecordingLock();
        lock.setUser("jdoe");
        recording.setLock(lock);
        visit.getReferringPhysician().setName("Dr. Who");

        // The clone drops the link up to the patient but copies the recordings and files, and each
        // copy points back at its own copied parent.
        final Visit copy = visit.clone();
        assertNull(copy.getPatient());
        assertEquals(visit, copy);
        assertTrue(visit.equalsShallow(copy));
        final Recording copiedRecording = copy.getRecordings().iterator().next();
        assertSame(copy, copiedRecording.getVisit());
        assertTrue(recording.equalsShallow(copiedRecording));
        final RecordingFile copiedFile = copiedRecording.getRecordingFiles().iterator().next();
        assertSame(copiedRecording, copiedFile.getRecording());
        assertEquals(file, copiedFile);

        // Changing the copy's physician name or lock user breaks shallow equality, which shows
        // that these nested objects are copied, not shared, and that equalsShallow compares them.
        copy.getReferringPhysician().setName("Dr. No");
        assertFalse(visit.equalsShallow(copy));
        copiedRecording.getLock().setUser("other");
        assertFalse(recording.equalsShallow(copiedRecording));

        visit.removeRecording(recording);
        assertTrue(visit.getRecordings().isEmpty());
        assertNotEquals(new Patient(), patient);
    }

    @Test
    void auditMessagesCarryTheirYamlPayload() {
        // The second supplier gives the user id, which the test checks on the third delete
        // message.
        final AuditMessageFactory factory = new AuditMessageFactory(() -> "device-7", () -> "jdoe");
        final Patient patient = new Patient();
        patient.setPatientId("P-42");
        final Recording recording = recordingOf(patient);
        recording.setRecordingType(ERecordingType.RestingECG);

        final List<AuditMessage> delete = factory.createDeletePatientAuditMessage(patient);
        // A patient with one visit holding one recording gives three messages on delete.
        assertEquals(3, delete.size());
        assertEquals(patient.getId(), delete.get(0).getObjectId());
        assertTrue(delete.get(0).getNewValue().startsWith("!Patient:"));
        assertTrue(delete.get(0).getNewValue().contains("patientId: P-42"));
        assertEquals("jdoe", delete.get(2).getUserId());

        // The YAML of the view message reaches up the tree, naming the patient and the visit as
        // well as the recording type.
        final AuditMessage view = factory.createViewRecordingAuditMessage(recording);
        assertEquals(recording.getId(), view.getObjectId());
        assertTrue(view.getNewValue().contains("patientId: P-42"), view.getNewValue());
        assertTrue(view.getNewValue().contains("visitId: V-1"), view.getNewValue());
        assertTrue(view.getNewValue().contains("recordingType: RestingECG"), view.getNewValue());

        final WorkItem workItem = new WorkItem();
        workItem.setJobId(77L);
        workItem.setOrderId("ORD-1");
        workItem.setVisit(recording.getVisit());
        // A work item's object id is its job id as text, so 77 becomes "77", and its payload
        // includes the patient of the linked visit.
        final AuditMessage store = factory.createStoreWorkItemAuditMessage(workItem);
        assertEquals("77", store.getObjectId());
        assertTrue(store.getNewValue().contains("orderId: ORD-1"), store.getNewValue());
        assertTrue(store.getNewValue().contains("patientId: P-42"), store.getNewValue());
    }

    @Test
    void stateGuardsAllowAndRefuseTransitions() {
        final Recording recording = new Recording();
        recording.setRecordingState(ERecordingState.Stored);
        // The guard allows Stored to Validated but refuses Validated to Edited with an
        // IllegalStateException.
        RecordingStateGuard.setNewState(recording, ERecordingState.Validated);
        assertEquals(ERecordingState.Validated, recording.getRecordingState());
        assertThrows(IllegalStateException.class, () -> RecordingStateGuard.setNewState(recording, ERecordingState.Edited));

        final WorkItem workItem = new WorkItem();
        workItem.setState(EWorkItemState.ToRecord);
        WorkitemStateGuard.setNewState(workItem, EWorkItemState.Recording);
        assertEquals(EWorkItemState.Recording, workItem.getState());
        // Each step here is allowed on its own, giving the chain ToRecord, Recording, ToAnalyze,
        // Analyzing.
        WorkitemStateGuard.setNewState(workItem, EWorkItemState.ToAnalyze);
        WorkitemStateGuard.setNewState(workItem, EWorkItemState.Analyzing);
        assertEquals(EWorkItemState.Analyzing, workItem.getState());
        // setState bypasses the guard to put the item in Canceled, and from there a move back to
        // ToRecord is refused.
        workItem.setState(EWorkItemState.Canceled);
        assertThrows(IllegalStateException.class, () -> WorkitemStateGuard.setNewState(workItem, EWorkItemState.ToRecord));
    }
}
