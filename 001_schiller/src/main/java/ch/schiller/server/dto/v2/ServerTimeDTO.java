package ch.schiller.server.dto.v2;

import ch.schiller.dto.ISchillerDTO;
import ch.schiller.ecg.pdms.dto.v1.AdapterDate;
import ch.schiller.ecg.pdms.dto.v1.AdapterDateTime;
import ch.schiller.ecg.pdms.dto.v1.AdapterTime;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This entity class represents the current time of the pdms server for communication over the rest-api
 *
 */
@XmlRootElement(name = "servertime")
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerTimeDTO implements ISchillerDTO {

	// UTC timestamp of the server
	@XmlJavaTypeAdapter(AdapterDateTime.class)
	private ZonedDateTime utc;

	// local timestamp of the server (server timezone)
	@XmlJavaTypeAdapter(AdapterDateTime.class)
	private ZonedDateTime local;

	// local date of the server
	@XmlJavaTypeAdapter(AdapterDate.class)
	private LocalDate localDate;

	// local time of the server
	@XmlJavaTypeAdapter(AdapterTime.class)
	private LocalTime localTime;

	// local timezone of the server
	private String localTimeZone;

	/**
	 * Default no-args Constructor
	 */
	public ServerTimeDTO() {
	}
	
	/**
	 * Takes one instant and derives every field from it, so all five fields describe the same
	 * moment; a null timestamp throws NullPointerException.
	 */
	public ServerTimeDTO(ZonedDateTime timestamp) {
		utc = timestamp.withZoneSameInstant(ZoneOffset.UTC);
		// Uses the JVM default zone, so the local fields depend on where the server runs.
		local = timestamp.withZoneSameInstant(ZoneId.systemDefault());
		localDate = local.toLocalDate();
		localTime = local.toLocalTime();
		// A region id such as "Europe/Zurich", or an offset id if the default zone is fixed.
		localTimeZone = local.getZone().getId();
	}

	public ZonedDateTime getUtc() {
		return utc;
	}
	
	public ZonedDateTime getLocal() {
		return local;
	}

	public LocalDate getLocalDate() {
		return localDate;
	}

	public LocalTime getLocalTime() {
		return localTime;
	}

	public String getLocalTimeZone() {
		return localTimeZone;
	}
}
