package ch.schiller.dto;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Turns an XML string into an instance of a requested DTO class with JAXB, reading it through a
 * StAX stream reader.
 */
public final class DTOUnmarshaller {

	private DTOUnmarshaller() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends ISchillerDTO> T unmarshal(Class<T> dtoClass, String dtoData) {
		try {
			// A new JAXBContext is built on each call, covering only the given class and the types
			// it refers to.
			JAXBContext context = JAXBContext.newInstance(dtoClass);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			// parse without DTDs and external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = inputFactory.createXMLStreamReader(new StringReader(dtoData));
			Object value = unmarshaller.unmarshal(reader);

			return (T) value;
		} catch (JAXBException | XMLStreamException e) {
			// Both JAXB and stream errors surface as an IllegalArgumentException that names the
			// target class and keeps the cause.
			throw new IllegalArgumentException("error marshalling entity [" + dtoClass + "]", e);
		}
	}
}
