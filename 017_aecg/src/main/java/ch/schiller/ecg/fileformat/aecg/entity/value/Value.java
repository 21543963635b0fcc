/*
 * Writes a value and an optional unit as attributes of the referring element. With the
 * one-argument constructor the unit stays null, and JAXB leaves out null attributes.
 * AecgFileWriterTest expects the heart rate as value 60 and unit /min.
 */
package ch.schiller.ecg.fileformat.aecg.entity.value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A value with an optional unit.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Value {
    @XmlAttribute
    private String value;
    @XmlAttribute
    private String unit;

    public Value() {
    }

    public Value(String value) {
        this.value = value;
    }

    public Value(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }
}
