package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One annotation: a code, its value (a PQ, ST, CE or IVL_TS) and the region it refers to.
 */
@XmlRootElement(name = "annotation")
@XmlAccessorType(XmlAccessType.FIELD)
public class Annotation {
    private Code code;
    /**
     * Typed Object so it can hold any of the value kinds. JAXB marshals it by its runtime type,
     * which must be known to the JAXBContext.
     */
    private Object value;
    private Support support;

    public Annotation() {
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setSupport(Support support) {
        this.support = support;
    }
}
