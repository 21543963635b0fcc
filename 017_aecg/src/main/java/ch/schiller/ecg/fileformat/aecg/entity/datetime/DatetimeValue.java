/*
 * Holds a ZonedDateTime that JAXB writes as the value attribute of the referring element, turned
 * into text by AdapterDateTime. Because it is zoned, the adapter has the offset of the instant
 * available when it formats it.
 */
package ch.schiller.ecg.fileformat.aecg.entity.datetime;

import java.time.ZonedDateTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A point in time, written by AdapterDateTime.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DatetimeValue {
    @XmlAttribute(name = "value")
    @XmlJavaTypeAdapter(AdapterDateTime.class)
    private ZonedDateTime value;

    public DatetimeValue() {
    }

    public DatetimeValue(ZonedDateTime value) {
        this.value = value;
    }
}
