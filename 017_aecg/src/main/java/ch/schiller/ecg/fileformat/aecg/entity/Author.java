/*
 * JAXB-bound author element, the author held by AnnotationSet, with three optional children:
 * seriesAuthor, assignedEntity and clinicalTrialSponsor. Because access is by field, each child
 * element is named after its field. Null parts are left out on output, and the class places no
 * limit on how many of the three are set at once.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "author")
@XmlAccessorType(XmlAccessType.FIELD)
public class Author {

    private SeriesAuthor seriesAuthor;

    private AssignedEntity assignedEntity; // 0-1 instance

    private ClinicalTrialSponsor clinicalTrialSponsor; // 0-1 instance

    public SeriesAuthor getSeriesAuthor() {
        return seriesAuthor;
    }

    public void setSeriesAuthor(SeriesAuthor seriesAuthor) {
        this.seriesAuthor = seriesAuthor;
    }

    public AssignedEntity getAssignedEntity() {
        return assignedEntity;
    }

    public void setAssignedEntity(AssignedEntity assignedEntity) {
        this.assignedEntity = assignedEntity;
    }

    public ClinicalTrialSponsor getClinicalTrialSponsor() {
        return clinicalTrialSponsor;
    }

    public void setClinicalTrialSponsor(ClinicalTrialSponsor clinicalTrialSponsor) {
        this.clinicalTrialSponsor = clinicalTrialSponsor;
    }
}
