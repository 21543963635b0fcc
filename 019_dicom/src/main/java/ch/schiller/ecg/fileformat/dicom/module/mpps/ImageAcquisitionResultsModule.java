/*
 * Fills the image acquisition results part of an MPPS message from a recording: the performed
 * protocol codes, one or two performed series items and, depending on the mode set at
 * construction, either the N-CREATE attributes (modality and study ID) or the N-SET references to
 * the stored instances. attachDataToDicomObject checks whether the recording is a native exercise
 * ECG, which gets a second series for the rhythm, and calls addPerformedSeriesSequenceItem once
 * per series. Instance and series UIDs come from UidGenerator, keyed by recording, series number
 * and object number.
 */
package ch.schiller.ecg.fileformat.dicom.module.mpps;

import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomProcedureType;
import ch.schiller.ecg.fileformat.dicom.entity.ELeadSystem;
import ch.schiller.ecg.fileformat.dicom.entity.EUIDSopClass;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.helper.UidGenerator;
import ch.schiller.ecg.fileformat.dicom.module.IModule;
import ch.schiller.ecg.fileformat.spi.model.ExerciseEcgData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/**
 * Add the Image Acquisition Results Module (IOD) of a DICOM file.
 *
 */
public class ImageAcquisitionResultsModule implements IModule
{

	/**
	 * Written as the Modality attribute in N-CREATE mode only.
	 */
	private static final String MODALITY_NAME = "ECG";

	/**
	 * Selects the branch of the switch in attachDataToDicomObject: N-SET adds instance references,
	 * N-CREATE adds modality and study ID.
	 */
	private final EMppsMode mppsMode; //NOSONAR

	private final EUIDSopClass uidSopClass; //NOSONAR

	/**
	 * Constructor.
	 *
	 * @param mppsMode_p the N-Set or N-Create mode
	 * @param uidSopClass_p the SOP class UID of the file
	 */
	public ImageAcquisitionResultsModule(final EMppsMode mppsMode_p, final EUIDSopClass uidSopClass_p)
	{
		super();
		this.mppsMode = mppsMode_p;
		this.uidSopClass = uidSopClass_p;
	}

	@Override
	public DicomData attachDataToDicomObject(final DicomData dicomData_p, final RecordingData recordingData_p) throws DicomException
	{
		final Recording recording = recordingData_p.getRecording();
		// True only when the data object is an ExerciseEcgData and its type is ExerciseECG; this
		// guard is also what makes the later cast to ExerciseEcgData safe.
		final boolean isNativeExercise = recordingData_p instanceof ExerciseEcgData //
				? recordingData_p.getRecordingType() == ERecordingType.ExerciseECG : false;
		final EDicomProcedureType dicomProcedureType = EDicomProcedureType.fromRecordingType(recordingData_p.getRecordingType());

		final DicomElement performedProtocolCodeSequence = dicomData_p.getRoot().putSequence(Tag.PerformedProtocolCodeSequence);
		// Both code items go into the one sequence: the procedure type first, then the lead system
		// derived from the lead configuration.
		DicomHelper.createCodeSequenceMacro(performedProtocolCodeSequence, dicomProcedureType);
		DicomHelper.createCodeSequenceMacro(performedProtocolCodeSequence, ELeadSystem.fromLeadConfiguration(recordingData_p
				.getLeadConfig()));
		final DicomElement performedSeriesSequence = dicomData_p.getRoot().putSequence(Tag.PerformedSeriesSequence);

		final DicomObject performedSeriesSequenceItem1 = addPerformedSeriesSequenceItem(performedSeriesSequence, recordingData_p, 1);
		final DicomElement referencedImageSequence1 = performedSeriesSequenceItem1.putSequence(Tag.ReferencedImageSequence);
		// Stays null unless the recording is a native exercise; it is only dereferenced inside the
		// N-SET exercise branch, which runs under the same condition.
		DicomElement referencedImageSequence2 = null; //NOSONAR
		if (isNativeExercise)
		{
			final DicomObject performedSeriesSequenceItem2 = addPerformedSeriesSequenceItem(performedSeriesSequence, recordingData_p, 2);
			referencedImageSequence2 = performedSeriesSequenceItem2.putSequence(Tag.ReferencedImageSequence);
		}

		// A null mode throws NullPointerException here, before the default branch is reached.
		switch (this.mppsMode)
		{
		// In N-CREATE the referenced image sequences created above stay empty. StudyID is the
		// internal recording id as upper-case hex, e.g. 255 gives "FF", or no value when the id is
		// null.
		case N_CREATE:
			dicomData_p.getRoot().putString(Tag.Modality, null, MODALITY_NAME);
			dicomData_p.getRoot().putString(Tag.StudyID, null, recording.getInternalRecordingId() != null //
					? Long.toHexString(recording.getInternalRecordingId()).toUpperCase() : null);
			break;
		case N_SET:
			if (isNativeExercise)
			{
				// One reference per exercise step: with three entries in the step map, instance
				// UIDs are built for series 1, objects 1, 2 and 3.
				for (int stepIndex = 0; stepIndex < ((ExerciseEcgData) recordingData_p).getStepMap().size(); stepIndex++)
				{
					final DicomObject referencedImageSequenceItem = DicomHelper.createItem(referencedImageSequence1);
					referencedImageSequenceItem.putString(Tag.ReferencedSOPClassUID, VR.UI, this.uidSopClass.getUid());
					referencedImageSequenceItem.putString(Tag.ReferencedSOPInstanceUID, VR.UI,
							new UidGenerator().createSOPInstanceUid(recording, 1, stepIndex + 1));
				}
				// The rhythm is referenced as series 2, object 1, in the second series item's
				// sequence.
				final DicomObject referencedImageSequenceItemRhythm = DicomHelper.createItem(referencedImageSequence2);
				referencedImageSequenceItemRhythm.putString(Tag.ReferencedSOPClassUID, VR.UI, this.uidSopClass.getUid());
				referencedImageSequenceItemRhythm.putString(Tag.ReferencedSOPInstanceUID, VR.UI,
						new UidGenerator().createSOPInstanceUid(recording, 2, 1));
			}
			else
			{
				// Any other recording gets a single reference, series 1, object 1.
				final DicomObject referencedImageSequenceItem1 = DicomHelper.createItem(referencedImageSequence1);
				referencedImageSequenceItem1.putString(Tag.ReferencedSOPClassUID, VR.UI, this.uidSopClass.getUid());
				referencedImageSequenceItem1.putString(Tag.ReferencedSOPInstanceUID, VR.UI,
						new UidGenerator().createSOPInstanceUid(recording, 1, 1));
			}

			break;
		default:
			throw new IllegalStateException("Unsupported MPPS mode: " + this.mppsMode);
		}

		return dicomData_p;
	}

	/**
	 * Add a Performed Series Sequence Item to the {@link ImageAcquisitionResultsModule}
	 *
	 * @param performedSeriesSequence_p the PerformedSeriesSequence
	 * @param recordingData_p the recording data to be added to the MPPS message
	 * @param seriesNumber_p the series number
	 * @return the added PerformedSeriesSequence item
	 */
	private DicomObject addPerformedSeriesSequenceItem(final DicomElement performedSeriesSequence_p, final RecordingData recordingData_p,
			final int seriesNumber_p)
	{

		final EDicomProcedureType dicomProcedureType = EDicomProcedureType.fromRecordingType(recordingData_p.getRecordingType());

		final DicomObject performedSeriesSequenceItem = DicomHelper.createItem(performedSeriesSequence_p);
		// The recording needs a visit with a consulting physician and an acquiring technician; if
		// either is missing, the chained getters throw NullPointerException.
		performedSeriesSequenceItem.putString(Tag.PerformingPhysicianName, null, recordingData_p.getRecording().getVisit()
				.getConsultingPhysician().getName());
		// Joins the procedure type's code meaning and the lead configuration's enum name with " -
		// ".
		performedSeriesSequenceItem.putString(Tag.ProtocolName, null, dicomProcedureType.getCodeMeaning() + " - " //
				+ recordingData_p.getLeadConfig().name());
		performedSeriesSequenceItem.putString(Tag.SeriesDescription, null, dicomProcedureType.name());
		performedSeriesSequenceItem.putString(Tag.OperatorsName, null, recordingData_p.getRecording().getAcquiringTechnician().getName());
		// Uses the series number passed by the caller, 1 for the main series and 2 for the rhythm
		// series.
		performedSeriesSequenceItem.putString(Tag.SeriesInstanceUID, VR.UI, new UidGenerator().createSeriesInstanceUid(
				recordingData_p.getRecording(), seriesNumber_p));
		// Written with no value.
		performedSeriesSequenceItem.putString(Tag.RetrieveAETitle, null, null);
		// Referenced Non-Image Composite SOP Instance Sequence
		performedSeriesSequenceItem.putSequence(0x00400220);

		return performedSeriesSequenceItem;
	}

}
