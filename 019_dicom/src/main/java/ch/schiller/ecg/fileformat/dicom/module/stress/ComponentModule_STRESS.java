/*
 * Builds the DICOM output for an exercise ECG as several roots: it removes the first root already
 * present in the DicomData, adds one root per entry of the recording's step map, and then adds one
 * final root for the continuous rhythm. Each root runs the same chain of shared modules (SOP
 * common, patient, study, patient study, equipment, waveform identification, series) and then the
 * stress waveform, acquisition context and annotation modules. Step roots use the step variants,
 * which receive the current ExerciseStep and its zero-based position, while the rhythm root uses
 * the plain attachDataToDicomObject variants. The DicomContext supplies the recording, the
 * character set and whether interpretation text is hidden.
 */
package ch.schiller.ecg.fileformat.dicom.module.stress;

import ch.schiller.ecg.fileformat.dicom.DicomContext;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.module.GeneralEquipmentModule;
import ch.schiller.ecg.fileformat.dicom.module.GeneralSeriesModule;
import ch.schiller.ecg.fileformat.dicom.module.GeneralStudyModule;
import ch.schiller.ecg.fileformat.dicom.module.IModule;
import ch.schiller.ecg.fileformat.dicom.module.PatientModule;
import ch.schiller.ecg.fileformat.dicom.module.PatientStudyModule;
import ch.schiller.ecg.fileformat.dicom.module.SOPCommonModule;
import ch.schiller.ecg.fileformat.dicom.module.WaveformIdentificationModule;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import java.time.Duration;
import java.util.Map;

public class ComponentModule_STRESS implements IModule {

    /**
     * Passed to SOPCommonModule so that every stage root carries 1 and the rhythm root carries 2;
     * GeneralSeriesModule below receives the same numbers as literals, so the two must be changed
     * together.
     */
    private static final int SERIES_NUMBER_STAGE = 1;
    private static final int SERIES_NUMBER_RHYTHM = 2;

    private final DicomContext context;

    public ComponentModule_STRESS(DicomContext context) {
        this.context = context;
    }

    @Override
    public DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData) throws DicomException {
        // The recording is read from the context and must be an ExerciseEcgData, or the cast
        // throws ClassCastException.
        ExerciseEcgData exerciseEcgData = (ExerciseEcgData) context.getRecordingData();

        // Remove generated data set, we create one data set per step
        dicomData.getRoots().remove(0);

        // Add data sets for the different recording steps
        int stepIndex = 0;
        // The map's iteration order decides stepIndex, which the acquisition context and
        // annotation modules use to pick per-step data (the annotation module indexes the
        // START_SUBRECORD events with it), so the map order has to match the order of those
        // events.
        for (Map.Entry<Integer, ExerciseStep> entries : exerciseEcgData.getStepMap().entrySet()) {
            DicomData step = dicomData.addRoot();
            // The instance number is 1-based, so the first step gets 1 and the third step gets 3,
            // while the rhythm root below also uses 1 but under series 2.
            IModule sopCommon = new SOPCommonModule("1.2.840.10008.5.1.4.1.1.9.1.2", context.getSpecificCharacterSet(), SERIES_NUMBER_STAGE, stepIndex + 1);
            sopCommon.attachDataToDicomObject(step, exerciseEcgData);

            IModule patientModule = new PatientModule();
            patientModule.attachDataToDicomObject(step, exerciseEcgData);

            IModule generalStudyModule = new GeneralStudyModule();
            generalStudyModule.attachDataToDicomObject(step, exerciseEcgData);

            IModule patientStudyModule = new PatientStudyModule();
            patientStudyModule.attachDataToDicomObject(step, exerciseEcgData);

            IModule generalEquipmentModule = new GeneralEquipmentModule();
            generalEquipmentModule.attachDataToDicomObject(step, exerciseEcgData);

            // The map key is a millisecond offset from the recording start, so a key of 90000 with
            // a start of 10:00:00 gives a waveform time of 10:01:30.
            IModule waveformIdentification = new WaveformIdentificationModule(stepIndex + 1, exerciseEcgData.getRecording().getStartTime().plus(Duration.ofMillis(entries.getKey())));
            waveformIdentification.attachDataToDicomObject(step, exerciseEcgData);

            // Stage mode makes StressProtocolInfo pick the procedure type from the exercise type;
            // the 1 matches SERIES_NUMBER_STAGE.
            GeneralSeriesModule generalSeries = new GeneralSeriesModule(new StressProtocolInfo(StressProtocolInfo.Mode.ExerciseStageECGs), 1);
            generalSeries.attachDataToDicomObject(step, exerciseEcgData);

            WaveformModule_STRESS waveform = new WaveformModule_STRESS();
            // Step variants receive the step's own data, so each step root holds only that stage's
            // waveform, context and annotations.
            waveform.attachStepDataToDicomObject(step, exerciseEcgData, entries.getValue());

            AcquisitionContextModule_STRESS acquisitionContext = new AcquisitionContextModule_STRESS();
            acquisitionContext.attachStepDataToDicomObject(step, exerciseEcgData, entries.getValue(), stepIndex);

            WaveformAnnotationModule_STRESS waveformAnnotation = new WaveformAnnotationModule_STRESS(context.isInterpretationHidden());
            waveformAnnotation.attachStepDataToDicomObject(step, exerciseEcgData, entries.getValue(), stepIndex);

            stepIndex++;
        }

        // Add data set for the rhythm series
        DicomData rhythm =  dicomData.addRoot();
        // The rhythm root is a single instance (number 1), and its waveform identification below
        // uses the unshifted recording start time.
        IModule sopCommon = new SOPCommonModule("1.2.840.10008.5.1.4.1.1.9.1.2", context.getSpecificCharacterSet(), SERIES_NUMBER_RHYTHM, 1);
        sopCommon.attachDataToDicomObject(rhythm, exerciseEcgData);

        IModule patientModule = new PatientModule();
        patientModule.attachDataToDicomObject(rhythm, exerciseEcgData);

        IModule generalStudyModule = new GeneralStudyModule();
        generalStudyModule.attachDataToDicomObject(rhythm, exerciseEcgData);

        IModule patientStudyModule = new PatientStudyModule();
        patientStudyModule.attachDataToDicomObject(rhythm, exerciseEcgData);

        IModule generalEquipmentModule = new GeneralEquipmentModule();
        generalEquipmentModule.attachDataToDicomObject(rhythm, exerciseEcgData);

        IModule waveformIdentification = new WaveformIdentificationModule(1, exerciseEcgData.getRecording().getStartTime());
        waveformIdentification.attachDataToDicomObject(rhythm, exerciseEcgData);

        // Rhythm mode fixes the procedure type to the ST-segment type; the 2 matches
        // SERIES_NUMBER_RHYTHM.
        GeneralSeriesModule seriesRhythm = new GeneralSeriesModule(new StressProtocolInfo(StressProtocolInfo.Mode.ExerciseRhythm), 2);
        seriesRhythm.attachDataToDicomObject(rhythm, exerciseEcgData);

        WaveformModule_STRESS waveform = new WaveformModule_STRESS();
        // The non-step variants work on the whole recording rather than a single step.
        waveform.attachDataToDicomObject(rhythm, exerciseEcgData);

        AcquisitionContextModule_STRESS acquisitionContext = new AcquisitionContextModule_STRESS();
        acquisitionContext.attachDataToDicomObject(rhythm, exerciseEcgData);

        WaveformAnnotationModule_STRESS waveformAnnotation = new WaveformAnnotationModule_STRESS(context.isInterpretationHidden());
        waveformAnnotation.attachDataToDicomObject(rhythm, exerciseEcgData);

        // The same object is returned, now holding the step roots in map order followed by the
        // rhythm root.
        return dicomData;
    }

}
