/*
 * Writes the series-level attributes of an encapsulated ECG document into the root of a DicomData.
 * These are the modality, a generated series instance UID and number, a fixed series description,
 * and one referenced performed procedure step item. It adds the protocol name and protocol code
 * sequence derived from the recording type through EDicomProcedureType. It also adds the performed
 * procedure step ID, start and end, description and comment. A single UidGenerator supplies both
 * the series UID and the referenced SOP instance UID.
 */
package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomProcedureType;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DateTimeHelper;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.helper.UidGenerator;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/**
 * <code>EncapsulatedDocumentSeriesModule</code> implements the DICOM
 * encapsulated document series module.
 *
 */
public class EncapsulatedDocumentSeriesModule implements IModule
{
	public static final String MODALITY_NAME = "ECG";

	/**
	 * Fixed at 1 and used both for generating the series UID and for the SeriesNumber attribute,
	 * so the two stay consistent.
	 */
	private final int seriesNumber;

	public EncapsulatedDocumentSeriesModule()
	{
		this.seriesNumber = 1;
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
		// A null or blank study description falls back to the recording type's enum name. For
		// example, "  " yields the name of the type constant.
		String studyDescription = Strings.isNotBlank(recording.getStudyDescription()) ? recording.getStudyDescription() : recording.getRecordingType().name();

		dicomObject.getRoot().putString(Tag.Modality, null, MODALITY_NAME);
		// The series number is passed to the generator, so the UID is tied to series 1.
		dicomObject.getRoot().putString(Tag.SeriesInstanceUID, VR.UI, uidGenerator.createSeriesInstanceUid(recording, this.seriesNumber));
		dicomObject.getRoot().putString(Tag.SeriesNumber, null, String.valueOf(this.seriesNumber));

		dicomObject.getRoot().putString(Tag.SeriesDescription, null, "ProcedureReport");

		// referenced performed procedure step sequence
		DicomElement referencedPerformedProcedureStepSequence = dicomObject.getRoot().putSequence(Tag.ReferencedPerformedProcedureStepSequence);
		DicomObject performedProcedureStepItem = DicomHelper.createItem(referencedPerformedProcedureStepSequence);
		// The same literal SOP class UID is written by GeneralSeriesModule.
		performedProcedureStepItem.putString(Tag.ReferencedSOPClassUID, VR.UI, "1.2.840.10008.3.1.2.3.3");
		// Uses the same arguments (0, 1) as GeneralSeriesModule when creating the referenced
		// instance UID.
		performedProcedureStepItem.putString(Tag.ReferencedSOPInstanceUID, VR.UI, uidGenerator.createSOPInstanceUid(recording, 0, 1));

		// protocol name is the code meaning of the procedure type
		dicomObject.getRoot().putString(Tag.ProtocolName, null, EDicomProcedureType.fromRecordingType(recording.getRecordingType()).getCodeMeaning());
		// Omitted when the id is null. Otherwise it is written as uppercase hex, for example 255
		// gives "ff" and then "FF".
		if (recording.getInternalRecordingId() != null)
			dicomObject.getRoot().putString(Tag.PerformedProcedureStepID, null, Long.toHexString(recording.getInternalRecordingId()).toUpperCase());
		// Start date and time are written unconditionally, while the end date and time are written
		// only when an end time exists.
		dicomObject.getRoot().putString(Tag.PerformedProcedureStepStartDate, null, DateTimeHelper.getDate(recording.getStartTime()));
		dicomObject.getRoot().putString(Tag.PerformedProcedureStepStartTime, null, DateTimeHelper.getTime(recording.getStartTime()));
		if (recording.getEndTime() != null)
		{
			dicomObject.getRoot().putString(Tag.PerformedProcedureStepEndDate, null, DateTimeHelper.getDate(recording.getEndTime()));
			dicomObject.getRoot().putString(Tag.PerformedProcedureStepEndTime, null, DateTimeHelper.getTime(recording.getEndTime()));
		}
		dicomObject.getRoot().putString(Tag.PerformedProcedureStepDescription, null, studyDescription);

		// A new PerformedProtocolCodeSequence is created and filled by the helper from the
		// procedure type.
		DicomHelper.createCodeSequenceMacro(dicomObject.getRoot().putSequence(Tag.PerformedProtocolCodeSequence), EDicomProcedureType.fromRecordingType(recording.getRecordingType()));

		// Only a null comment is skipped; an empty string is still written.
		if (recording.getComment() != null)
			dicomObject.getRoot().putString(Tag.CommentsOnThePerformedProcedureStep, null, recording.getComment());

		return dicomObject;
	}
}
