package ch.schiller.ecg.pdms.dto.v1;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts LocalTime to and from ISO time text for JAXB.
 */
public class AdapterTime extends XmlAdapter<String, LocalTime> {

	@Override
	public LocalTime unmarshal(String time) {
		return LocalTime.parse(time, DateTimeFormatter.ISO_TIME);
	}

	@Override
	public String marshal(LocalTime time) {
		// Nanoseconds are zeroed first, so 10:15:30.250 is written as 10:15:30.
		return DateTimeFormatter.ISO_TIME.format(time.withNano(0));
	}
}
