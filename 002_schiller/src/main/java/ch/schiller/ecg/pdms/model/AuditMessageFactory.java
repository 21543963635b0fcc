/*
 * Builds AuditMessage records for events on patients, visits, recordings, work items, reports,
 * logins and device startup and shutdown. Each public method creates a fresh AuditMessage and
 * fills in a log time, the device id from the device supplier, a user id, and the operation and
 * message text of one EAuditMessage constant. Most methods also set the affected object's id and a
 * YAML snapshot of chosen attributes built by YamlWriter. The two suppliers given at construction
 * are queried anew for each message, not cached. Several public pairs delegate to private helpers
 * that differ only in the constant passed. The nested classes hold values for events that have no
 * model object to serialize.
 */
package ch.schiller.ecg.pdms.model;

import ch.schiller.utils.YamlWriter;

import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are declared non-null for static analysis only; nothing here checks them, so a null
 * Patient, Visit, Recording or WorkItem fails with a NullPointerException at its first getter
 * call.
 */
@ParametersAreNonnullByDefault
public final class AuditMessageFactory {

    /**
     * Called once for each message built. The patient cascade calls it once per cascade, not once
     * per entry.
     */
    private final Supplier<String> deviceIdSupplier;
    /**
     * Called for the user id of most messages. The maintenance, login-denied and cascade child
     * messages get their user id another way.
     */
    private final Supplier<String> usernameSupplier;

    /**
     * Only stores the suppliers and does not call them, so their values are read at message
     * creation time, not at construction.
     */
    public AuditMessageFactory(Supplier<String> deviceIdSupplier, Supplier<String> usernameSupplier) {
        this.deviceIdSupplier = deviceIdSupplier;
        this.usernameSupplier = usernameSupplier;
    }

    /**
     * Returns one flat list in depth-first order: the patient entry, then each visit's entry
     * followed directly by the entries of that visit's recordings. Example: a patient with two
     * visits holding 3 and 0 recordings gives 1 + 1 + 3 + 1 = 6 messages in the order patient,
     * visit1, rec1, rec2, rec3, visit2.
     */
    public List<AuditMessage> createDeletePatientAuditMessage(Patient patient) {
        List<AuditMessage> messages = new ArrayList<>();
        AuditMessage message = new AuditMessage();
        // Taken once here and copied into every child entry, so the whole cascade carries a single
        // timestamp.
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.DeletePatient.getOperation());
        message.setObjectId(patient.getId());
        // Only the patientId attribute goes into the snapshot; the object id field holds the
        // separate getId value.
        message.setNewValue(YamlWriter.getYamlStringForAttributes(patient, "patientId"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.DeletePatient.getMessage());
        messages.add(message);

        // A patient with no visits yields a one-element list holding only the patient entry.
        for (Visit visit : patient.getVisits()) {
            AuditMessage deleteVisitMessage = new AuditMessage();
            // Log time, device id and user id are copied from the patient entry instead of calling
            // the suppliers again, so all entries agree even if a supplier's value changes during
            // the loop.
            deleteVisitMessage.setLogTime(message.getLogTime());
            deleteVisitMessage.setDeviceId(message.getDeviceId());
            deleteVisitMessage.setUserId(message.getUserId());
            deleteVisitMessage.setObjectOperation(EAuditMessage.DeleteVisit.getOperation());
            deleteVisitMessage.setObjectId(visit.getId());
            // The snapshot includes the owning patient's id through the dotted path, so each visit
            // entry names its patient as well as its own visitId.
            deleteVisitMessage.setNewValue(YamlWriter.getYamlStringForAttributes(visit, "patient.patientId", "visitId"));
            deleteVisitMessage.setMessageLevel(EMessageLevel.INFO);
            deleteVisitMessage.setMessage(EAuditMessage.DeleteVisit.getMessage());
            messages.add(deleteVisitMessage);

            for (Recording recording : visit.getRecordings()) {
                AuditMessage deleteRecordingMessage = new AuditMessage();
                deleteRecordingMessage.setLogTime(message.getLogTime());
                deleteRecordingMessage.setDeviceId(message.getDeviceId());
                deleteRecordingMessage.setUserId(message.getUserId());
                deleteRecordingMessage.setObjectOperation(EAuditMessage.DeleteRecording.getOperation());
                deleteRecordingMessage.setObjectId(recording.getId());
                // Recording snapshots use the same four paths in every recording-based method
                // here: patient id and visit id through the recording's visit, plus startTime and
                // recordingType.
                deleteRecordingMessage.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                        "visit.visitId", "startTime", "recordingType"));
                deleteRecordingMessage.setMessageLevel(EMessageLevel.INFO);
                deleteRecordingMessage.setMessage(EAuditMessage.DeleteRecording.getMessage());
                messages.add(deleteRecordingMessage);

            }
        }

        return messages;
    }

    /**
     * Like the other single-recording methods, it sets only newValue; oldValue stays unset.
     */
    public AuditMessage createViewRecordingAuditMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.ViewRecording.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.ViewRecording.getMessage());
        return message;
    }

    /**
     * Logged under the SaveRecording constant, with the same recording snapshot as the other
     * recording methods.
     */
    public AuditMessage createUpdateRecordingMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.SaveRecording.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.SaveRecording.getMessage());
        return message;
    }

    /**
     * Standalone deletion of one recording: unlike the cascade entries, it takes its own timestamp
     * and fresh supplier values.
     */
    public AuditMessage createDeleteRecordingAuditMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.DeleteRecording.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.DeleteRecording.getMessage());
        return message;
    }

    /**
     * Uses the CreateRecording constant, the same one the maintenance variant uses; the two differ
     * only in how the user id is obtained.
     */
    public AuditMessage createStoreRecordingAuditMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.CreateRecording.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.CreateRecording.getMessage());
        return message;
    }

    /**
     * The only method that sets oldValue. The old snapshot reads the source recording's current
     * visit, and the new one names the target visit's patient and visit ids. Call it before the
     * recording is moved: afterwards its visit path would already point at the target, and old and
     * new would show the same visit.
     */
    public AuditMessage createReassignRecordingAuditMessage(Recording sourceRecording, Visit targetVisit) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.ReassignRecording.getOperation());
        message.setObjectId(sourceRecording.getId());
        // The recording's own id stays the object id, so the entry is filed under the moved
        // recording, not the target visit.
        message.setOldValue(YamlWriter.getYamlStringForAttributes(sourceRecording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setNewValue(YamlWriter.getYamlStringForAttributes(targetVisit, "patient.patientId", "visitId"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.ReassignRecording.getMessage());
        return message;
    }

    /**
     * The user id is a fixed literal and usernameSupplier is not called, so this works even when
     * no user name is available.
     */
    public AuditMessage createStoreMaintenanceRecordingAuditMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        // This literal is the only thing that tells a maintenance store apart from a user store,
        // since both use CreateRecording.
        message.setUserId("Maintenance user");
        message.setObjectOperation(EAuditMessage.CreateRecording.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.CreateRecording.getMessage());
        return message;
    }

    /**
     * Records a NewInterpretation event against the recording. The snapshot holds identifying
     * attributes only, not the interpretation itself.
     */
    public AuditMessage createNewInterpretationAuditMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.NewInterpretation.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.NewInterpretation.getMessage());
        return message;
    }

    /**
     * A single RecordingValidated constant covers both validation and revalidation, so the entry
     * does not say which one happened.
     */
    public AuditMessage createValidationRevalidationAuditMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.RecordingValidated.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.RecordingValidated.getMessage());
        return message;
    }

    /**
     * Records that measurements changed. Only identifying attributes are stored, not the
     * measurement values before or after.
     */
    public AuditMessage createMeasurementsChangedAuditMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.MeasurementsChanged.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.MeasurementsChanged.getMessage());
        return message;
    }

    /**
     * The log time is the startup instant passed in, not now. No object id or value is set, so
     * those fields stay at whatever AuditMessage starts with.
     */
    public AuditMessage createApplicationStartupMessage(ZonedDateTime applicationStartup) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(applicationStartup);
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.StartupDevice.getOperation());
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.StartupDevice.getMessage());
        return message;
    }

    /**
     * No authenticated user exists for a denied login, so the attempted principal serves as both
     * user id and object id.
     */
    public AuditMessage createLoginDeniedAuditMessage(String principal, String authenticationMode) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(principal);
        message.setObjectOperation(EAuditMessage.LoginDenied.getOperation());
        message.setObjectId(principal);
        // The snapshot is built from a throwaway LoginFailedAuditInfo so YamlWriter gets an object
        // exposing principal and authenticationMode as attributes.
        message.setNewValue(YamlWriter.getYamlStringForAttributes(new LoginFailedAuditInfo(principal, authenticationMode), "principal",
                "authenticationMode"));
        // The only message here logged at WARN; all the others use INFO.
        message.setMessageLevel(EMessageLevel.WARN);
        message.setMessage(EAuditMessage.LoginDenied.getMessage());
        return message;
    }

    /**
     * Uptime is stored as whole seconds, and ChronoUnit.SECONDS.between truncates. Example:
     * startup at 10:00:00.9 and shutdown at 10:00:02.1 give 1, not 2. A startup time later than
     * now gives a negative value.
     */
    public AuditMessage createApplicationShutdownMessage(ZonedDateTime startupTime) {
        AuditMessage message = new AuditMessage();
        // The shutdown instant is read once and used both for the log time and the uptime, so the
        // two stay consistent.
        ZonedDateTime shutdown = ZonedDateTime.now();
        long diffInSeconds = ChronoUnit.SECONDS.between(startupTime, shutdown);
        message.setLogTime(shutdown);
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.ShutdownDevice.getOperation());
        // Wrapped in DeviceTimeAuditInfo because a bare long has no named attribute for YamlWriter
        // to select.
        message.setNewValue(YamlWriter.getYamlStringForAttributes(new DeviceTimeAuditInfo(diffInSeconds), "upTimeInSeconds"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.ShutdownDevice.getMessage());
        return message;
    }

    /**
     * Records a PDF export of the recording with the standard four-attribute recording snapshot.
     */
    public AuditMessage createPdfExportMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.ExportPDF.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.ExportPDF.getMessage());
        return message;
    }

    /**
     * Takes raw identifiers instead of a Recording, so the caller chooses the object id and must
     * supply values that match. All six report fields are serialized.
     */
    public AuditMessage createReportPrintedAuditMessage(String objectId, String patientId, String visitId, ZonedDateTime startTime,
                                                        ERecordingType recordingType, String reportName, int pageCount) {

        // The info object exists only to give YamlWriter named attributes for the snapshot.
        ReportAuditInfo info = new ReportAuditInfo(patientId, visitId, startTime, recordingType, reportName, pageCount);
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.PrintReport.getOperation());
        message.setObjectId(objectId);
        message.setNewValue(YamlWriter.getYamlStringForAttributes(info, "patientId", "visitId", "startTime", "recordingType",
                "reportName", "pageCount"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.PrintReport.getMessage());
        return message;
    }

    /**
     * Start time and recording type are passed as null and the report name is fixed to
     * "OnlinePrint". Only four attributes are named for the snapshot, so the two null fields are
     * not selected.
     */
    public AuditMessage createOnlineReportPrintedAuditMessage(String objectId, String patientId, String visitId, int pageCount) {

        ReportAuditInfo info = new ReportAuditInfo(patientId, visitId, null, null, "OnlinePrint", pageCount);
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.PrintReportOnline.getOperation());
        message.setObjectId(objectId);
        message.setNewValue(YamlWriter.getYamlStringForAttributes(info, "patientId", "visitId", "reportName", "pageCount"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.PrintReportOnline.getMessage());
        return message;
    }

    /**
     * Records an upload of the recording, with the same snapshot layout as export and import.
     */
    public AuditMessage createUploadRecordingAuditMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.UploadRecording.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.UploadRecording.getMessage());
        return message;
    }

    /**
     * The four work-item methods differ only in the EAuditMessage constant handed to
     * createWorkitemMessage.
     */
    public AuditMessage createStoreWorkItemAuditMessage(WorkItem workitem) {
        return createWorkitemMessage(workitem, EAuditMessage.CreateWorkitem);
    }

    public AuditMessage createUpdateWorkItemAuditMessage(WorkItem workitem) {
        return createWorkitemMessage(workitem, EAuditMessage.UpdateWorkitem);
    }

    public AuditMessage createCancelWorkItemAuditMessage(WorkItem workitem) {
        return createWorkitemMessage(workitem, EAuditMessage.CancelWorkitem);
    }

    public AuditMessage createFinishWorkItemAuditMessage(WorkItem workitem) {
        return createWorkitemMessage(workitem, EAuditMessage.FinishWorkitem);
    }

    /**
     * Shared body for all work-item events.
     */
    private AuditMessage createWorkitemMessage(WorkItem workitem, EAuditMessage messageType) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(messageType.getOperation());
        // The job id is turned into a string with String.valueOf because the object id field takes
        // a String.
        message.setObjectId(String.valueOf(workitem.getJobId()));
        // Besides jobId and orderId, the snapshot follows the work item's visit to record the
        // patient and visit ids.
        message.setNewValue(YamlWriter.getYamlStringForAttributes(workitem, "visit.patient.patientId", "visit.visitId", "jobId",
                "orderId"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(messageType.getMessage());
        return message;
    }

    /**
     * Online and offline variants share one helper and differ only in the constant, so the offline
     * case is marked solely by its operation and message text.
     */
    public AuditMessage createStorePatientAuditMessage(Patient patient) {
        return createStorePatientAuditMessage(patient, EAuditMessage.CreatePatient);
    }

    public AuditMessage createStorePatientOfflineAuditMessage(Patient patient) {
        return createStorePatientAuditMessage(patient, EAuditMessage.CreatePatientOffline);
    }

    /**
     * Same body as the update-patient helper; the two are kept apart only by the constants their
     * callers pass.
     */
    private AuditMessage createStorePatientAuditMessage(Patient patient, EAuditMessage messageType) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(messageType.getOperation());
        message.setObjectId(patient.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(patient, "patientId"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(messageType.getMessage());
        return message;
    }

    /**
     * Delegates with UpdatePatient; the offline twin passes UpdatePatientOffline.
     */
    public AuditMessage createUpdatePatientAuditMessage(Patient patient) {
        return createUpdatePatientAuditMessage(patient, EAuditMessage.UpdatePatient);
    }

    public AuditMessage createUpdatePatientOfflineAuditMessage(Patient patient) {
        return createUpdatePatientAuditMessage(patient, EAuditMessage.UpdatePatientOffline);
    }

    /**
     * Stores only the patient's current patientId as newValue. No oldValue is recorded, so an
     * entry does not show what changed.
     */
    private AuditMessage createUpdatePatientAuditMessage(Patient patient, EAuditMessage messageType) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(messageType.getOperation());
        message.setObjectId(patient.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(patient, "patientId"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(messageType.getMessage());
        return message;
    }

    /**
     * Delegates with CreateVisit; the offline twin passes CreateVisitOffline.
     */
    public AuditMessage createStoreVisitAuditMessage(Visit visit) {
        return createStoreVisitAuditMessage(visit, EAuditMessage.CreateVisit);
    }

    public AuditMessage createStoreVisitOfflineAuditMessage(Visit visit) {
        return createStoreVisitAuditMessage(visit, EAuditMessage.CreateVisitOffline);
    }

    /**
     * The visit snapshot names both the owning patient's id and the visit's id, matching the visit
     * entries of the patient cascade.
     */
    private AuditMessage createStoreVisitAuditMessage(Visit visit, EAuditMessage messageType) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(messageType.getOperation());
        message.setObjectId(visit.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(visit, "patient.patientId", "visitId"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(messageType.getMessage());
        return message;
    }

    /**
     * Delegates with UpdateVisit; the offline twin passes UpdateVisitOffline.
     */
    public AuditMessage createUpdateVisitAuditMessage(Visit visit) {
        return createUpdateVisitAuditMessage(visit, EAuditMessage.UpdateVisit);
    }

    public AuditMessage createUpdateVisitOfflineAuditMessage(Visit visit) {
        return createUpdateVisitAuditMessage(visit, EAuditMessage.UpdateVisitOffline);
    }

    /**
     * Same body as the store-visit helper; only the constant from the caller differs.
     */
    private AuditMessage createUpdateVisitAuditMessage(Visit visit, EAuditMessage messageType) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(messageType.getOperation());
        message.setObjectId(visit.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(visit, "patient.patientId", "visitId"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(messageType.getMessage());
        return message;
    }

    /**
     * Records an ImportRecording event with the standard recording snapshot.
     */
    public AuditMessage createImportRecordingMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.ImportRecording.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.ImportRecording.getMessage());
        return message;
    }

    /**
     * Records an ExportRecording event; PDF export has its own constant and method.
     */
    public AuditMessage createRecordingExportAuditMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.ExportRecording.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.ExportRecording.getMessage());
        return message;
    }

    /**
     * Records a RejectRecording event with the standard recording snapshot.
     */
    public AuditMessage createRejectRecordingMessage(Recording recording) {
        AuditMessage message = new AuditMessage();
        message.setLogTime(ZonedDateTime.now());
        message.setDeviceId(deviceIdSupplier.get());
        message.setUserId(usernameSupplier.get());
        message.setObjectOperation(EAuditMessage.RejectRecording.getOperation());
        message.setObjectId(recording.getId());
        message.setNewValue(YamlWriter.getYamlStringForAttributes(recording, "visit.patient.patientId",
                "visit.visitId", "startTime", "recordingType"));
        message.setMessageLevel(EMessageLevel.INFO);
        message.setMessage(EAuditMessage.RejectRecording.getMessage());
        return message;
    }

    /**
     * Mutable holder with a no-argument constructor and a setter. Only the shutdown message uses
     * it, and only its upTimeInSeconds attribute is serialized.
     */
    public static class DeviceTimeAuditInfo {

        /**
         * Whole seconds from createApplicationShutdownMessage; negative if the startup time passed
         * there lies after the shutdown instant.
         */
        private long upTimeInSeconds;

        public DeviceTimeAuditInfo() {
        }

        public DeviceTimeAuditInfo(long upTimeInSeconds) {
            this.upTimeInSeconds = upTimeInSeconds;
        }

        public void setUpTimeInSeconds(long upTimeInSeconds) {
            this.upTimeInSeconds = upTimeInSeconds;
        }

        public long getUpTimeInSeconds() {
            return upTimeInSeconds;
        }
    }

    /**
     * Mutable holder for report-print details. Both report methods build it through the
     * six-argument constructor and pick which attributes get serialized.
     */
    public static class ReportAuditInfo {

        private String patientId;
        private String visitId;
        /**
         * Null for online prints; the online method does not select it for the snapshot.
         */
        private ZonedDateTime startTime;
        /**
         * Also null for online prints and likewise not selected there.
         */
        private ERecordingType recordingType;
        /**
         * Caller-supplied for printed reports and the literal "OnlinePrint" for online prints.
         */
        private String reportName;
        /**
         * Stored as given; nothing here checks the range.
         */
        private int pageCount;

        public ReportAuditInfo() {

        }

        public ReportAuditInfo(String patientId, String visitId, ZonedDateTime startTime, ERecordingType recordingType, String reportName, int pageCount) {
            this.patientId = patientId;
            this.visitId = visitId;
            this.startTime = startTime;
            this.recordingType = recordingType;
            this.reportName = reportName;
            this.pageCount = pageCount;
        }

        public void setPatientId(String patientId) {
            this.patientId = patientId;
        }

        public void setVisitId(String visitId) {
            this.visitId = visitId;
        }

        public void setStartTime(ZonedDateTime startTime) {
            this.startTime = startTime;
        }

        public void setRecordingType(ERecordingType recordingType) {
            this.recordingType = recordingType;
        }

        public void setReportName(String reportName) {
            this.reportName = reportName;
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        public String getPatientId() {
            return patientId;
        }

        public String getVisitId() {
            return visitId;
        }

        public ZonedDateTime getStartTime() {
            return startTime;
        }

        public ERecordingType getRecordingType() {
            return recordingType;
        }

        public String getReportName() {
            return reportName;
        }

        public int getPageCount() {
            return pageCount;
        }
    }

    /**
     * Immutable, with final fields and no no-argument constructor or setters, unlike the two
     * holders above; it is built only inside createLoginDeniedAuditMessage.
     */
    public static class LoginFailedAuditInfo {
        private final String principal;
        private final String authenticationMode;

        public LoginFailedAuditInfo(final String principal, final String authenticationMode) {
            this.principal = principal;
            this.authenticationMode = authenticationMode;
        }

        public String getPrincipal() {
            return principal;
        }

        public String getAuthenticationMode() {
            return authenticationMode;
        }
    }

}
