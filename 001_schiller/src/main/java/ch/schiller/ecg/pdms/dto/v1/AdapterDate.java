package ch.schiller.ecg.pdms.dto.v1;

import ch.schiller.utils.DomainModelHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts between LocalDate and ISO date text for JAXB, with one special input that maps to a
 * marker date.
 */
public class AdapterDate extends XmlAdapter<String, LocalDate> {

	private static final String DELETE_PATTERN = "\"\"";

	@Override
	public LocalDate unmarshal(String date) {
		// Text that trims to two double-quote characters returns DomainModelHelpers.DELETE_DATE
		// instead of being parsed.
		if (date != null && DELETE_PATTERN.equals(date.trim())) {
			return DomainModelHelpers.DELETE_DATE;
		}
		return LocalDate.parse(date, DateTimeFormatter.ISO_DATE);
	}

	@Override
	public String marshal(LocalDate date) {
		return DateTimeFormatter.ISO_DATE.format(date);
	}
}
