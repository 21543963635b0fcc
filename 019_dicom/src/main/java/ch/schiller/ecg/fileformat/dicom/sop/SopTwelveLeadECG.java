/*
 * Builds a twelve-lead ECG DICOM object from a resting ECG recording. The constructor first adds
 * the common SOP, patient, study, equipment and waveform identification modules, then switches on
 * the recording type. Only RestingECG adds the series, waveform, acquisition context and
 * annotation modules. build constructs the container and runs the inherited buildModules.
 */
package ch.schiller.ecg.fileformat.dicom.sop;

import ch.schiller.ecg.fileformat.dicom.DicomContext;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.module.DefaultProtocolInfo;
import ch.schiller.ecg.fileformat.dicom.module.GeneralEquipmentModule;
import ch.schiller.ecg.fileformat.dicom.module.GeneralSeriesModule;
import ch.schiller.ecg.fileformat.dicom.module.GeneralStudyModule;
import ch.schiller.ecg.fileformat.dicom.module.ModuleContainer;
import ch.schiller.ecg.fileformat.dicom.module.PatientModule;
import ch.schiller.ecg.fileformat.dicom.module.PatientStudyModule;
import ch.schiller.ecg.fileformat.dicom.module.SOPCommonModule;
import ch.schiller.ecg.fileformat.dicom.module.WaveformIdentificationModule;
import ch.schiller.ecg.fileformat.dicom.module.recg.AcquisitionContextModule_RECG;
import ch.schiller.ecg.fileformat.dicom.module.recg.WaveformAnnotationModule_RECG;
import ch.schiller.ecg.fileformat.dicom.module.recg.WaveformModule_RECG;

public final class SopTwelveLeadECG extends ModuleContainer {

    private SopTwelveLeadECG(DicomContext context) {
    
        // These common modules are added before the type check, so an unsupported type throws
        // after they are already registered on a container that is then discarded.
        addModule(new SOPCommonModule(context.getUidSopClass().getUid(), context.getSpecificCharacterSet()));
        addModule(new PatientModule());
        addModule(new GeneralStudyModule());
        addModule(new PatientStudyModule());
        addModule(new GeneralEquipmentModule());
        addModule(new WaveformIdentificationModule());
        switch (context.getRecordingData().getRecordingType()) {
            case RestingECG:
                addModule(new GeneralSeriesModule(new DefaultProtocolInfo(), 1));
                addModule(new WaveformModule_RECG());
                addModule(new AcquisitionContextModule_RECG());
                addModule(new WaveformAnnotationModule_RECG(context.isInterpretationHidden()));
                break;
            // Every other recording type, including ExerciseECG and RestingRhythm, is rejected
            // with an unchecked exception and not with a DicomException.
            default:
                throw new IllegalStateException("Unsupported recording type: "
                        + context.getRecordingData().getRecordingType());
        }
    }
    
    public static DicomData build(DicomContext ctx) throws DicomException {
        SopTwelveLeadECG sop = new SopTwelveLeadECG(ctx);
        return sop.buildModules(ctx.getRecordingData());
    }
}
