/*
 * Holds a LocalDate that JAXB writes as the value attribute of the element that refers to it,
 * turned into text by AdapterDate. JAXB uses the no-argument constructor when it unmarshals.
 */
package ch.schiller.ecg.fileformat.aecg.entity.datetime;

import java.time.LocalDate;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A date, written by AdapterDate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DateValue {
    @XmlAttribute(name = "value")
    @XmlJavaTypeAdapter(AdapterDate.class)
    private LocalDate value;

    public DateValue() {
    }

    public DateValue(LocalDate value) {
        this.value = value;
    }
}
