/*
 * Predefined audit events, each pairing an operation label with a message text. AuditMessage's
 * full constructor copies both values into an entry, and fromOperation maps a label back to its
 * constant.
 */
package ch.schiller.ecg.pdms.model;

import java.util.Objects;

public enum EAuditMessage {
    StartupDevice("Startup of device", "Device started"),
    ShutdownDevice("Shutdown of device", "Device shutdown"),
    LoginDenied("Login", "Login denied"),
    CreatePatient("Create Patient", "Patient created"),
    CreatePatientOffline("Create Patient offline", "Patient created offline"),
    UpdatePatient("Update Patient", "Patient data changed"),
    UpdatePatientOffline("Update Patient offline", "Patient data changed offline"),
    DeletePatient("Delete Patient", "Patient deleted"),
    CreateVisit("Create Visit", "Visit created"),
    CreateVisitOffline("Create Visit offline", "Visit created offline"),
    UpdateVisit("Update Visit", "Visit data changed"),
    UpdateVisitOffline("Update Visit offline", "Visit data changed offline"),
    DeleteVisit("Delete Visit", "Visit deleted"),
    ViewRecording("View Recording", "Recording opened"),
    ImportRecording("Import Recording", "Recording imported"),
    ExportRecording("Export Recording", "Recording exported"),
    SaveRecording("Save Recording", "Recording data changed"),
    CreateRecording("Create Recording", "Recording created"),
    DeleteRecording("Delete Recording", "Recording deleted"),
    RejectRecording("Reject Recording", "Recording rejected"),
    ReassignRecording("Reassign Recording", "Recording reassigned"),
    UploadRecording("Upload recording", "Recording uploaded to server"),
    NewInterpretation("Interpretation added", "Interpretation added"),
    RecordingValidated("Validated/Revalidated recording", "Recording validated/revalidated"),
    MeasurementsChanged("Measurements changed", "Measurements changed"),
    CreateWorkitem("Create Workitem", "Workitem created"),
    UpdateWorkitem("Update Workitem", "Workitem data changed"),
    CancelWorkitem("Cancel Workitem", "Workitem cancelled"),
    FinishWorkitem("Finish Workitem", "Workitem finished"),
    ExportPDF("PDF Export", "PDF exported to external location"),
    PrintReportOnline("Online Print Report", "Recording printed online"),
    PrintReport("Print Report", "Recording printed");

    /**
     * Each constant has its own label, so fromOperation finds at most one match. A new constant
     * that reused a label would never be returned, because the scan stops at the earlier one.
     */
    private final String operation;
    /**
     * This text is what AuditMessage stores in its message field.
     */
    private final String message;

    EAuditMessage(String operation, String message) {
        this.operation = operation;
        this.message = message;
    }

    public String getOperation() {
        return operation;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Scans the constants in declaration order and compares labels exactly and case-sensitively,
     * e.g. "Login" gives LoginDenied but "login" gives null. Unlike the fromName lookups of the
     * other enums, it returns null rather than a fallback constant, and null input also gives
     * null. Callers must check the result. If a label were renamed, any entry still carrying the
     * old text would resolve to null.
     */
    public static EAuditMessage fromOperation(String operation) {
        for (EAuditMessage type : EAuditMessage.values()) {
            if (Objects.equals(operation, type.getOperation())) {
                return type;
            }
        }
        return null;
    }
}
