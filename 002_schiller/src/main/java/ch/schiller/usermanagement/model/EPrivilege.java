/*
 * Defines named privileges, each tied to a dotted key string returned through
 * IPrivilegeKey.getKeyName; fromKeyName maps such a string back to its constant.
 */
package ch.schiller.usermanagement.model;

import java.util.NoSuchElementException;
import java.util.Objects;

public enum EPrivilege implements IPrivilegeKey {
    AdjustSystemSettings("Privilege.Settings.AdjustSystem"),
    AdjustUserSettings("Privilege.Settings.AdjustUser"),
    /**
     * Deprecated constants stay in the enum, so fromKeyName still resolves their keys.
     */
    @Deprecated  AdjustPrintingSettings("Privilege.Settings.AdjustPrinting"),
    @Deprecated  AdjustPDFGeneration("Privilege.Settings.AdjustPDFGeneration"),
    ElevateSettings("Privilege.Settings.AllowElevation"),
    @Deprecated  RestoreDefaultUser("Privilege.Settings.RestoreDefaultUser"),
    UpdateSystem("Privilege.Settings.UpdateSystem"),

    DoRecording("Privilege.Recordings.doRecording"),
    DoAnalysis("Privilege.Recordings.doAnalysis"),
    DoRecordingReport("Privilege.Recordings.doReporting"),
    AssignRecording("Privilege.Recordings.canAssign"),
    ImportExportRecording("Privilege.Recordings.canImportExport"),
    UnlockRecording("Privilege.Recordings.UnlockRecording"),
    RejectRecording("Privilege.Recordings.canRejectRecording"),
    ExportManually("Privilege.Recordings.canExportManually"),
    ServerExportManually("Privilege.Recordings.canServerExportManually"),
    EditRecording("Privilege.Recordings.Edit"),
    
    EditInterpretation("Privilege.Interpretation.Edit"),
    ValidateInterpretation("Privilege.Interpretation.Validate"),
    RevalidateInterpretation("Privilege.Interpretation.Revalidate"),
    
    ViewPatient("Privilege.PDMS.ViewPatient"),
    AddPatient("Privilege.PDMS.AddPatient"),
    EditPatient("Privilege.PDMS.EditPatient"),
    DeletePatient("Privilege.PDMS.DeletePatient"),
    AddWorkitem("Privilege.PDMS.AddWorkitem");
    
    /**
     * Each key is distinct among the constants, which lets fromKeyName return the first match as
     * the only one.
     */
    private final String keyName;
    
    private EPrivilege(String keyName) {
        this.keyName = keyName;
    }

    @Override
    public String getKeyName() {
        return keyName;
    }
    
    /**
     * Scans the constants with an exact, case-sensitive match, so Privilege.PDMS.ViewPatient gives
     * ViewPatient while privilege.pdms.viewpatient does not. No match, including null, throws
     * NoSuchElementException instead of returning null.
     */
    public static EPrivilege fromKeyName(String keyName) {
        for (EPrivilege privilege : EPrivilege.values()) {
            if (Objects.equals(privilege.getKeyName(), keyName)) {
                return privilege;
            }
        }
        throw new NoSuchElementException("No such privilege found: " + keyName);
    }
}
