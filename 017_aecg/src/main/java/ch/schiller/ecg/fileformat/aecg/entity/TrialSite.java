/*
 * JAXB-mapped trialSite element bound by field, with an optional id and a location child. The
 * location child is of type TrialSiteLocation, not the Location class that wraps a trialSite.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "trialSite")
public class TrialSite {

	@XmlElement
	private Id id;
	@XmlElement
	private TrialSiteLocation location;

	
	public TrialSite() {
	}

	public Id getId() {
		return this.id;
	}
	
	public void setId(final Id id) {
		this.id = id;
	}

	public TrialSiteLocation getLocation() {
		return this.location;
	}
	
	public void setLocation(final TrialSiteLocation location) {
		this.location = location;
	}
}
