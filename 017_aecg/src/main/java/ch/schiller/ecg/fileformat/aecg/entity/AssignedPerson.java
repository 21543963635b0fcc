/*
 * A person element that holds only a name, written as a plain string child element.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A person acting in a role, by name.
 */
@XmlRootElement(name = "assignedPerson")
@XmlAccessorType(XmlAccessType.FIELD)
public class AssignedPerson {
    /**
     * Set by the one-argument constructor or by setName, and null otherwise.
     */
    private String name;

    public AssignedPerson() {
    }

    public AssignedPerson(String name) {
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
