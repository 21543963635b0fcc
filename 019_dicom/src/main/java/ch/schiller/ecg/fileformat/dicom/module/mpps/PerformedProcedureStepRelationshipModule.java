/*
 * Fills the relationship part of an MPPS message: one scheduled step attributes item holding the
 * study instance UID and accession number, with the remaining requested and scheduled fields left
 * empty, followed by the patient's name, ID, birth date and sex and, when present, the visit's
 * admission ID. The recording must have a visit with a patient, otherwise the getters below throw
 * NullPointerException.
 */
package ch.schiller.ecg.fileformat.dicom.module.mpps;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomGender;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DateTimeHelper;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.helper.PatientHelper;
import ch.schiller.ecg.fileformat.dicom.helper.UidGenerator;
import ch.schiller.ecg.fileformat.dicom.module.IModule;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/**
 * Add the Performed Procedure Step Relationship Module (IOD) of a MPPS file.
 *
 */
public class PerformedProcedureStepRelationshipModule implements IModule
{

	/**
	 * Constructor.
	 */
	public PerformedProcedureStepRelationshipModule()
	{
		super();
	}

	@Override
	public DicomData attachDataToDicomObject(final DicomData dicomData_p, final RecordingData recordingData_p) throws DicomException
	{
		final Recording recording = recordingData_p.getRecording();
		final Visit visit = recording.getVisit();
		final Patient patient = visit.getPatient();

		// The recording's own study id is used when it is not blank; otherwise a study instance
		// UID is generated from the recording.
		final String studyInstanceUid = Strings.isNotBlank(recording.getStudyId()) ? recording.getStudyId() //
				: new UidGenerator().createStudyInstanceUid(recording);

		final DicomElement scheduledStepAttributesSequence = dicomData_p.getRoot().putSequence(Tag.ScheduledStepAttributesSequence);
		final DicomObject scheduledStepAttributesSequenceItem = DicomHelper.createItem(scheduledStepAttributesSequence);
		scheduledStepAttributesSequenceItem.putString(Tag.StudyInstanceUID, VR.UI, studyInstanceUid);
		scheduledStepAttributesSequenceItem.putSequence(Tag.ReferencedStudySequence);
		// The accession number comes from the recording's order id; the four attributes that
		// follow and the two sequences in this item are written without content.
		scheduledStepAttributesSequenceItem.putString(Tag.AccessionNumber, null, recording.getOrderId());
		scheduledStepAttributesSequenceItem.putString(Tag.RequestedProcedureID, null, null);
		scheduledStepAttributesSequenceItem.putString(Tag.RequestedProcedureDescription, null, null);
		scheduledStepAttributesSequenceItem.putString(Tag.ScheduledProcedureStepID, null, null);
		scheduledStepAttributesSequenceItem.putString(Tag.ScheduledProcedureStepDescription, null, null);
		scheduledStepAttributesSequenceItem.putSequence(Tag.ScheduledProtocolCodeSequence);

		dicomData_p.getRoot().putString(Tag.PatientName, null, PatientHelper.generatePatientName(patient));
		dicomData_p.getRoot().putString(Tag.PatientID, null, patient.getPatientId());
		dicomData_p.getRoot().putString(Tag.PatientBirthDate, null, DateTimeHelper.getLocalDate(patient.getBirthdate()));
		// An unmapped gender yields null, so PatientSex is written with no value.
		final EDicomGender dicomGender = EDicomGender.fromSemaId(patient.getGender());
		dicomData_p.getRoot().putString(Tag.PatientSex, null, dicomGender != null ? dicomGender.name() : null);

		// The referenced patient sequence is added with no items.
		dicomData_p.getRoot().putSequence(Tag.ReferencedPatientSequence);

		// AdmissionID is left out entirely, not written empty, when the visit has no id.
		if (visit.getVisitId() != null)
		{
			dicomData_p.getRoot().putString(Tag.AdmissionID, null, visit.getVisitId());
		}

		return dicomData_p;
	}

}
