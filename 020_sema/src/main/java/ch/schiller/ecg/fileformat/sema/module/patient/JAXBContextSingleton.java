/*
 * Builds one JAXB context for the patient item root type when the class is loaded, and hands it to
 * the patient reader and writer. If creating the context throws, the error is logged and the field
 * keeps null, so getContext then returns null.
 */
package ch.schiller.ecg.fileformat.sema.module.patient;

import ch.schiller.ecg.fileformat.sema.module.patient.dtov1.PatientItemDTO;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class JAXBContextSingleton {
	
	private static final JAXBContext JAXB_CONTEXT;
	
	static {
		JAXBContext context = null;
		try {
			context = JAXBContext.newInstance(PatientItemDTO.class);
		} catch (JAXBException ex) {
			final Logger logger = LoggerFactory.getLogger(JAXBContextSingleton.class);
			logger.error("Error while initializing JAXB context", ex);
		}
		JAXB_CONTEXT = context;
	}
	
	private JAXBContextSingleton() {
		super();
	}
	
	static JAXBContext getContext() {
		return JAXB_CONTEXT;
	}

}
