/*
 * JAXB-mapped subjectAssignment element bound by field, with three optional children: subject,
 * definition and componentOf. The no-argument constructor leaves all three null, so the children
 * appear only after the matching setters are called.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "subjectAssignment")
@XmlAccessorType(XmlAccessType.FIELD)
public class SubjectAssignment {

	@XmlElement
	private Subject subject;
	@XmlElement
	private Definition definition;
	@XmlElement
	private ComponentOf componentOf;
	
	
	public SubjectAssignment() {
	}
	
	public Subject getSubject() {
		return this.subject;
	}

	public void setSubject(final Subject subject) {
		this.subject = subject;
	}

	public Definition getDefinition() {
		return this.definition;
	}

	public void setDefinition(final Definition definition) {
		this.definition = definition;
	}

	public ComponentOf getComponentOf() {
		return this.componentOf;
	}

	public void setComponentOf(final ComponentOf componentOf) {
		this.componentOf = componentOf;
	}
}
