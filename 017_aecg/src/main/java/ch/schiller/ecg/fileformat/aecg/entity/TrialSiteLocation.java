/*
 * Binds an element named location, not one named after the class, which holds only a name. Field
 * access makes the private field itself the child element.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The location of a trial site, by name.
 */
@XmlRootElement(name = "location")
@XmlAccessorType(XmlAccessType.FIELD)
public class TrialSiteLocation {
    private String name;

    public TrialSiteLocation() {
    }

    public void setName(String name) {
        this.name = name;
    }
}
