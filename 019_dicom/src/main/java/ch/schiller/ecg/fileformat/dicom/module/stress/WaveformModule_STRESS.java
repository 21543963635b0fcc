/*
 * Writes ECG sample data of an exercise recording into the DICOM waveform sequence of the dataset
 * root. Both entry points cast the recording to ExerciseEcgData, reject an undefined lead
 * configuration, create the waveform sequence and then pass each sample list to the inherited
 * createWaveformData with a waveform label and an originality value. The whole-recording path
 * encodes one original rhythm. The per-step path adds an optional original rhythm and a required
 * derived median beat.
 */
package ch.schiller.ecg.fileformat.dicom.module.stress;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.module.AbstractWaveformModule;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.Tag;

public class WaveformModule_STRESS extends AbstractWaveformModule {

    public static final String WAVEFORM_CHANNELS = "WAVEFORM CHANNELS";
    public static final String WAVEFORM_RHYTHM = "RHYTHM";
    public static final String WAVEFORM_MEDIAN = "MEDIAN_BEAT";
    public static final String WAVEFORM_ORIGINALITY_ORIGINAL  = "ORIGINAL";
    public static final String WAVEFORM_ORIGINALITY_DERIVED  = "DERIVED";
    /**
     * Sample interpretation SS is the DICOM code for signed 16-bit samples, which matches the 16
     * bits allocated below.
     */
    public static final String WAVEFORM_SAMPLE_INTERPRETATION = "SS";
    public static final int WAVEFORM_BITS_ALLOCATED = 16;

    @Override
    public DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData) throws DicomException {
        // A recording that is not ExerciseEcgData fails here with a ClassCastException, not a
        // DicomException.
        ExerciseEcgData exerciseEcgData = (ExerciseEcgData) recordingData;
        
        if(exerciseEcgData.getLeadConfig() == ELeadConfiguration.UNDEFINED){
            throw new DicomException("Leadconfiguration not defined.");
        }
        if(exerciseEcgData.getRhythmSampleList() == null){
            throw new DicomException("ISampleList2D->Rhythm not defined.");
        }

        // Create waveform sequence with name RHYTHM
        final DicomElement sequenceElement =  dicomData.getRoot().putSequence(Tag.WaveformSequence);
        createWaveformData(exerciseEcgData, exerciseEcgData.getRhythmSampleList(), sequenceElement, WAVEFORM_RHYTHM, WAVEFORM_ORIGINALITY_ORIGINAL);

        return dicomData;
    }

    public DicomData attachStepDataToDicomObject(DicomData dicomData, RecordingData recordingData, ExerciseStep step) throws DicomException {
        ExerciseEcgData exerciseEcgData = (ExerciseEcgData) recordingData;
        if(exerciseEcgData.getLeadConfig() == ELeadConfiguration.UNDEFINED){
            throw new DicomException("Leadconfiguration not defined.");
        }
        // Only the median list is required for a step, so a step without a rhythm still gets its
        // median encoded.
        if( step.getAverageSampleList() == null){
            throw new DicomException("ISampleList2D->Median not defined.");
        }

        // Create waveform sequence
        final DicomElement sequenceElement =  dicomData.getRoot().putSequence(Tag.WaveformSequence);

        // Encode rhythm if one recorded
        if(step.getRhythmSampleList() != null){
            // The rhythm is encoded before the median, so when a step has both, the rhythm call on
            // the shared sequence element comes first.
            createWaveformData(exerciseEcgData, step.getRhythmSampleList(), sequenceElement, WAVEFORM_RHYTHM, WAVEFORM_ORIGINALITY_ORIGINAL);
        }

        // Encode Average (derived)
        createWaveformData(exerciseEcgData, step.getAverageSampleList(), sequenceElement, WAVEFORM_MEDIAN, WAVEFORM_ORIGINALITY_DERIVED);

        return dicomData;
    }

}
