/*
 * Reads one patient XML entry into a Recording tree. The input stream set up by the base reader is
 * unmarshalled with the shared JAXB context into a PatientItemDTO, which then builds the model
 * objects. There is no header to read first. XML errors and incomplete trees both reach the caller
 * as IOException.
 */
package ch.schiller.ecg.fileformat.sema.module.patient;

import ch.schiller.ecg.fileformat.sema.module.AbstractFileReader;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.sema.module.patient.dtov1.PatientItemDTO;
import ch.schiller.ecg.pdms.model.Recording;

import java.io.IOException;
import java.nio.file.Path;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * File reader for patient data.
 */
public final class PatientFileReader extends AbstractFileReader<Recording> {

	public PatientFileReader(Path entryName) {
		super(EFileType.PATIENT, entryName);
	}

	@Override
	protected void readHeader() {
		// no header
	}

	@Override
	public Recording readValue() throws IOException {
		try {
			// A fresh unmarshaller is made on each call because only the context is shared, and
			// JAXB unmarshallers are not thread-safe.
			final Unmarshaller unmarshaller = JAXBContextSingleton.getContext().createUnmarshaller();
			final PatientItemDTO patientItemDTO = (PatientItemDTO) unmarshaller.unmarshal(inputStream);
			final Recording recording = patientItemDTO.toRecording();
			// toRecording returns null when the patient, visit or recording element is absent, for
			// example a file with a patient but no visit.
			if (recording == null) {
				throw new IOException("Recording Tree is incomplete");
			}
			return recording;
		} catch (JAXBException ex) {
			throw new IOException("Error while deserializing patient data from xml", ex);
		}
	}

}
