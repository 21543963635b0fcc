/*
 * Writes the resting-ECG acquisition context into a DICOM object. It opens the Acquisition Context
 * Sequence on the root and fills it with items through the base-class helpers addCode, addNumeric
 * and addText. It then returns the same DicomData it was given.
 */
package ch.schiller.ecg.fileformat.dicom.module.recg;

import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EAcquisition;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomUnit;
import ch.schiller.ecg.fileformat.dicom.entity.ELeadSystem;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.module.AbstractAcquisitionContextModule;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.EPacemaker;
import ch.schiller.ecg.pdms.model.Medication;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.Tag;

public class AcquisitionContextModule_RECG extends AbstractAcquisitionContextModule {

	@Override
	public DicomData attachDataToDicomObject(DicomData dicomData, RecordingData recordingData) throws DicomException {
		// The cast means only RestingEcgData is accepted; any other RecordingData fails with
		// ClassCastException before anything is written to the DICOM object.
		RestingEcgData restingEcgData = (RestingEcgData)recordingData;
		// The sequence is created before any item is added, so every following addCode, addNumeric
		// and addText call appends into this one element.
		final DicomElement acquisitionContextSequence = dicomData.getRoot().putSequence(Tag.AcquisitionContextSequence);

		// Lead system
		addCode(EAcquisition.LEAD_SYSTEM, ELeadSystem.fromLeadConfiguration(recordingData.getLeadConfig()), acquisitionContextSequence);

		// Paced
		if (recordingData.getRecording().getPacemaker() == EPacemaker.Yes)
			addCode(EAcquisition.PACEMAKER, EAcquisition.IN_PROGRESS, acquisitionContextSequence);

		// Blood pressure
		addNumeric(EAcquisition.SYS_BP, EDicomUnit.MILLIMETER_OF_MERCURY,
		  restingEcgData.getLatestMeasurementSet().get(ENumericSignal.NIBP_SYS), acquisitionContextSequence);
		// Both blood pressure values are read from the latest measurement set and passed in the
		// same unit, one item each.
		addNumeric(EAcquisition.DIA_BP, EDicomUnit.MILLIMETER_OF_MERCURY,
		  restingEcgData.getLatestMeasurementSet().get(ENumericSignal.NIBP_DIA), acquisitionContextSequence);

		// Medication
		if (recordingData.getRecording().getMedications() != null && !recordingData.getRecording().getMedications().isEmpty())
		{
			// Medications are joined into a single text item, with each name followed by a comma,
			// so medicines A and B give "A,B,". A null or empty list writes no medication item at
			// all.
			StringBuilder stringBuilder = new StringBuilder();
			for (Medication medication : recordingData.getRecording().getMedications())
			{
				stringBuilder.append(medication.getMedicine());
				stringBuilder.append(',');
			}
			addText(stringBuilder.toString(), EAcquisition.MEDICATION, acquisitionContextSequence);
		}

		return dicomData;
	}
}
