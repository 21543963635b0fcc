/*
 * JAXB-mapped support element that wraps one optional supportingROI child, bound by field and left
 * null until set.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "support")
@XmlAccessorType(XmlAccessType.FIELD)
public class Support {
	
	@XmlElement
	private SupportingROI supportingROI;
	

	public Support() {
	}


	public SupportingROI getSupportingROI() {
		return this.supportingROI;
	}
	
	public void setSupportingROI(final SupportingROI supportingROI) {
		this.supportingROI = supportingROI;
	}
}
