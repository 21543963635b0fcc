/*
 * Writes a Recording as an indented patient XML document, using the same shared JAXB context that
 * the patient reader uses. The recording is wrapped in a PatientItemDTO, which gathers its visit,
 * patient and child items. writePatientXML takes a target stream: it calls initialize with that
 * stream and then writeValue.
 */
package ch.schiller.ecg.fileformat.sema.module.patient;

import ch.schiller.ecg.fileformat.sema.module.AbstractFileWriter;
import ch.schiller.ecg.fileformat.sema.module.EFileType;
import ch.schiller.ecg.fileformat.sema.module.patient.dtov1.PatientItemDTO;
import ch.schiller.ecg.pdms.model.Recording;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * File writer for patient data.
 */
public class PatientFileWriter extends AbstractFileWriter<Recording> {

	public PatientFileWriter() {
		super(EFileType.PATIENT);
	}

	@Override
	protected void writeMetaData() throws IOException {
		// no metadata
	}

	@Override
	public void writeValue(Recording recording) throws IOException {
		try {
			final Marshaller marshaller = JAXBContextSingleton.getContext().createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			// The DTO constructor reads the recording's visit and that visit's patient without
			// checking for null, so both must be set before writing.
			marshaller.marshal(new PatientItemDTO(recording), outputStream);
		} catch (JAXBException ex) {
			throw new IOException("Error while serializing patient data to xml", ex);
		}
	}
	
	/**
	 * initialize runs first because writeValue marshals into the inherited outputStream.
	 */
	public	void writePatientXML (Recording recording, DataOutputStream outputStream) throws IOException {
		initialize(outputStream);
		writeValue(recording);
	}
}
