/*
 * JAXB-mapped subject element that wraps one optional trialSubject child. Binding goes through the
 * field, so the accessors only serve Java callers.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "subject")
@XmlAccessorType(XmlAccessType.FIELD)
public class Subject {

	@XmlElement
	private TrialSubject trialSubject;


	public Subject() {
	}


	public TrialSubject getTrialSubject() {
		return this.trialSubject;
	}
	
	public void setTrialSubject(final TrialSubject trialSubject) {
		this.trialSubject = trialSubject;
	}
	
}
