/*
 * A name part written as element text with its kind in the partType attribute. It has no root
 * element annotation, so it appears only inside other elements.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * One part of a person name (FAM family, GIV given).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class NamePart {
    @XmlAttribute
    private String partType;
    /**
     * Becomes the element's text content, not a child element.
     */
    @XmlValue
    private String value;

    public NamePart() {
    }

    public NamePart(String partType, String value) {
        this.partType = partType;
        this.value = value;
    }
}
