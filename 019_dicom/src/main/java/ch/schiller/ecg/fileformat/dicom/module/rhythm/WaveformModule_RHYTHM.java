/*
 * Writes the rhythm samples of a resting rhythm recording into a waveform sequence on the DICOM
 * root. It rejects recordings that have an undefined lead configuration or no rhythm sample list.
 * It then hands the samples, labelled RHYTHM and ORIGINAL, to the inherited createWaveformData.
 */
package ch.schiller.ecg.fileformat.dicom.module.rhythm;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.module.AbstractWaveformModule;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.Tag;

public class WaveformModule_RHYTHM extends AbstractWaveformModule
{
    public static final String WAVEFORM_RHYTHM        = "RHYTHM";
    public static final String WAVEFORM_ORIGINALITY_ORIGINAL = "ORIGINAL";
    /**
     * SS is the DICOM code for signed sample values, consistent with the 16 bits allocated below.
     */
    public static final String WAVEFORM_SAMPLE_INTERPRETATION = "SS";
    public static final int WAVEFORM_BITS_ALLOCATED = 16;

    @Override
    public DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData) throws DicomException
    {
        // Any RecordingData that is not rhythm data fails here with a ClassCastException.
        final RestingRhythmEcgData rhythmEcgData = (RestingRhythmEcgData) recordingData;

        // validation
        if(rhythmEcgData.getLeadConfig() == ELeadConfiguration.UNDEFINED)
        {
            // Both checks run before the waveform sequence is put on the root, so a rejected
            // recording adds no waveform sequence.
            throw new DicomException("Leadconfiguration not defined.");
        }

        if(rhythmEcgData.getRhythmSampleList() == null)
        {
            throw new DicomException("ISampleList2D->Rhythm not defined.");
        }

        final DicomElement waveformSequence = dicomData.getRoot().putSequence(Tag.WaveformSequence);

        createWaveformData(
                recordingData,
                rhythmEcgData.getRhythmSampleList(),
                waveformSequence,
                WAVEFORM_RHYTHM,
                WAVEFORM_ORIGINALITY_ORIGINAL);

        return dicomData;
    }
}
