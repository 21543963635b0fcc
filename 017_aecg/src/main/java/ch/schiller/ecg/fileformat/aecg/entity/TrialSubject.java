/*
 * JAXB-mapped trialSubject element bound by field, with an optional id and
 * subjectDemographicPerson child. It has no explicit constructor, so the implicit no-argument one
 * is used.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import ch.schiller.ecg.fileformat.aecg.entity.person.SubjectDemographicPerson;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "trialSubject")
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialSubject {

	@XmlElement
	protected Id id;
	@XmlElement
	protected SubjectDemographicPerson subjectDemographicPerson;


	public Id getId() {
		return this.id;
	}

	public void setId(final Id value) {
		this.id = value;
	}

	public SubjectDemographicPerson getSubjectDemographicPerson() {
		return this.subjectDemographicPerson;
	}

	public void setSubjectDemographicPerson(final SubjectDemographicPerson subjectDemographicPerson) {
		this.subjectDemographicPerson = subjectDemographicPerson;
	}
}
