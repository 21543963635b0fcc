/*
 * Writes the performed procedure step information of an MPPS message. In N-CREATE mode it writes
 * the step ID, station, location, start date and time, description and an IN PROGRESS status; in
 * N-SET mode it writes a COMPLETED status with end date and time. In both modes it then adds the
 * procedure code sequence and the recording comment.
 */
package ch.schiller.ecg.fileformat.dicom.module.mpps;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomProcedureType;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DateTimeHelper;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.module.IModule;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Recording;

import java.time.ZonedDateTime;

import org.dcm4che2.data.Tag;

/**
 * Add the Performed Procedure Step Information Module (IOD) of a MPPS file.
 *
 */
public class PerformedProcedureStepInformationModule implements IModule
{

	/**
	 * Fallback station AE title and station name when the recording has no device id.
	 */
	public static final String AT_TITLE = "ACMEMED";

	private final EMppsMode mppsMode; //NOSONAR

	/**
	 * Constructor.
	 *
	 * @param mppsMode_p N-Set or N-Create mode
	 */
	public PerformedProcedureStepInformationModule(final EMppsMode mppsMode_p)
	{
		this.mppsMode = mppsMode_p;
	}

	@Override
	public DicomData attachDataToDicomObject(final DicomData dicomData_p, final RecordingData recordingData_p) throws DicomException
	{
		final Recording recording = recordingData_p.getRecording();
		// Falls back to the recording type's enum name when the study description is null or
		// blank.
		final String studyDescription = Strings.isNotBlank(recording.getStudyDescription()) ? recording.getStudyDescription() //
				: recording.getRecordingType().name();

		switch (this.mppsMode)
		{
		case N_CREATE:
			// Upper-case hex of the internal recording id, e.g. 4095 becomes "FFF"; no value when
			// the id is null.
			dicomData_p.getRoot().putString(Tag.PerformedProcedureStepID, null, recording.getInternalRecordingId() != null //
					? Long.toHexString(recording.getInternalRecordingId()).toUpperCase() : null);
			dicomData_p.getRoot().putString(Tag.PerformedStationAETitle, null, recording.getDeviceId() != null ? recording.getDeviceId()
					: AT_TITLE);
			dicomData_p.getRoot().putString(Tag.PerformedStationName, null, recording.getDeviceId() != null ? recording.getDeviceId()
					: AT_TITLE);
			// The acquiring technician must be set, otherwise getDepartment is called on null.
			dicomData_p.getRoot().putString(Tag.PerformedLocation, null, recording.getAcquiringTechnician().getDepartment());
			dicomData_p.getRoot().putString(Tag.PerformedProcedureStepStartDate, null, DateTimeHelper.getDate(recording.getStartTime()));
			dicomData_p.getRoot().putString(Tag.PerformedProcedureStepStartTime, null, DateTimeHelper.getTime(recording.getStartTime()));
			dicomData_p.getRoot().putString(Tag.PerformedProcedureStepDescription, null, studyDescription);
			// The procedure type description and the end date and time are written with no value
			// here; N-SET mode writes the end date and time.
			dicomData_p.getRoot().putString(Tag.PerformedProcedureTypeDescription, null, null);
			dicomData_p.getRoot().putString(Tag.PerformedProcedureStepStatus, null, "IN PROGRESS");
			dicomData_p.getRoot().putString(Tag.PerformedProcedureStepEndDate, null, null);
			dicomData_p.getRoot().putString(Tag.PerformedProcedureStepEndTime, null, null);
			break;
		case N_SET:
			dicomData_p.getRoot().putString(Tag.PerformedProcedureStepStatus, null, "COMPLETED");
			// Captured once so that, when the recording has no end time, the end date and end time
			// come from the same instant.
			final ZonedDateTime now = ZonedDateTime.now();
			dicomData_p.getRoot().putString(Tag.PerformedProcedureStepEndDate, null, //
					recording.getEndTime() != null ? DateTimeHelper.getDate(recording.getEndTime()) : DateTimeHelper.getDate(now));
			dicomData_p.getRoot().putString(Tag.PerformedProcedureStepEndTime, null, //
					recording.getEndTime() != null ? DateTimeHelper.getTime(recording.getEndTime()) : DateTimeHelper.getTime(now));
			break;
		default:
			throw new IllegalStateException("Unsupported MPPS mode: " + this.mppsMode);
		}

		// Runs after the switch, so both modes carry the procedure code derived from the recording
		// type.
		DicomHelper.createCodeSequenceMacro(dicomData_p.getRoot().putSequence(Tag.ProcedureCodeSequence),
				EDicomProcedureType.fromRecordingType(recording.getRecordingType()));
		// Comments on the Performed Procedure Step
		dicomData_p.getRoot().putString(0x00400280, null, recording.getComment());
		return dicomData_p;
	}

}
