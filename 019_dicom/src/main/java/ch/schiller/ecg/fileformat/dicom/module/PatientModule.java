/*
 * Copies patient demographics into the root of a DicomData. It reaches the patient through
 * recording, visit and patient, so each of these links must be non-null. It writes a name
 * formatted by PatientHelper, the patient ID, the birth date, and the sex mapped through
 * EDicomGender. It adds an optional alternate ID, an Other Patient IDs sequence with up to two
 * items for social security and account numbers, the ethnic group mapped through EDicomEthnicity,
 * and an optional comment.
 */
package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomEthnicity;
import ch.schiller.ecg.fileformat.dicom.entity.EDicomGender;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DateTimeHelper;
import ch.schiller.ecg.fileformat.dicom.helper.DicomHelper;
import ch.schiller.ecg.fileformat.dicom.helper.PatientHelper;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

/**
 * <code>PatientModule</code> implements the DICOM patient module.
 *
 */
public class PatientModule implements IModule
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
		Patient patient = visit.getPatient();

		// (0010,0010)
		dicomObject.getRoot().putString(Tag.PatientName, null, PatientHelper.generatePatientName(patient));
		// (0010,0020)
		dicomObject.getRoot().putString(Tag.PatientID, null, patient.getPatientId());
		// (0010,0030)
		dicomObject.getRoot().putString(Tag.PatientBirthDate, null, DateTimeHelper.getLocalDate(patient.getBirthdate()));

		// (0010,0040)
		EDicomGender dicomGender = EDicomGender.fromSemaId(patient.getGender());
		// When the gender has no EDicomGender mapping, PatientSex is written with a null value
		// instead of being skipped.
		dicomObject.getRoot().putString(Tag.PatientSex, null, dicomGender != null ? dicomGender.name() : null);

		// (0010,1000)
		if (Strings.isNotBlank(patient.getAlternatePatientId()))
			dicomObject.getRoot().putString(Tag.OtherPatientIDs, null, patient.getAlternatePatientId());

		// The sequence is created only when at least one of the two numbers is non-blank, so it is
		// never added empty. Example: a blank SSN and account "A1" give one item with issuer
		// "ACCT".
		if (Strings.isNotBlank(patient.getSocialSecurityNumber()) || Strings.isNotBlank(patient.getAccountNumber()))
		{
			// (0010,1002)
			DicomElement otherPatientIDsSequence = dicomObject.getRoot().putSequence(Tag.OtherPatientIDsSequence);

			if (Strings.isNotBlank(patient.getSocialSecurityNumber()))
			{
				// Each identifier gets its own item, so both present gives two items, with SSN
				// first.
				DicomObject otherPatientIDsSequenceItem = DicomHelper.createItem(otherPatientIDsSequence);

				// ssn is put into patient id
				otherPatientIDsSequenceItem.putString(Tag.PatientID, null, patient.getSocialSecurityNumber());
				// Issuer "SSN" and type "TEXT" label this item; the account item below uses
				// "ACCT".
				otherPatientIDsSequenceItem.putString(Tag.IssuerOfPatientID, null, "SSN");
				otherPatientIDsSequenceItem.putString(Tag.TypeOfPatientID, null, "TEXT");
			}

			if (Strings.isNotBlank(patient.getAccountNumber()))
			{
				DicomObject otherPatientIDsSequenceItem = DicomHelper.createItem(otherPatientIDsSequence);

				// account number is put into patient id
				otherPatientIDsSequenceItem.putString(Tag.PatientID, null, patient.getAccountNumber());
				otherPatientIDsSequenceItem.putString(Tag.IssuerOfPatientID, null, "ACCT");
				otherPatientIDsSequenceItem.putString(Tag.TypeOfPatientID, null, "TEXT");
			}
		}

		// (0010,2160)
		if (patient.getEthnicity() != null)
			dicomObject.getRoot().putString(Tag.EthnicGroup, null, EDicomEthnicity.fromSemaId(patient.getEthnicity()).name());

		// Only a null comment is skipped; an empty string is still written.
		if (patient.getComment() != null)
			dicomObject.getRoot().putString(Tag.PatientComments, null, patient.getComment());

		return dicomObject;
	}
}
