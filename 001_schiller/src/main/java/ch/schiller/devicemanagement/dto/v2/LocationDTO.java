package ch.schiller.devicemanagement.dto.v2;

import ch.schiller.devicemanagement.model.Location;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * XML view of a device location. The model location carries no fields of its own, so the element
 * only marks that the device has one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LocationDTO {

	/**
	 * No-argument constructor that JAXB calls when it reads the element back.
	 */
	public LocationDTO() {
	}

	/**
	 * The argument is not read. The element only records that a location was present.
	 */
	public LocationDTO(Location location) {
	}

	/**
	 * Returns a new, empty Location on every call, never the instance passed to the constructor.
	 */
	public Location getLocation() {
		return new Location();
	}
}
