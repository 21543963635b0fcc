package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.text.DecimalFormat;
import java.time.Period;

import org.dcm4che2.data.Tag;

/**
 * <code>PatientStudyModule</code> implements the DICOM patient study module.
 *
 */
public class PatientStudyModule implements IModule
{
	// resolution of the stored height and weight values
	public static final EResolution FACTOR = EResolution.HUNDRED_MICRO;

	/**
	 * Extract all relevant information from <code>recordingData</code> and add
	 * them into <code>dicomObject</code>.
	 *
	 * @param dicomObject   DICOM object which contains all required data
	 * @param recordingData Object which contains all recording specific data
	 * @return {@link DicomData} object which all added dicom relevant information
	 */
	@Override
	public DicomData attachDataToDicomObject(DicomData dicomObject, RecordingData recordingData) throws DicomException
	{
		Recording recording = recordingData.getRecording();
		Visit visit = recording.getVisit();

		// (0010,1010)
		if (recording.getAgeAsPeriod() != null)
			dicomObject.getRoot().putString(Tag.PatientAge, null, getFormattedAge(recording.getAgeAsPeriod()));
		// (0010,1020)
		if (recording.getHeight() != null)
			dicomObject.getRoot().putFloat(Tag.PatientSize, null, (float)FACTOR.convertToResolution(EResolution.NONE, recording.getHeight().doubleValue()));
		// (0010,1030)
		if (recording.getWeight() != null)
			dicomObject.getRoot().putFloat(Tag.PatientWeight, null, (float)FACTOR.convertToResolution(EResolution.NONE, recording.getWeight().doubleValue()));

		// (0038,0010)
		if (visit.getVisitId() != null)
			dicomObject.getRoot().putString(Tag.AdmissionID, null, visit.getVisitId());

		return dicomObject;
	}

	/**
	 * Compose the age of the patient as DICOM age string.
	 *
	 * @param age age as period.
	 * @return dicom compliant age string in the form
	 *         <code>nnnM</code> (below 24 months) or <code>nnnY</code>.
	 */
	private static String getFormattedAge(Period age)
	{
		// below 24 months format in months, else in full years.
		if (age.toTotalMonths() < 24)
			return new DecimalFormat("000'M'").format(age.toTotalMonths());

		// Integer division drops partial years.
		return new DecimalFormat("000'Y'").format(age.toTotalMonths() / 12);
	}

}
