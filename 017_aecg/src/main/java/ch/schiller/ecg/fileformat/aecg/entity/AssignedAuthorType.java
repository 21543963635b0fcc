/*
 * JAXB-bound element wrapping at most one assignedPerson child. It is bound by field access, and
 * the child is left out of the output while the field is null.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "assignedAuthorType")
@XmlAccessorType(XmlAccessType.FIELD)
public class AssignedAuthorType {

    private AssignedPerson assignedPerson; // 0-1 instance

    public AssignedPerson getAssignedPerson() {
        return assignedPerson;
    }

    public void setAssignedPerson(AssignedPerson assignedPerson) {
        this.assignedPerson = assignedPerson;
    }

}
