/*
 * Value subtype registered as XML type PQ. It adds no fields, and its constructor passes value and
 * unit text straight to Value.
 */
package ch.schiller.ecg.fileformat.aecg.entity.value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PQ")
@XmlAccessorType(XmlAccessType.FIELD)
public class PQ extends Value {

    public PQ() {
    }

    public PQ(String value, String unit) {
        super(value, unit);
    }
}
