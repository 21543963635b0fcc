/*
 * Chooses the module set for a general ECG DICOM object by recording type and builds it from the
 * context's recording data. Resting ECG and resting rhythm recordings get the same common modules,
 * followed by their own waveform, acquisition context and annotation modules. An exercise
 * recording gets a single stress component module that is built from the whole context. build
 * constructs the container and runs the inherited buildModules on the recording data.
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
import ch.schiller.ecg.fileformat.dicom.module.rhythm.AcquisitionContextModule_RHYTHM;
import ch.schiller.ecg.fileformat.dicom.module.rhythm.WaveformAnnotationModule_RHYTHM;
import ch.schiller.ecg.fileformat.dicom.module.rhythm.WaveformModule_RHYTHM;
import ch.schiller.ecg.fileformat.dicom.module.stress.ComponentModule_STRESS;

public final class SopGeneralECG extends ModuleContainer {

    private SopGeneralECG(DicomContext context) {

        // The recording type is read once per construction, and any type not handled below makes
        // the constructor throw.
        switch (context.getRecordingData().getRecordingType()) {
            case RestingECG:
                addModule(new SOPCommonModule(context.getUidSopClass().getUid(), context.getSpecificCharacterSet()));
                addModule(new PatientModule());
                addModule(new GeneralStudyModule());
                addModule(new PatientStudyModule());
                addModule(new GeneralEquipmentModule());
                addModule(new WaveformIdentificationModule());
                // In both resting cases the series module gets default protocol info and the value
                // 1.
                addModule(new GeneralSeriesModule(new DefaultProtocolInfo(), 1));
                addModule(new WaveformModule_RECG());
                addModule(new AcquisitionContextModule_RECG());
                // The context's interpretation-hidden flag is passed to the annotation module.
                addModule(new WaveformAnnotationModule_RECG(context.isInterpretationHidden()));
                break;

            case RestingRhythm:
                addModule(new SOPCommonModule(context.getUidSopClass().getUid(), context.getSpecificCharacterSet()));
                addModule(new PatientModule());
                addModule(new GeneralStudyModule());
                addModule(new PatientStudyModule());
                addModule(new GeneralEquipmentModule());
                addModule(new WaveformIdentificationModule());
                addModule(new GeneralSeriesModule(new DefaultProtocolInfo(), 1));
                addModule(new WaveformModule_RHYTHM());
                addModule(new AcquisitionContextModule_RHYTHM());
                addModule(new WaveformAnnotationModule_RHYTHM(context.isInterpretationHidden()));
                break;

            // No patient, study or SOP common module is added here; the stress component module
            // receives the full context instead.
            case ExerciseECG:
                addModule(new ComponentModule_STRESS(context));
                break;
            default:
                // IllegalStateException is unchecked, so it escapes build beside, and not as, a
                // DicomException.
                throw new IllegalStateException("Unsupported recording type: "
                        + context.getRecordingData().getRecordingType());
        }
    }
    
    /**
     * Each call creates a fresh container, so the switch runs again for every build.
     */
    public static DicomData build(DicomContext ctx) throws DicomException {
        SopGeneralECG sop = new SopGeneralECG(ctx);
        return sop.buildModules(ctx.getRecordingData());
    }
}
