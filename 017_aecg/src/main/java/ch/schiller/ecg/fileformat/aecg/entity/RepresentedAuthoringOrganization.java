/*
 * An organization element that holds only a name, given in the constructor.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The organization an author acts for.
 */
@XmlRootElement(name = "representedAuthoringOrganization")
@XmlAccessorType(XmlAccessType.FIELD)
public class RepresentedAuthoringOrganization {
    /**
     * Written as a plain string child element; it stays null with the no-argument constructor.
     */
    private String name;

    public RepresentedAuthoringOrganization() {
    }

    public RepresentedAuthoringOrganization(String name) {
        this.name = name;
    }
}
