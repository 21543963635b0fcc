/*
 * JAXB-mapped series element with field access. It holds id, code, effectiveTime, author,
 * secondaryPerformer, repeated controlVariable elements, one component, repeated subjectOf
 * elements and a derivation. It implements ISeries, so its component and annotation sets can be
 * handled through that interface. Single-valued fields start null and produce no element until
 * set. The two lists start empty.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "series")
@XmlAccessorType(XmlAccessType.FIELD)
public class Series implements ISeries {


	public Series() {
	}


	public static final String AECG_RHYTHM				= "RHYTHM";
	public static final String AECG_REPRESENTATIVE_BEAT = "REPRESENTATIVE_BEAT";


	@XmlElement
	private Id id;
	@XmlElement
	private Code code;
	@XmlElement
	private EffectiveTime effectiveTime;
	@XmlElement
	private Author author;
	@XmlElement
	private SecondaryPerformer secondaryPerformer;
	@XmlElement(name = "controlVariable")
	private List<ControlVariable> controlVariables = new ArrayList<>();

	@XmlElement
	private Component component;

	@XmlElement(name = "subjectOf")
	private List<SubjectOf> subjectOfs = new ArrayList<>();
	@XmlElement
	private Derivation derivation;


	public Id getId() {
		return this.id;
	}

	public void setId(final Id id) {
		this.id = id;
	}

	public Code getCode() {
		return this.code;
	}

	public void setCode(final Code code) {
		this.code = code;
	}

	public EffectiveTime getEffectiveTime() {
		return this.effectiveTime;
	}

	public void setEffectiveTime(final EffectiveTime effectiveTime) {
		this.effectiveTime = effectiveTime;
	}

	public Author getAuthor() {
		return this.author;
	}

	public void setAuthor(final Author author) {
		this.author = author;
	}

	public SecondaryPerformer getSecondaryPerformer() {
		return this.secondaryPerformer;
	}

	public void setSecondaryPerformer(final SecondaryPerformer secondaryPerformer) {
		this.secondaryPerformer = secondaryPerformer;
	}

	public List<ControlVariable> getControlVariables() {
		return this.controlVariables;
	}

	public void setControlVariables(final List<ControlVariable> controlVariables) {
		this.controlVariables = controlVariables;
	}

	public void addControlVariable(final ControlVariable controlVariable) {
		this.controlVariables.add(controlVariable);
	}

	@Override
	public Component getComponent() {
		return this.component;
	}

	@Override
	public void setComponent(final Component component) {
		this.component = component;
	}

	public List<SubjectOf> getSubjectOfs() {
		return this.subjectOfs;
	}

	public void setSubjectOfs(final List<SubjectOf> subjectOfs) {
		this.subjectOfs = subjectOfs;
	}

	@Override
	public void addAnnotationSet(final AnnotationSet annotationSet) {
		this.subjectOfs.add(new SubjectOf(annotationSet));
	}


	public Derivation getDerivation() {
		return this.derivation;
	}

	public void setDerivation(final Derivation derivation) {
		this.derivation = derivation;
	}

}
