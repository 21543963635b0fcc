/*
 * Writes the general series attributes of an ECG instance into the root of a DicomData. These are
 * the modality, the series UID and series number from the constructor-supplied seriesNumber,
 * series date and time from the recording start, and the performing physician and operator names
 * when known. It adds one referenced performed procedure step item and the performed procedure
 * step ID, times, description and comment. Between the step ID and the step times it hands the
 * same DicomData and RecordingData to the injected IProtocolInfo, which adds the protocol
 * attributes. Unlike EncapsulatedDocumentSeriesModule, the series number here is chosen by the
 * caller.
 */
package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DateTimeHelper;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.helper.UidGenerator;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/**
 * <code>GeneralSeriesModule</code> implements the DICOM general series module.
 *
 */
public class GeneralSeriesModule implements IModule
{
	private static final String MODALITY_NAME = "ECG";

	/**
	 * Called exactly once per attachDataToDicomObject call; it is not checked for null, so a null
	 * here fails at that call with a NullPointerException.
	 */
	private final IProtocolInfo protocolInfo;
	/**
	 * Feeds both the generated series UID and the SeriesNumber attribute.
	 */
	private final int seriesNumber;

	/**
	 * Both values are kept as given with no validation, so any int, including zero or negative,
	 * reaches the UID generator.
	 */
	public GeneralSeriesModule(IProtocolInfo protocolInfo, int seriesNumber)
	{
		this.protocolInfo = protocolInfo;
		this.seriesNumber = seriesNumber;
	}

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
		UidGenerator uidGenerator = new UidGenerator();
		Recording recording = recordingData.getRecording();
		Visit visit = recording.getVisit();
		// Falls back to the recording type's enum name when the study description is null or
		// blank.
		String studyDescription = Strings.isNotBlank(recording.getStudyDescription()) ? recording.getStudyDescription() : recording.getRecordingType().name();

		dicomObject.getRoot().putString(Tag.Modality, null, MODALITY_NAME);
		dicomObject.getRoot().putString(Tag.SeriesInstanceUID, VR.UI, new UidGenerator().createSeriesInstanceUid(recording, this.seriesNumber));
		// For example, seriesNumber 2 is written as "2".
		dicomObject.getRoot().putString(Tag.SeriesNumber, null, String.valueOf(this.seriesNumber));
		// (0020,0060)
		dicomObject.getRoot().putString(Tag.Laterality, null, null);

		// (0008,0021) - (0008,0031)
		dicomObject.getRoot().putString(Tag.SeriesDate, null, DateTimeHelper.getDate(recording.getStartTime()));
		// Series date and time use the recording start, the same source as the performed procedure
		// step start below.
		dicomObject.getRoot().putString(Tag.SeriesTime, null, DateTimeHelper.getTime(recording.getStartTime()));

		// performing physician
		if (visit.getConsultingPhysician() != null)
			dicomObject.getRoot().putString(Tag.PerformingPhysicianName, null, visit.getConsultingPhysician().getName());
		// The operator name is written only when an acquiring technician is set. The performing
		// physician above depends on the visit's consulting physician in the same way.
		if (recording.getAcquiringTechnician() != null)
			dicomObject.getRoot().putString(Tag.OperatorsName, null, recording.getAcquiringTechnician().getName());

		// <Referenced Performed Procedure Step Sequence>
		// (0008,1111)
		DicomElement referencedPerformedProcedureStepSequence = dicomObject.getRoot().putSequence(Tag.ReferencedPerformedProcedureStepSequence);
		// The sequence gets exactly one item, which references the performed procedure step.
		DicomObject performedProcedureStepItem = DicomHelper.createItem(referencedPerformedProcedureStepSequence);
		// The same literal SOP class UID and the same UID arguments (0, 1) are used by
		// EncapsulatedDocumentSeriesModule.
		performedProcedureStepItem.putString(Tag.ReferencedSOPClassUID, VR.UI, "1.2.840.10008.3.1.2.3.3");
		performedProcedureStepItem.putString(Tag.ReferencedSOPInstanceUID, VR.UI, uidGenerator.createSOPInstanceUid(recording, 0, 1));

		// Uppercase hex of the internal id, for example 4096 gives "1000". It is omitted when the
		// id is null.
		if (recording.getInternalRecordingId() != null)
			dicomObject.getRoot().putString(Tag.PerformedProcedureStepID, null, Long.toHexString(recording.getInternalRecordingId()).toUpperCase());

		// The strategy receives the whole DicomData, not just the root, and can therefore write
		// any attribute.
		this.protocolInfo.attachProtocolInfo(dicomObject, recordingData);

		dicomObject.getRoot().putString(Tag.PerformedProcedureStepStartDate, null, DateTimeHelper.getDate(recording.getStartTime()));
		dicomObject.getRoot().putString(Tag.PerformedProcedureStepStartTime, null, DateTimeHelper.getTime(recording.getStartTime()));
		// End date and time are written only when an end time exists; the start fields above are
		// written unconditionally.
		if (recording.getEndTime() != null)
		{
			dicomObject.getRoot().putString(Tag.PerformedProcedureStepEndDate, null, DateTimeHelper.getDate(recording.getEndTime()));
			dicomObject.getRoot().putString(Tag.PerformedProcedureStepEndTime, null, DateTimeHelper.getTime(recording.getEndTime()));
		}
		dicomObject.getRoot().putString(Tag.PerformedProcedureStepDescription, null, studyDescription);
		// Only a null comment is skipped; an empty string is still written.
		if (recording.getComment() != null)
			dicomObject.getRoot().putString(Tag.CommentsOnThePerformedProcedureStep, null, recording.getComment());

		return dicomObject;
	}
}
