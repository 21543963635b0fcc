/*
 * @XmlValue makes the string the element's text content rather than an attribute. For example, new
 * ST("Sinus rhythm") gives an element whose text is Sinus rhythm.
 */
package ch.schiller.ecg.fileformat.aecg.entity.value;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A character string value.
 */
@XmlType(name = "ST")
@XmlAccessorType(XmlAccessType.FIELD)
public class ST {
    @XmlValue
    private String text;

    public ST() {
    }

    public ST(String text) {
        this.text = text;
    }
}
