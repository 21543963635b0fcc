/*
 * JAXB-mapped location element that wraps one optional trialSite child. Because access is by
 * field, the getter and setter serve Java callers rather than the binding.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "location")
public class Location {

	@XmlElement
	private TrialSite trialSite;

	public Location() {
	}

	public TrialSite getTrialSite() {
		return this.trialSite;
	}

	public void setTrialSite(final TrialSite trialSite) {
		this.trialSite = trialSite;
	}
	
}
