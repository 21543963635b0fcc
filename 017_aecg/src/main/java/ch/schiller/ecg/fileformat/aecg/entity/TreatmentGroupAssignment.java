/*
 * Binds a treatmentGroupAssignment element holding a single code. AecgFileWriterTest expects the
 * recording's randomization id, such as R-42, as that code's code attribute.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The treatment group a trial subject is assigned to.
 */
@XmlRootElement(name = "treatmentGroupAssignment")
@XmlAccessorType(XmlAccessType.FIELD)
public class TreatmentGroupAssignment {
    private Code code;

    public TreatmentGroupAssignment() {
    }

    public void setCode(Code code) {
        this.code = code;
    }
}
