/*
 * JAXB binds this bean by field to a sponsorOrganization element with an id and a name. Only
 * setters exist, so the writer fills it and JAXB reads the private fields directly.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The sponsor of a clinical trial.
 */
@XmlRootElement(name = "sponsorOrganization")
@XmlAccessorType(XmlAccessType.FIELD)
public class SponsorOrganization {
    private Id id;
    private String name;

    public SponsorOrganization() {
    }

    public void setId(Id id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
