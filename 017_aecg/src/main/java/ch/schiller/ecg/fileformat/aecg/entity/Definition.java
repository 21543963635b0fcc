/*
 * JAXB-bound definition element with one optional treatmentGroupAssignment child.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The element name is given explicitly: the field name is misspelled.
 */
@XmlRootElement(name = "definition")
@XmlAccessorType(XmlAccessType.FIELD)
public class Definition {

    @XmlElement(name = "treatmentGroupAssignment")
    private TreatmentGroupAssignment treatmentGroupAssignemnt; //0-1 instance

    /**
     * The accessor names keep the field's spelling, so callers must use
     * getTreatmentGroupAssignemnt and setTreatmentGroupAssignemnt. Renaming the field alone would
     * not change the XML, because the annotation fixes the element name.
     */
    public TreatmentGroupAssignment getTreatmentGroupAssignemnt() {
        return treatmentGroupAssignemnt;
    }

    public void setTreatmentGroupAssignemnt(
            TreatmentGroupAssignment treatmentGroupAssignemnt) {
        this.treatmentGroupAssignemnt = treatmentGroupAssignemnt;
    }

}
