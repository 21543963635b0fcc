/*
 * Fills the root of a DicomData with the attributes that carry a PDF as an encapsulated document.
 * It writes the instance number, a content date and time taken from the current clock, and the
 * acquisition date-time. It also writes a title built from patient and recording fields, a
 * verification flag derived from the recording state, and the PDF bytes with their MIME type.
 * attachDataToDicomObject casts recordingData to PdfFileData, so callers must pass that subtype or
 * get a ClassCastException. It validates the path before writing any attribute, then reads the
 * whole file into memory, and it mutates and returns the DicomData it was given.
 */
package ch.schiller.ecg.fileformat.dicom.module;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.fileformat.dicom.DicomData;
import ch.schiller.ecg.fileformat.dicom.exception.DicomException;
import ch.schiller.ecg.fileformat.dicom.helper.DateTimeHelper;
import ch.schiller.ecg.fileformat.spi.model.PdfFileData;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.Visit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZonedDateTime;

import org.dcm4che2.data.Tag;
import org.dcm4che2.data.VR;

/**
 * <code>EncapsulatedDocumentModule</code> implements the DICOM encapsulated
 * document module.
 *
 */
public class EncapsulatedDocumentModule implements IModule
{
	public static final String PATH_PDF = "PATH_PDF";
	/**
	 * Written to MIMETypeOfEncapsulatedDocument next to the encapsulated bytes, so it must match
	 * the content that readPdfFileToMemory loads.
	 */
	public static final String MIME_TYPE = "application/pdf";
	public static final String VERIFICATION_FLAG_VERIFIED = "VERIFIED";
	public static final String VERIFICATION_FLAG_UNVERIFIED = "UNVERIFIED";

	/**
	 * Fixed at 1 by the constructor, so every document produced by this module carries Instance
	 * Number "1".
	 */
	private final int instanceNumber;

	public EncapsulatedDocumentModule()
	{
		this.instanceNumber = 1;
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
		// Runs before any putString call, so a missing path or absent file fails with
		// DicomException before this module has written anything.
		Path pdfFile = extractPdfPath((PdfFileData) recordingData);

		Recording recording = recordingData.getRecording();
		// Content date and time describe when this module runs, not the recording. Both come from
		// this one timestamp so they agree, even if midnight passes between the two calls.
		ZonedDateTime timestamp = ZonedDateTime.now();

		dicomObject.getRoot().putString(Tag.InstanceNumber, null, String.valueOf(this.instanceNumber));
		dicomObject.getRoot().putString(Tag.ContentDate, null, DateTimeHelper.getDate(timestamp));
		dicomObject.getRoot().putString(Tag.ContentTime, null, DateTimeHelper.getTime(timestamp));

		// acquisition datetime
		dicomObject.getRoot().putString(Tag.AcquisitionDateTime, null, DateTimeHelper.getDateTime(recording.getStartTime()));
		dicomObject.getRoot().putString(Tag.BurnedInAnnotation, null, "YES");
		dicomObject.getRoot().putString(Tag.DocumentTitle, null, getDocumentTitle(recordingData));

		// The sequence is added without items; nothing in this module fills it.
		dicomObject.getRoot().putSequence(Tag.ConceptNameCodeSequence);
		dicomObject.getRoot().putString(Tag.VerificationFlag, null, getVerificationFlag(recording));

		// The whole file becomes one byte array stored with VR OB, so the document size is bounded
		// by heap and by the maximum Java array length.
		dicomObject.getRoot().putBytes(Tag.EncapsulatedDocument, VR.OB, readPdfFileToMemory(pdfFile));
		dicomObject.getRoot().putString(Tag.MIMETypeOfEncapsulatedDocument, null, MIME_TYPE);

		return dicomObject;
	}

	private Path extractPdfPath(PdfFileData pdfFileData) throws DicomException
	{
		// Checked before Files.notExists, which would throw NullPointerException on a null path
		// instead of the DicomException raised here.
		if (pdfFileData.getPath() == null)
			throw new DicomException("Pdf path not defined.");

		// Files.notExists returns false when existence cannot be determined, so such a path passes
		// here and any failure surfaces later as an IOException during the read.
		if (Files.notExists(pdfFileData.getPath()))
			throw new DicomException("Pdf file does not exist: " + pdfFileData.getPath());

		return pdfFileData.getPath();
	}

	private byte[] readPdfFileToMemory(Path pdfFile) throws DicomException
	{
		try
		{
			return Files.readAllBytes(pdfFile);
		}
		catch (IOException ex)
		{
			// Wraps the IOException as its cause, so callers handle only DicomException from
			// attachDataToDicomObject.
			throw new DicomException("Error while reading pdf file into memory", ex);
		}
	}

	/**
	 * Builds "last, first[ middle][ patientId] - TYPE[ start]", skipping blank optional parts.
	 * Example: lastname L, firstname F, blank middle name, patient id P7, type name T, null start
	 * time gives "L, F P7 - T".
	 */
	private String getDocumentTitle(RecordingData recordingData)
	{
		Recording recording = recordingData.getRecording();
		Visit visit = recording.getVisit();
		Patient patient = visit.getPatient();

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(patient.getLastname());
		stringBuilder.append(", ").append(patient.getFirstname());
		if (Strings.isNotBlank(patient.getMiddlename()))
			stringBuilder.append(' ').append(patient.getMiddlename());
		if (Strings.isNotBlank(patient.getPatientId()))
			stringBuilder.append(' ').append(patient.getPatientId());

		// study
		stringBuilder.append(" - ").append(recording.getRecordingType().name());
		// Unlike the acquisition date-time in attachDataToDicomObject, the start time here is
		// optional and is simply left out when null.
		if (recording.getStartTime() != null)
			stringBuilder.append(' ').append(DateTimeHelper.getDateTime(recording.getStartTime()));

		return stringBuilder.toString();
	}

	private String getVerificationFlag(Recording recording)
	{
		switch (recording.getRecordingState())
		{
		// Validated and Revalidated both map to VERIFIED; every other state maps to UNVERIFIED.
		case Validated:
		case Revalidated:
			return VERIFICATION_FLAG_VERIFIED;

		default:
			return VERIFICATION_FLAG_UNVERIFIED;
		}
	}

}
