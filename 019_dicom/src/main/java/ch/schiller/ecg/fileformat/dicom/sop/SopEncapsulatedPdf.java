/*
 * Assembles the module list for an encapsulated PDF DICOM object and builds it from the context's
 * recording data. The constructor registers the modules in a fixed order and takes the SOP class
 * UID and character set from the context. build then passes the recording data to the inherited
 * buildModules.
 */
package ch.schiller.ecg.fileformat.dicom.sop;

import ch.schiller.ecg.fileformat.dicom.DicomContext;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.module.EncapsulatedDocumentModule;
import ch.schiller.ecg.fileformat.dicom.module.EncapsulatedDocumentSeriesModule;
import ch.schiller.ecg.fileformat.dicom.module.GeneralEquipmentModule;
import ch.schiller.ecg.fileformat.dicom.module.GeneralStudyModule;
import ch.schiller.ecg.fileformat.dicom.module.ModuleContainer;
import ch.schiller.ecg.fileformat.dicom.module.PatientModule;
import ch.schiller.ecg.fileformat.dicom.module.PatientStudyModule;
import ch.schiller.ecg.fileformat.dicom.module.SCEquipmentModule;
import ch.schiller.ecg.fileformat.dicom.module.SOPCommonModule;

public class SopEncapsulatedPdf extends ModuleContainer {

    /**
     * The constructor is private, so instances come only from build, and no module here depends on
     * the recording type.
     */
    private SopEncapsulatedPdf(DicomContext context) {
        addModule(new SOPCommonModule(context.getUidSopClass().getUid(), context.getSpecificCharacterSet()));
        addModule(new PatientModule());
        addModule(new GeneralStudyModule());
        addModule(new PatientStudyModule());
        addModule(new EncapsulatedDocumentSeriesModule());
        addModule(new GeneralEquipmentModule());
        addModule(new SCEquipmentModule());
        addModule(new EncapsulatedDocumentModule());
    }
    
    /**
     * Each call creates a fresh container, so no module list is shared between builds.
     */
    public static DicomData build(DicomContext ctx) throws DicomException {
        SopEncapsulatedPdf sop = new SopEncapsulatedPdf(ctx);
        return sop.buildModules(ctx.getRecordingData());
    }
}
