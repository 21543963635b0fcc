/*
 * An identifier element whose root and extension are written as attributes; the one-argument
 * constructor leaves extension null.
 */
package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An instance identifier: root and optional extension.
 */
@XmlRootElement(name = "id")
@XmlAccessorType(XmlAccessType.FIELD)
public class Id {
    /**
     * Both attributes are omitted while null.
     */
    @XmlAttribute
    private String root;
    @XmlAttribute
    private String extension;

    public Id() {
    }

    public Id(String root) {
        this.root = root;
    }

    public Id(String root, String extension) {
        this.root = root;
        this.extension = extension;
    }
}
