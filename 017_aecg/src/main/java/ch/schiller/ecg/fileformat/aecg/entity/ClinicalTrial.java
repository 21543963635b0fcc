package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The clinical trial an ECG belongs to (the HL7 entity, not the trial of the domain model).
 */
@XmlRootElement(name = "clinicalTrial")
@XmlAccessorType(XmlAccessType.FIELD)
public class ClinicalTrial {
    /**
     * FIELD access binds these fields directly. Fields left null are left out of the written XML.
     */
    private Id id;
    private String title;
    private Author author;
    private Location location;

    /**
     * JAXB needs the no-argument constructor to unmarshal.
     */
    public ClinicalTrial() {
    }

    public void setId(Id id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
