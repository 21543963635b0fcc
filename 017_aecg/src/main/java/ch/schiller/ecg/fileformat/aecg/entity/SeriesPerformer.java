/*
 * Wraps a single assignedPerson element, set through setAssignedPerson.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A person who performed a series.
 */
@XmlRootElement(name = "seriesPerformer")
@XmlAccessorType(XmlAccessType.FIELD)
public class SeriesPerformer {
    /**
     * Stays null, and so is omitted, until set.
     */
    private AssignedPerson assignedPerson;

    public SeriesPerformer() {
    }

    public void setAssignedPerson(AssignedPerson assignedPerson) {
        this.assignedPerson = assignedPerson;
    }
}
