/*
 * JAXB-bound component element, the list entry of AnnotationSet. It carries up to six optional
 * children: series, controlVariable, sequenceSet, sequence, annotation and boundary, each named
 * after its field. Nothing in the class limits how many are set at once, so the caller decides
 * which combination appears. Each null field is simply left out on marshalling.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "component")
@XmlAccessorType(XmlAccessType.FIELD)
public class Component {

    private Series series; // 0-1 instance

    /**
     * controlVariable and sequenceSet are just as optional in code as the other fields: leaving
     * either null leaves its element out.
     */
    private ControlVariable controlVariable;

    private SequenceSet sequenceSet;

    private Sequence sequence; // 0-1 instance

    private Annotation annotation; // 0-1 instance

    private Boundary boundary; // 0-1 instance

    public Series getSeries() {
        return series;
    }

    public void setSeries(Series series) {
        this.series = series;
    }

    public ControlVariable getControlVariable() {
        return controlVariable;
    }

    public void setControlVariable(ControlVariable controlVariable) {
        this.controlVariable = controlVariable;
    }

    public SequenceSet getSequenceSet() {
        return sequenceSet;
    }

    public void setSequenceSet(SequenceSet sequenceSet) {
        this.sequenceSet = sequenceSet;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public void setSequence(Sequence sequence) {
        this.sequence = sequence;
    }

    public Annotation getAnnotation() {
        return annotation;
    }

    public void setAnnotation(Annotation annotation) {
        this.annotation = annotation;
    }

    public Boundary getBoundary() {
        return boundary;
    }

    public void setBoundary(Boundary boundary) {
        this.boundary = boundary;
    }

}
