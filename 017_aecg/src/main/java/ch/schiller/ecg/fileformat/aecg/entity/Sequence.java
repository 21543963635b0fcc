package ch.schiller.ecg.fileformat.aecg.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One sequence of a sequence set: a code and its values (GLIST_TS or SLIST_PQ).
 */
@XmlRootElement(name = "sequence")
@XmlAccessorType(XmlAccessType.FIELD)
public class Sequence {
    private Code code;
    /**
     * Declared as Object: the sequence's value class is recorded as xsi:type, which the writer
     * test checks as SLIST_PQ.
     */
    private Object value;

    public Sequence() {
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
