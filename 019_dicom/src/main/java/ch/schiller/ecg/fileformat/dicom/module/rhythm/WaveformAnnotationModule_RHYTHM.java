/*
 * Puts a waveform annotation sequence on the DICOM root. Unless interpretation is hidden, it adds
 * the text of the recording's latest interpretation to that sequence as one text block. The
 * sequence is created in every case, so it stays empty when the flag is set or no text exists.
 */
package ch.schiller.ecg.fileformat.dicom.module.rhythm;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.module.IModule;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Interpretation;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.Tag;

public class WaveformAnnotationModule_RHYTHM implements IModule
{
    /**
     * Group id passed to DicomHelper.createTextblock for the interpretation text block.
     */
    public static final int GROUP_ID_INTERPRETATION = 0;

    /**
     * Fixed per instance; true suppresses the interpretation text on every call of
     * attachDataToDicomObject.
     */
    private final boolean interpretationHidden;

    public WaveformAnnotationModule_RHYTHM(final boolean interpretationHidden)
    {
        this.interpretationHidden = interpretationHidden;
    }

    @Override
    public DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData) throws DicomException
    {
        final DicomElement waveAnnSequence = dicomData.getRoot()
                .putSequence(Tag.WaveformAnnotationSequence);

        if (!interpretationHidden)
        {
            final Interpretation interpretation = recordingData.getRecording().getLatestInterpretation();
            // A null interpretation and one whose text is empty are both skipped, leaving the
            // annotation sequence without items.
            if (interpretation != null && !interpretation.isInterpretationTextEmpty())
            {
                // add interpretation text
                DicomHelper.createTextblock(
                        waveAnnSequence,
                        GROUP_ID_INTERPRETATION,
                        interpretation.getDocument().getText());
            }
        }

        return dicomData;
    }
}
