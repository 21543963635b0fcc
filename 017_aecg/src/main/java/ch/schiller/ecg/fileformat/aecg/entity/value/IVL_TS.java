/*
 * JAXB type IVL_TS describing an interval by low, center and high Value children, bound by field
 * name. The three-argument constructor fills all three. The no-argument one lets JAXB create an
 * empty instance.
 */
package ch.schiller.ecg.fileformat.aecg.entity.value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "IVL_TS")
@XmlAccessorType(XmlAccessType.FIELD)
public class IVL_TS {
    private Value low;
    private Value center;
    private Value high;

    public IVL_TS() {
    }

    /**
     * Arguments are positional in the order low, center, high. Any of them may be null, and a null
     * one is omitted when writing.
     */
    public IVL_TS(Value low, Value center, Value high) {
        this.low = low;
        this.center = center;
        this.high = high;
    }

    public Value getLow() {
        return low;
    }

    public void setLow(Value low) {
        this.low = low;
    }

    public Value getCenter() {
        return center;
    }

    public void setCenter(Value center) {
        this.center = center;
    }

    public Value getHigh() {
        return high;
    }

    public void setHigh(Value high) {
        this.high = high;
    }
}
