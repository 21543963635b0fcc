/*
 * JAXB-mapped subjectOf element that wraps one annotationSet child; Series.addAnnotationSet builds
 * one of these for each set it receives.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "subjectOf")
@XmlAccessorType(XmlAccessType.FIELD)
public class SubjectOf {

	@XmlElement
	private AnnotationSet annotationSet;

	public SubjectOf() {
	}
	
	/**
	 * Lets Series.addAnnotationSet wrap a set in a single step; the no-argument constructor above
	 * remains available for unmarshalling.
	 */
	public SubjectOf(final AnnotationSet annotationSet) {
		this.annotationSet = annotationSet;
	}
	
	public AnnotationSet getAnnotationSet() {
		return this.annotationSet;
	}
	
	public void setAnnotationSet(final AnnotationSet annotationSet) {
		this.annotationSet = annotationSet;
	}
}
