/*
 * Builds the dataset for an MPPS N-CREATE request from the context's recording data. The
 * constructor registers the SOP common, relationship, step information and acquisition results
 * modules, and it passes N_CREATE to the last two. build then runs the inherited buildModules.
 */
package ch.schiller.ecg.fileformat.dicom.sop;

import ch.schiller.ecg.fileformat.dicom.DicomContext;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.module.ModuleContainer;
import ch.schiller.ecg.fileformat.dicom.module.mpps.EMppsMode;
import ch.schiller.ecg.fileformat.dicom.module.mpps.ImageAcquisitionResultsModule;
import ch.schiller.ecg.fileformat.dicom.module.mpps.PerformedProcedureStepInformationModule;
import ch.schiller.ecg.fileformat.dicom.module.mpps.PerformedProcedureStepRelationshipModule;
import ch.schiller.ecg.fileformat.dicom.module.mpps.SOPCommonMppsModule;

public class SopMppsCreate extends ModuleContainer {
    /**
     * This is the standard DICOM Modality Performed Procedure Step SOP Class UID.
     */
    private static final String DEFAULT_MPPS_SOP_CLASS_UID = "1.2.840.10008.3.1.2.3.3";

    private SopMppsCreate(DicomContext context) {
        addModule(new SOPCommonMppsModule(DEFAULT_MPPS_SOP_CLASS_UID, context.getSpecificCharacterSet(), 0, 1));
        // The relationship module is added only for N-CREATE, and the N-SET container leaves it
        // out.
        addModule(new PerformedProcedureStepRelationshipModule());
        addModule(new PerformedProcedureStepInformationModule(EMppsMode.N_CREATE));
        addModule(new ImageAcquisitionResultsModule(EMppsMode.N_CREATE, context.getUidSopClass()));
    }

    public static DicomData build(DicomContext context) throws DicomException {
        final SopMppsCreate sopClass = new SopMppsCreate(context);
        return sopClass.buildModules(context.getRecordingData());
    }
}
