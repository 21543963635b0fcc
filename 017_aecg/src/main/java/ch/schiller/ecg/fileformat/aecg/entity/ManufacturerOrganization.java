/*
 * An organization element with an id and a name, both set through setters and omitted while null.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The manufacturer of the recording device.
 */
@XmlRootElement(name = "manufacturerOrganization")
@XmlAccessorType(XmlAccessType.FIELD)
public class ManufacturerOrganization {
    /**
     * A nested Id element; name is written as a plain string element.
     */
    private Id id;
    private String name;

    public ManufacturerOrganization() {
    }

    public void setId(Id id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
