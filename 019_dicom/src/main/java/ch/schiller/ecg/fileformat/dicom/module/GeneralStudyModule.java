package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomProcedureType;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DateTimeHelper;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.helper.UidGenerator;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/**
 * <code>GeneralStudyModule</code> implements the DICOM general study module.
 *
 */
public class GeneralStudyModule implements IModule
{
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

		// use given study instance id if present, or generate new
		String studyInstanceUid = Strings.isNotBlank(recording.getStudyId()) ? recording.getStudyId() : new UidGenerator().createStudyInstanceUid(recording);
		// use study description if present, or fall back to the recording type
		String studyDescription = Strings.isNotBlank(recording.getStudyDescription()) ? recording.getStudyDescription() : recording.getRecordingType().name();

		// (0020,000D)
		dicomObject.getRoot().putString(Tag.StudyInstanceUID, VR.UI, studyInstanceUid);
		// (0008,0020) - (0008,0030)
		dicomObject.getRoot().putString(Tag.StudyDate, null, DateTimeHelper.getDate(recording.getStartTime()));
		dicomObject.getRoot().putString(Tag.StudyTime, null, DateTimeHelper.getTime(recording.getStartTime()));
		// (0008,0090)
		dicomObject.getRoot().putString(Tag.ReferringPhysicianName, null, (visit.getReferringPhysician() != null) ? visit.getReferringPhysician().getName() : null);
		// (0020,0010)
		dicomObject.getRoot().putString(Tag.StudyID, null, (recording.getInternalRecordingId() != null) ? Long.toHexString(recording.getInternalRecordingId()).toUpperCase() : null);
		// (0008,1030)
		dicomObject.getRoot().putString(Tag.StudyDescription, null, studyDescription);
		// (0008,0050)
		dicomObject.getRoot().putString(Tag.AccessionNumber, null, recording.getOrderId());

		// physicians of record
		if (visit.getAttendingPhysician() != null)
			dicomObject.getRoot().putString(Tag.PhysiciansOfRecord, null, visit.getAttendingPhysician().getName());

		// validated by
		Interpretation latestInterpretation = recording.getLatestInterpretation();
		// Only the latest interpretation is considered, and only when someone validated it.
		if (latestInterpretation != null && latestInterpretation.getValidatedBy() != null)
			dicomObject.getRoot().putString(Tag.NameOfPhysiciansReadingStudy, null, latestInterpretation.getValidatedBy().getName());

		// (0008,1032)
		DicomHelper.createCodeSequenceMacro(dicomObject.getRoot().putSequence(Tag.ProcedureCodeSequence), EDicomProcedureType.fromRecordingType(recording.getRecordingType()));

		return dicomObject;
	}
}
