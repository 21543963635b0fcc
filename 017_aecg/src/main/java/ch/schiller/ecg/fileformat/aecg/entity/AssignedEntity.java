/*
 * JAXB-bound assignedEntity element grouping two optional parts, an assignedAuthorType and a
 * representedAuthoringOrganization, each written as a child element named after its field. Field
 * access binds the fields directly, and a part left null produces no element. Nothing here
 * requires either part to be set.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "assignedEntity")
@XmlAccessorType(XmlAccessType.FIELD)
public class AssignedEntity {

    private AssignedAuthorType assignedAuthorType; // 0-1 instance

    private RepresentedAuthoringOrganization representedAuthoringOrganization; // 0-1 instance

    public AssignedAuthorType getAssignedAuthorType() {
        return assignedAuthorType;
    }

    public void setAssignedAuthorType(AssignedAuthorType assignedAuthorType) {
        this.assignedAuthorType = assignedAuthorType;
    }

    public RepresentedAuthoringOrganization getRepresentedAuthoringOrganization() {
        return representedAuthoringOrganization;
    }

    public void setRepresentedAuthoringOrganization(
            RepresentedAuthoringOrganization representedAuthoringOrganization) {
        this.representedAuthoringOrganization = representedAuthoringOrganization;
    }
}
