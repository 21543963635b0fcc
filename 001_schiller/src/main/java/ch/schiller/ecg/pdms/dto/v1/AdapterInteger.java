package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.utils.DomainModelHelpers;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts Integer values to and from XML text, mapping a quoted-empty input to a marker value.
 */
public class AdapterInteger extends XmlAdapter<String, Integer> {

	private static final String DELETE_PATTERN = "\"\"";

	@Override
	public Integer unmarshal(String value) {
		if (value != null && DELETE_PATTERN.equals(value.trim())) {
			return DomainModelHelpers.DELETE_INTEGER;
		}
		// Any text Integer.valueOf rejects, such as "12a" or null, comes back as null instead of
		// failing the unmarshalling.
		try {
			return Integer.valueOf(value);
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public String marshal(Integer value) {
		if (value != null) {
			return String.valueOf(value);
		}
		return null;
	}
}
