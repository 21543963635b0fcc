package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A boundary of a region of interest: a code and its interval.
 */
@XmlRootElement(name = "boundary")
@XmlAccessorType(XmlAccessType.FIELD)
public class Boundary {
    private Code code;
    /**
     * Typed Object. JAXB marshals it by its runtime type, which must be known to the JAXBContext.
     */
    private Object value;

    public Boundary() {
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
