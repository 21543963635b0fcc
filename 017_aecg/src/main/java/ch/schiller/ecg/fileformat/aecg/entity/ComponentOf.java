/*
 * JAXB-bound componentOf element with three optional children: timepointEvent, subjectAssignment
 * and clinicalTrial. Any child whose field is null is omitted from the output.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "componentOf")
@XmlAccessorType(XmlAccessType.FIELD)
public class ComponentOf {

    private TimepointEvent timepointEvent;

    private SubjectAssignment subjectAssignment;

    /**
     * This is the ClinicalTrial entity of this package. It is not the CRO model trial that
     * ClinicalResearchInfo holds under the same simple name.
     */
    private ClinicalTrial clinicalTrial;

    public TimepointEvent getTimepointEvent() {
        return timepointEvent;
    }

    public void setTimepointEvent(TimepointEvent timepointEvent) {
        this.timepointEvent = timepointEvent;
    }

    public SubjectAssignment getSubjectAssignment() {
        return subjectAssignment;
    }

    public void setSubjectAssignment(SubjectAssignment subjectAssignment) {
        this.subjectAssignment = subjectAssignment;
    }

    public ClinicalTrial getClinicalTrial() {
        return clinicalTrial;
    }

    public void setClinicalTrial(ClinicalTrial clinicalTrial) {
        this.clinicalTrial = clinicalTrial;
    }

}
