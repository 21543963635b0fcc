/*
 * A derived series element implementing ISeries. Besides its id, code, effective time, author and
 * component, it keeps one subjectOf entry for each annotation set added.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A series derived from the rhythm, such as the representative beat.
 */
@XmlRootElement(name = "derivedSeries")
@XmlAccessorType(XmlAccessType.FIELD)
public class DerivedSeries implements ISeries {
    private Id id;
    private Code code;
    private EffectiveTime effectiveTime;
    private Author author;
    private Component component;
    /**
     * Written as repeated subjectOf elements, one per list entry; the list starts empty, so none
     * is written until a set is added.
     */
    @XmlElement(name = "subjectOf")
    private List<SubjectOf> subjectOf = new ArrayList<>();

    public DerivedSeries() {
    }

    public void setId(Id id) {
        this.id = id;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public void setEffectiveTime(EffectiveTime effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    @Override
    public void addAnnotationSet(AnnotationSet annotationSet) {
        // Each call appends a new SubjectOf wrapper, so adding the same set twice gives two
        // entries.
        this.subjectOf.add(new SubjectOf(annotationSet));
    }
}
