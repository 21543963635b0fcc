/*
 * Writes the protocol information of a stress series. It reads the recording's single
 * EXERCISE_RECORD_CONFIG event and passes DicomHelper.createProtocolInfo a protocol name, the mode
 * name, a procedure type and the lead system derived from the lead configuration. The mode fixed
 * at construction decides the procedure type: stage ECGs get a type from the exercise type, while
 * rhythm always gets the ST-segment type.
 */
package ch.schiller.ecg.fileformat.dicom.module.stress;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomProcedureType;
import ch.schiller.ecg.fileformat.dicom.entity.ELeadSystem;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.module.IProtocolInfo;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EExerciseType;
import ch.schiller.ecg.pdms.model.event.exercise.ExerciseRecordConfigEvent;

public final class StressProtocolInfo implements IProtocolInfo {

    /**
     * The constant name is written to the file through mode.name(), so renaming a constant changes
     * the output.
     */
    public enum Mode {
        ExerciseStageECGs, // Exercise test ECG for a certain recording step
        ExerciseRhythm     // Continuous rhythm over the whole recording
    }

    private final Mode mode;

    public StressProtocolInfo(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void attachProtocolInfo(DicomData dicomData, RecordingData recordingData) {
        ExerciseEcgData exerciseEcgData = (ExerciseEcgData) recordingData;
        ELeadSystem leadSystem = ELeadSystem.fromLeadConfiguration(recordingData.getLeadConfig());

        // If the event list yields null here, the getExerciseType calls below throw
        // NullPointerException.
        ExerciseRecordConfigEvent exerciseRecordConfigEvent = (ExerciseRecordConfigEvent) exerciseEcgData.getEventList().getSingleEvent(EEventType.EXERCISE_RECORD_CONFIG);
        DicomHelper.createProtocolInfo(
                dicomData.getRoot(),
                getProtocolName(exerciseRecordConfigEvent.getExerciseType(), exerciseEcgData.getLeadConfig().name(), exerciseRecordConfigEvent.getProtocol()),
                mode.name(),
                getProcedureType(exerciseRecordConfigEvent.getExerciseType()),
                leadSystem);
    }

    /**
     * The result joins the exercise label, the lead configuration name and the protocol with " -
     * ", for example Bicycle with lead configuration X and protocol P gives "Stress test ECG -
     * bicycle - X - P"; a null protocol appears as the text "null".
     */
    private String getProtocolName(EExerciseType exerciseType, String leadconfig, String protocol) {
        String exerciseTypeName;
        switch (exerciseType) {
            case Bicycle -> exerciseTypeName = "Stress test ECG - bicycle";
            case Treadmill -> exerciseTypeName = "Stress test ECG - treadmill";
            case Medication -> exerciseTypeName = "Stress test ECG - pharmacologic";
            default -> exerciseTypeName = "Stress test ECG";
        }
        return exerciseTypeName  + " - " + leadconfig + " - " + protocol;
    }

    /**
     * The default branch is reached by neither of the two current modes; a null mode throws
     * NullPointerException in the switch.
     */
    private EDicomProcedureType getProcedureType(EExerciseType exerciseType) {
        return switch (mode) {
            case ExerciseStageECGs -> getExerciseStageECGProcedureType(exerciseType);
            case ExerciseRhythm -> EDicomProcedureType.ExerciseECG_ST_SEGMENT;
            default -> EDicomProcedureType.ExerciseECG;
        };
    }

    /**
     * Exercise types other than the three listed fall back to the plain ExerciseECG type.
     */
    private EDicomProcedureType getExerciseStageECGProcedureType(EExerciseType exerciseType) {
        return switch (exerciseType) {
            case Bicycle -> EDicomProcedureType.ExerciseECG_BICYCLE;
            case Treadmill -> EDicomProcedureType.ExerciseECG_TREADMILL;
            case Medication -> EDicomProcedureType.ExerciseECG_PHARMA;
            default -> EDicomProcedureType.ExerciseECG;
        };
    }

}
