/*
 * Builds the dataset for an MPPS N-SET request from the context's recording data. It registers the
 * SOP common, step information and acquisition results modules in that order, then runs the
 * inherited buildModules.
 */
package ch.schiller.ecg.fileformat.dicom.sop;

import ch.schiller.ecg.fileformat.dicom.DicomContext;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.module.ModuleContainer;
import ch.schiller.ecg.fileformat.dicom.module.mpps.EMppsMode;
import ch.schiller.ecg.fileformat.dicom.module.mpps.ImageAcquisitionResultsModule;
import ch.schiller.ecg.fileformat.dicom.module.mpps.PerformedProcedureStepInformationModule;
import ch.schiller.ecg.fileformat.dicom.module.mpps.SOPCommonMppsModule;

public class SopMppsSet extends ModuleContainer {
    /**
     * This is the same Modality Performed Procedure Step SOP Class UID that the create variant
     * uses.
     */
    private static final String DEFAULT_MPPS_SOP_CLASS_UID = "1.2.840.10008.3.1.2.3.3";

    private SopMppsSet(DicomContext context) {
        addModule(new SOPCommonMppsModule(DEFAULT_MPPS_SOP_CLASS_UID, context.getSpecificCharacterSet(), 0, 1));
        // Both mode-aware modules receive N_SET, and the acquisition results module also gets the
        // context's SOP class UID object.
        addModule(new PerformedProcedureStepInformationModule(EMppsMode.N_SET));
        addModule(new ImageAcquisitionResultsModule(EMppsMode.N_SET, context.getUidSopClass()));
    }

    public static DicomData build(DicomContext context) throws DicomException {
        final SopMppsSet sopClass = new SopMppsSet(context);
        return sopClass.buildModules(context.getRecordingData());
    }
}
