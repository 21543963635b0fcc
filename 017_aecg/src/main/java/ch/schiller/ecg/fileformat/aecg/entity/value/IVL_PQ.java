/*
 * JAXB type IVL_PQ bounding a range with low and high Value children bound by field name. The
 * no-argument constructor lets JAXB instantiate it. The two-argument one sets both bounds at once.
 */
package ch.schiller.ecg.fileformat.aecg.entity.value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "IVL_PQ")
@XmlAccessorType(XmlAccessType.FIELD)
public class IVL_PQ {

    private Value low;

    private Value high;

    public IVL_PQ() {
    }

    /**
     * Either argument may be null, and a null bound is left out of the written XML.
     */
    public IVL_PQ(Value low, Value high) {
        this.low = low;
        this.high = high;
    }

    public Value getLow() {
        return low;
    }

    public void setLow(Value low) {
        this.low = low;
    }

    public Value getHigh() {
        return high;
    }

    public void setHigh(Value high) {
        this.high = high;
    }
}
