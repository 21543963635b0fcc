/*
 * JAXB type SLIST_PQ grouping an origin and a scale Value with a digits string, all bound as child
 * elements by field name. Absent elements leave their fields null.
 */
package ch.schiller.ecg.fileformat.aecg.entity.value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "SLIST_PQ")
@XmlAccessorType(XmlAccessType.FIELD)
public class SLIST_PQ {
    private Value origin;

    private Value scale;

    /**
     * Held as one unparsed string. Nothing in this class splits it or checks it as numbers.
     */
    private String digits;

    public Value getOrigin() {
        return origin;
    }

    public void setOrigin(Value origin) {
        this.origin = origin;
    }

    public Value getScale() {
        return scale;
    }

    public void setScale(Value scale) {
        this.scale = scale;
    }

    public String getDigits() {
        return digits;
    }

    public void setDigits(String digits) {
        this.digits = digits;
    }
}
