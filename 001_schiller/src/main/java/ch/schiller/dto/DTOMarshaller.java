package ch.schiller.dto;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Static helper only, the counterpart of {@link DTOUnmarshaller}: writes a DTO as XML text.
 */
public final class DTOMarshaller {

	/**
	 * Has no instances. Only the static marshal is used.
	 */
	private DTOMarshaller() {
	}

	/**
	 * A null dto fails with NullPointerException at getClass before any XML is written.
	 */
	public static String marshal(ISchillerDTO dto) {
		try {
			final StringWriter writer = new StringWriter();
			// The context is built per call for the runtime class, so a subclass is written as
			// itself and not as the declared type.
			JAXBContext.newInstance(dto.getClass()).createMarshaller().marshal(dto, writer);
			return writer.toString();
		} catch (JAXBException e) {
			// The checked JAXB failure is turned into an unchecked one that names the DTO class.
			throw new IllegalArgumentException("error marshalling entity [" + dto.getClass() + "]", e);
		}
	}
}
