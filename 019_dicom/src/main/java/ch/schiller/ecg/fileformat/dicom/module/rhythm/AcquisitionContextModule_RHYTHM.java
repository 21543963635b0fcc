/*
 * Fills the acquisition context sequence of a resting rhythm ECG DICOM object. The recording is
 * cast to rhythm data and a new sequence is put on the root. The inherited addCode and addText
 * helpers then append a lead system code, a pacemaker code only when the recording reports a
 * pacemaker, and one text item listing the medications.
 */
package ch.schiller.ecg.fileformat.dicom.module.rhythm;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EAcquisition;
import ch.schiller.ecg.fileformat.dicom.entity.ELeadSystem;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.module.AbstractAcquisitionContextModule;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Medication;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.Tag;

public class AcquisitionContextModule_RHYTHM extends AbstractAcquisitionContextModule
{
    @Override
    public DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData) throws DicomException
    {
        // Any RecordingData that is not rhythm data fails here with a ClassCastException.
        RestingRhythmEcgData rhythmEcgData = (RestingRhythmEcgData) recordingData;

        final DicomElement acquisitionContextSequence = dicomData.getRoot()
                .putSequence(Tag.AcquisitionContextSequence);

        addCode(
              EAcquisition.LEAD_SYSTEM,
              ELeadSystem.fromLeadConfiguration(rhythmEcgData.getLeadConfig()),
              acquisitionContextSequence);

        if (recordingData.getRecording().getPacemaker() == EPacemaker.Yes)
        {
            addCode(EAcquisition.PACEMAKER, EAcquisition.IN_PROGRESS, acquisitionContextSequence);
        }

        // A null or empty medication list writes no text item at all.
        if (recordingData.getRecording().getMedications() != null && !recordingData.getRecording().getMedications().isEmpty())
        {
            final StringBuilder stringBuilder = new StringBuilder();
            for (final Medication medicine : recordingData.getRecording().getMedications())
            {
                // Every name gets a trailing comma, so medicines A and B give the text "A,B,".
                stringBuilder.append(medicine.getMedicine()).append(',');
            }
            addText(stringBuilder.toString(), EAcquisition.MEDICATION, acquisitionContextSequence);
        }

        return dicomData;
    }
}
