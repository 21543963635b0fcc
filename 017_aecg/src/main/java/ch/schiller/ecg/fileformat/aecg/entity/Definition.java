package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The misspelled field name is also the element name JAXB derives under FIELD access.
 */
@XmlRootElement(name = "definition")
@XmlAccessorType(XmlAccessType.FIELD)
public class Definition {

    /**
     * Renaming this field would change the marshalled element name.
     */
    private TreatmentGroupAssignment treatmentGroupAssignemnt; //0-1 instance

    public TreatmentGroupAssignment getTreatmentGroupAssignemnt() {
        return treatmentGroupAssignemnt;
    }

    public void setTreatmentGroupAssignemnt(
            TreatmentGroupAssignment treatmentGroupAssignemnt) {
        this.treatmentGroupAssignemnt = treatmentGroupAssignemnt;
    }

}
