/*
 * JAXB-mapped seriesAuthor element bound by field, with an optional id, manufacturedSeriesDevice
 * and manufacturerOrganization child. The class has no explicit constructor, so the implicit
 * no-argument one serves JAXB. Every child starts null and is omitted when marshalled until its
 * setter is called.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "seriesAuthor")
@XmlAccessorType(XmlAccessType.FIELD)
public class SeriesAuthor {

	/**
	 * Each of the three fields maps to a child element named after the field, because no name
	 * attribute is given.
	 */
	@XmlElement
	private Id id;
	@XmlElement
	private ManufacturedSeriesDevice manufacturedSeriesDevice;
	@XmlElement
	private ManufacturerOrganization manufacturerOrganization;


	public Id getId() {
		return this.id;
	}

	public void setId(final Id id) {
		this.id = id;
	}

	public ManufacturedSeriesDevice getManufacturedSeriesDevice() {
		return this.manufacturedSeriesDevice;
	}

	public void setManufacturedSeriesDevice(final ManufacturedSeriesDevice manufacturedSeriesDevice) {
		this.manufacturedSeriesDevice = manufacturedSeriesDevice;
	}

	public ManufacturerOrganization getManufacturerOrganization() {
		return this.manufacturerOrganization;
	}

	public void setManufacturerOrganization(final ManufacturerOrganization manufacturerOrganization) {
		this.manufacturerOrganization = manufacturerOrganization;
	}
}
